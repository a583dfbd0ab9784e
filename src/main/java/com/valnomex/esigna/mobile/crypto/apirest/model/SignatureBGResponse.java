package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Reply to the background hashes calls; its content is not read.
 */
public class SignatureBGResponse {
}
