package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Reply to the unattended hand-sign call; its content is not read.
 */
public class SignResponse {
}
