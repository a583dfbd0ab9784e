/*
 * Declares a Retrofit 1 service for the signature endpoints. Each call sends a TypedInput body and
 * gets its result asynchronously through the given Callback. The three /signatures calls pass the
 * task id as a taskId header, while postUnatendedHandSign and login take no header.
 */
package com.valnomex.esigna.mobile.crypto.apirest.services;

import com.valnomex.esigna.mobile.crypto.apirest.model.SignResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.Signature;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignatureResponse;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.RestMethod;
import retrofit.mime.TypedInput;

@Deprecated
public interface RestService {

    @POST("/signatures")
    void postSignatures(@Body TypedInput body,  @Header("taskId") int taskId, Callback<Signature> response);

    @PUT("/signatures")
    void putSignatures(@Body TypedInput body, @Header("taskId") int taskId, Callback<Signature> response);

    @DELETE_WITH_BODY("/signatures")
    void deleteSignatures(@Body TypedInput body, @Header("taskId") int taskId, Callback<SignatureResponse> response);

    /** Retrofit 1's DELETE takes no body; this DELETE carries deleteSignatures' body. */
    @RestMethod(value = "DELETE", hasBody = true)
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface DELETE_WITH_BODY {
        /**
         * Retrofit reads this element by reflection as the relative path, just as it reads the
         * value of its own method annotations.
         */
        String value();
    }

    @POST("/signatures/unatendedHandSign")
    void postUnatendedHandSign(@Body TypedInput body, Callback<SignResponse> response);

    /**
     * Sends a PUT to /login with no body. The Void callback reports only success or failure.
     */
    @PUT("/login")
    void login(Callback<Void> response);
}
