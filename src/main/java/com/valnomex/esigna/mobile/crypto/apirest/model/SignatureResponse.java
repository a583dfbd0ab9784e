package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Reply of the deprecated signatures delete call; its content is not read.
 */
public class SignatureResponse {
}
