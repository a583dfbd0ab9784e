/*
 * Serializable holder; getToken returns the public token field unchanged, so an unset token comes
 * back null.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

/**
 * Answer of the access token request; token goes in the "access_token" header of signed-in calls.
 */
public class Token implements Serializable {

    public String token;

    public String getToken() {
        return this.token;
    }
}
