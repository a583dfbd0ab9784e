/*
 * Shared by PostResponse and Signature; guid ties each signedHash sent back to the signHash
 * received.
 */
package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * One document of a signing task: the service sends guid, signHash and typeSign, and the signed
 * reply carries guid and signedHash.
 */
public class Document {
    public String guid;
    public String signHash;
    public String typeSign;
    public String signedHash;
}
