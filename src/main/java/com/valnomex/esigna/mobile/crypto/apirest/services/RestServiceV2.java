/*
 * Declares the version 2.0 Retrofit 1 endpoints for signature tasks, background signing, task
 * lists, notifications and unattended hand signing. Every call appears twice on the same path and
 * verb. The void form delivers its result to a Callback asynchronously. The other returns the
 * result directly and blocks the calling thread, so it belongs off Android's main thread. Retrofit
 * fills placeholders such as {idService} from the @Path arguments, and the configured converter
 * serializes request objects as the body.
 */
package com.valnomex.esigna.mobile.crypto.apirest.services;

import com.valnomex.esigna.mobile.crypto.apirest.model.AdditionalData;
import com.valnomex.esigna.mobile.crypto.apirest.model.DeleteResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.IDSignTask;
import com.valnomex.esigna.mobile.crypto.apirest.model.PostResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.PostSignatureRequest;
import com.valnomex.esigna.mobile.crypto.apirest.model.PutResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignBGResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignRequest;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignResponse;
import com.valnomex.esigna.mobile.crypto.apirest.model.Signature;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignatureBGRequest;
import com.valnomex.esigna.mobile.crypto.apirest.model.SignatureBGResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RestServiceV2 {

    /**
     * Creates signature tasks under the service named by idService, which Retrofit encodes into
     * the path segment.
     */
    @POST("/v2.0/services/{idService}/signatures")
    void postSignatures(@Path("idService") String idService, @Body PostSignatureRequest request, Callback<PostResponse> response);
    @POST("/v2.0/services/{idService}/signatures")
    PostResponse postSignatures(@Path("idService") String idService, @Body PostSignatureRequest request);

    /**
     * Uses the same path as postSignatures but with PUT, sending a Signature instead of a
     * PostSignatureRequest.
     */
    @PUT("/v2.0/services/{idService}/signatures")
    void updateHashes(@Path("idService") String idService,@Body Signature request, Callback<PutResponse> response);
    @PUT("/v2.0/services/{idService}/signatures")
    PutResponse updateHashes(@Path("idService") String idService, @Body Signature request);

    /**
     * Deletes one task, named by the service id and the integer task id in the path, and sends no
     * body.
     */
    @DELETE("/v2.0/services/{idService}/signatures/{idTask}")
    void deleteSignatures(@Path("idService") String idService, @Path("idTask") int idTask,Callback<DeleteResponse> response);
    @DELETE("/v2.0/services/{idService}/signatures/{idTask}")
    DeleteResponse deleteSignatures(@Path("idService") String idService, @Path("idTask") int idTask);

    /**
     * Takes no arguments, and the Boolean body reports whether background signing is available.
     * The path is sent exactly as written, so changing its spelling changes the endpoint called.
     */
    @GET("/v2.0/backgroundservices/avaliable")
    void getAvaliableSignBG(Callback<Boolean> response);
    @GET("/v2.0/backgroundservices/avaliable")
    Boolean getAvaliableSignBG();


    /**
     * Starts background signing and answers with a SignBGResponse, a different type from the
     * SignatureBGResponse that the token-based calls return.
     */
    @POST("/v2.0/backgroundservices/{idService}/signatures")
    void postSignaturesBG(@Path("idService") String idService, @Body SignatureBGRequest request, Callback<SignBGResponse> response);
    @POST("/v2.0/backgroundservices/{idService}/signatures")
    SignBGResponse postSignaturesBG(@Path("idService") String idService, @Body SignatureBGRequest request);


    /**
     * taskSignedToken is a second path segment. This PUT and checkGenerateHashes both send a
     * SignatureBGRequest for the same service and token.
     */
    @PUT("/v2.0/backgroundservices/{idService}/signatures/{taskSignedToken}")
    void updateBGHashes(@Path("idService") String idService,@Path("taskSignedToken") String taskSignedToken,@Body SignatureBGRequest request, Callback<SignatureBGResponse> response);
    @PUT("/v2.0/backgroundservices/{idService}/signatures/{taskSignedToken}")
    SignatureBGResponse updateBGHashes(@Path("idService") String idService,@Path("taskSignedToken") String taskSignedToken,@Body SignatureBGRequest request);


    /**
     * Uses POST and has no /signatures segment, so with the same service and token its path still
     * differs from updateBGHashes.
     */
    @POST("/v2.0/backgroundservices/{idService}/{taskSignedToken}")
    void checkGenerateHashes(@Path("idService") String idService, @Path("taskSignedToken") String taskSignedToken, @Body SignatureBGRequest request, Callback<SignatureBGResponse> response);
    @POST("/v2.0/backgroundservices/{idService}/{taskSignedToken}")
    SignatureBGResponse checkGenerateHashes(@Path("idService") String idService, @Path("taskSignedToken") String taskSignedToken, @Body SignatureBGRequest request);


    /**
     * Sends token as the Authorization header and email as a path segment. nonce and timeMillis go
     * in the query string, for example ?nonce=n1&timeMillis=5000.
     */
    @GET("/v2.0/tasks/notifications/{email}")
    void getNotifications(@Header("Authorization") String token, @Path("email") String email, @Query("nonce") String nonce, @Query("timeMillis") long timeMillis, Callback<List<AdditionalData>> response);
    @GET("/v2.0/tasks/notifications/{email}")
    List<AdditionalData> getNotifications(@Header("Authorization") String token, @Path("email") String email, @Query("nonce") String nonce, @Query("timeMillis") long timeMillis);


    @GET("/v2.0/tasks/{uuid}")
    void getTasks(@Path("uuid") String uuid, Callback<List<IDSignTask>> response);
    @GET("/v2.0/tasks/{uuid}")
    List<IDSignTask> getTasks(@Path("uuid") String uuid);


    /**
     * Removes the tasks stored under uuid. The Void result carries no data.
     */
    @DELETE("/v2.0/tasks/{uuid}")
    void deleteTasks(@Path("uuid") String uuid,Callback<Void> response);
    @DELETE("/v2.0/tasks/{uuid}")
    Void deleteTasks(@Path("uuid") String uuid);



    /**
     * Unlike the RestService version, this takes a typed SignRequest and puts the service id in
     * the path.
     */
    @POST("/v2.0/services/{idService}/unatendedHandSign")
    void postUnatendedHandSign(@Path("idService") String idService, @Body SignRequest request, Callback<SignResponse> response);

    @POST("/v2.0/services/{idService}/unatendedHandSign")
    SignResponse postUnatendedHandSign(@Path("idService") String idService, @Body SignRequest request);

}
