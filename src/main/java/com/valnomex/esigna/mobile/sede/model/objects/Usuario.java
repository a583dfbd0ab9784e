/*
 * Serializable holder; getId returns the public id field, which is 0 when never set.
 */
package com.valnomex.esigna.mobile.sede.model.objects;

import java.io.Serializable;

/**
 * The signed-in user as the server returns it; only its id is kept by the app.
 */
public class Usuario implements Serializable {

    public int id;

    public int getId() {
        return this.id;
    }
}
