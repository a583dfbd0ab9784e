/*
 * Reuses Document for its entries, each carrying guid and signedHash. Only idTask has a getter.
 */
package com.valnomex.esigna.mobile.crypto.apirest.model;

import java.util.List;

/**
 * Body of PUT /v2.0/services/{idService}/signatures: the task, the signer certificate and the
 * signed hashes.
 */
public class Signature {
    public int idTask;
    public String cert;
    public List<Document> documents;

    public int getIdTask() {
        return idTask;
    }
}
