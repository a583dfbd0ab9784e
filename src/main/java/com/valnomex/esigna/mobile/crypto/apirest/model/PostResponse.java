/*
 * Plain reply holder: idTask and result have getters, while documents is reachable only through
 * its public field.
 */
package com.valnomex.esigna.mobile.crypto.apirest.model;

import java.util.List;

/**
 * Reply to the signatures POST: the task, its result (0 = ok) and the hashes to sign.
 */
public class PostResponse {
    public int idTask;
    public int result;
    public List<Document> documents;

    public int getIdTask() {
        return idTask;
    }

    public int getResult() {
        return result;
    }
}
