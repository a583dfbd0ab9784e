/*
 * Declares Retrofit 1 calls to a certificate service: reading a client's certificate by type and
 * idClient, and enrolling a user. Both certificate calls send the access token in the
 * Authorization header.
 */
package com.valnomex.esigna.mobile.crypto.softwarecert.cs.service;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Interface for the CertApi service.
 */
public interface CertApi {

    /**
     * This synchronous form blocks the calling thread until the reply arrives, so on Android it
     * must run off the main thread.
     */
    @GET("/cs/auth/{type}/client/{idClient}/cert")
    String getEllaRoTypeClientIdClientCert(@Path("type") String type, @Path("idClient") Integer idClient, @Header("Authorization") String access_token);

    /**
     * Same request, but Retrofit runs it in the background and hands the String reply to cb.
     */
    @GET("/cs/auth/{type}/client/{idClient}/cert")
    void getEllaRoTypeClientIdClientCert(@Path("type") String type, @Path("idClient") Integer idClient, @Header("Authorization") String access_token, Callback<String> cb);

    /** Enrols a user ({"user", "pin"}); the reply holds the user's idClient. */
    @POST("/enrol")
    void enrol(@Body JsonObject body, Callback<JsonObject> cb);

}
