/*
 * Same shape as PostResponse but without documents; both values are readable through getters or
 * public fields.
 */
package com.valnomex.esigna.mobile.crypto.apirest.model;

/**
 * Reply to the signatures PUT: the task and its result (0 = ok).
 */
public class PutResponse {
    public int idTask;
    public int result;

    public int getIdTask() {
        return idTask;
    }

    public int getResult() {
        return result;
    }
}
