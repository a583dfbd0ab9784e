package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Body of the unattended hand-sign call; no caller builds one.
 */
public class SignRequest {
}
