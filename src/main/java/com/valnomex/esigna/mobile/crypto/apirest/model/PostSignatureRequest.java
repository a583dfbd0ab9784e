/*
 * Field names must equal the input keys, because Gson maps each key to the field of the same name;
 * only idTask has a getter.
 */
package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Body of POST /v2.0/services/{idService}/signatures, read by Gson from one task of the signing
 * input ({"idTask", "idUser", "service", "cert"}).
 */
public class PostSignatureRequest {
    public int idTask;
    public int idUser;
    public String service;
    public String cert;

    public int getIdTask() {
        return idTask;
    }
}
