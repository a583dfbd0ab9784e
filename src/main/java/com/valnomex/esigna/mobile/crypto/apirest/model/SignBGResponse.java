package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Reply to the background signatures POST; its content is not read.
 */
public class SignBGResponse {
}
