package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Reply to the signatures DELETE (rollback); its content is not read.
 */
public class DeleteResponse {
}
