package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Body of the background signing calls; no caller builds one.
 */
public class SignatureBGRequest {
}
