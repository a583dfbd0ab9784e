/*
 * Serializable, so it can be put in an intent or bundle. Callers branch on getResponse, which
 * returns the public field unchanged.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

/**
 * Answer of the user activation: response 0 means an official must activate the account, 1 that
 * the e-mail is pending confirmation and 2 that the account is already active.
 */
public class ActivarUsuarioResponse implements Serializable {

    public int response;

    public int getResponse() {
        return this.response;
    }
}
