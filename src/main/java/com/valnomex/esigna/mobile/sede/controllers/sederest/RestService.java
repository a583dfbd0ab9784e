/*
 * Declares Retrofit 1 endpoints for users, procedures, drafts, procedure requests and documents.
 * Void methods are asynchronous and pass the parsed reply to their Callback. The download methods
 * instead return a streaming Response on the calling thread. Many calls come in pairs: one sends
 * an access_token header and uses /users/{idUser} paths, while the "Anonimo" one sends no header
 * and names drafts and requests by a String idLoc.
 */
package com.valnomex.esigna.mobile.sede.controllers.sederest;

import com.google.gson.JsonElement;
import com.valnomex.esigna.mobile.sede.model.objects.ActivarUsuarioResponse;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.model.objects.Token;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.valnomex.esigna.mobile.sede.model.objects.Usuario;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

public interface RestService {

	// User management:
	// register user
	@POST("/users")
	public void createUsuario(@Body TypedInput user, @Query("lang") String lang, Callback<Void> cb);
	// activate user (an empty body: OkHttp refuses a POST without one)
	@POST("/users/activate/{idUser}")
	public void activateUser(@Path("idUser") int idUser, @Body TypedInput empty, Callback<ActivarUsuarioResponse> cb);
	// get access token
	@GET("/auth/request_token")
	public void requestAccessToken(@Header("Authorization") String auth, Callback<Token> cb);

	// Procedures management
	// list procedures
	@GET("/tmtTr")
	public void listTramites(@Query("lang") String lang, Callback<List<Tramite>> cb);
	
	
	// Request management
	@POST("/users/{idUser}/drafts")
	public void createBorrador(@Header("access_token") String access_token, @Path("idUser") int idUser, @Query("lang") String lang, @Body TypedInput draft, Callback<Borrador> cb);
	/**
	 * The body is a raw TypedInput, so the caller supplies the bytes and their MIME type. lang is
	 * appended as a query parameter.
	 */
	@POST("/users/{idUser}/tmtSol")
	public void createTramite(@Header("access_token") String access_token, @Path("idUser") int idUser, @Query("lang") String lang, @Body TypedInput solTramite, Callback<SolicitudTramite> cb);
	/**
	 * These listings need both the token header and the numeric user id in the path. For example,
	 * idUser 42 gives /users/42/drafts.
	 */
	@GET("/users/{idUser}/drafts")
	public void listBorradores(@Header("access_token") String access_token, @Path("idUser") int idUser, @Query("lang") String lang, Callback<List<Borrador>> cb);
	@GET("/users/{idUser}/tmtSol")
	public void listSolicitudes(@Header("access_token") String access_token, @Path("idUser") int idUser, @Query("lang") String lang, Callback<List<SolicitudTramite>> cb);
	
	/**
	 * The path carries no id, so the only per-user input is the access_token header.
	 */
	@GET("/users/me")
	public void getUser(@Header("access_token") String access_token, Callback<Usuario> cb);
	
	/**
	 * Neither this nor getTramitesVersion sends a token or language. The version reply stays an
	 * untyped JsonElement, so the caller reads whatever shape it has.
	 */
	@GET("/config")
	public void getServerConfig(Callback<ServerConfig> cb);

	@GET("/tmtTr/version")
	public void getTramitesVersion(Callback<JsonElement> cb);

	/**
	 * Multipart upload with a "type" text part and a "file" part. Here idUser is a String, while
	 * most other /users/{idUser} paths take an int.
	 */
	@Multipart
	@POST("/users/{idUser}/docs")
	public void uploadDocumento( @Header("access_token") String access_token,
								@Part("type") TypedString cod_tipo_doc,
								@Part("file") TypedFile file,
								@Path("idUser") String idUser,
								Callback<Documento> cb);

	// Documentos
	@Multipart
	@PUT("/{path}")
	public void putDocumento( @Header("access_token") String access_token,
			@Path( value="path", encode=false ) String path,
			@Part("type") TypedString cod_tipo_doc,
			@Part("file") TypedFile file,
			@Part("adicional") TypedString adicional,
			@Part("desc") TypedString descripcion,
			@Query("lang") String lang,
			Callback<Void> cb);
	/**
	 * Because encode=false, the path value is inserted without URL-encoding, so its slashes stay
	 * separators. For example, "drafts/7/docs" yields PUT /drafts/7/docs rather than
	 * /drafts%2F7%2Fdocs. The same holds for every {path} method here.
	 */
	@Multipart
	@PUT("/{path}")
	public void putDocumentoAnonimo( 
			@Path( value="path", encode=false ) String path,
			@Part("type") TypedString cod_tipo_doc,
			@Part("file") TypedFile file,
			@Part("adicional") TypedString adicional,
			@Part("desc") TypedString descripcion,
			@Query("lang") String lang,
			Callback<Void> cb);
	/**
	 * Unlike putDocumento, this sends no "adicional" part, and the draft is addressed by numeric
	 * user and draft ids.
	 */
	@Multipart
	@PUT("/users/{idUser}/drafts/{idDraft}/docs")
	public void putDocumentoAdicional( @Header("access_token") String access_token,
			@Path("idUser") int idUser,
			@Path("idDraft") int idDraft,
			@Part("type") TypedString cod_tipo_doc,
			@Part("file") TypedFile file,
			@Part("desc") TypedString descripcion,
			@Query("lang") String lang,
			Callback<Void> cb);
	/**
	 * Anonymous counterpart that names the draft by its String idLoc and sends no token.
	 */
	@Multipart
	@PUT("/drafts/{idLoc}/docs")
	public void putDocumentoAdicionalAnonimo( 
			@Path("idLoc") String idLoc,
			@Part("type") TypedString cod_tipo_doc,
			@Part("file") TypedFile file,
			@Part("desc") TypedString descripcion,
			@Query("lang") String lang,
			Callback<Void> cb);
	/**
	 * Overloads deleteDocumento. Java picks this one for a String path and the other one when two
	 * int ids are given.
	 */
	@DELETE("/{path}")
	public void deleteDocumento(@Header("access_token")String access_token,
			@Path( value="path", encode=false ) String path,
			Callback<Void> cb);
	@GET("/{path}")
	public @Streaming Response downloadArchivo(@Header("access_token") String access_token,
			@Path( value="path", encode=false ) String path,
			@Query("lang") String lang,
			@Query("adicional") String adicional);
	@GET("/{path}")
	public @Streaming Response downloadArchivoAnonimo(
			@Path( value="path", encode=false ) String path,
			@Query("lang") String lang,
			@Query("adicional") String adicional);
	
	
	/**
	 * Both ids are Strings here and are URL-encoded into the path, unlike the encode=false {path}
	 * methods.
	 */
	@Multipart
	@PUT("/users/{idUser}/docs/{idDoc}")
	public void updateDocumento( @Header("access_token") String access_token,
			@Part("type") TypedString cod_tipo_doc,
			@Part("file") TypedFile file,
			@Path("idUser") String idUser,
			@Path("idDoc") String idDoc,
			Callback<Void> cb);

	@DELETE("/users/{idUser}/docs/{idDoc}")
	public void deleteDocumento( @Header("access_token") String access_token,
			@Path("idUser") int idUser,
			@Path("idDoc") int idDoc,
			Callback<Void> cb );

	@GET("/users/{iduser}/tmtSol/{idtmtsol}/downloads/{guid}")
	public @Streaming Response downloadDocumentByGuid(@Header("access_token") String access_token,
			@Path("iduser") int idUser,
			@Path("idtmtsol") int idtmtsol,
			@Path("guid") String guid);

	@GET("/tmtSol/{idtmtsol}/downloads/{guid}")
	public @Streaming Response downloadDocumentByGuidAnonimo(
			@Path("idtmtsol") int idtmtsol,
			@Path("guid") String guid);

	/**
	 * Takes no lang parameter, unlike the draft and request listings.
	 */
	@GET("/users/{idUser}/docs")
	public void listDocumentos( @Header("access_token") String access_token,
			@Path("idUser") int idUser,
			Callback<List<Documento>> cb);

	// Borradores
	@POST("/drafts")
	public void createBorradorAnonimo(@Query("lang") String lang, @Body TypedInput draft, Callback<Borrador> cb);
	/**
	 * Anonymous draft calls address the draft as /drafts/{idLoc}. The condition update replaces
	 * one condition, picked by its int idCond, with a raw TypedInput body.
	 */
	@GET("/drafts/{idLoc}")
	public void getBorradorAnonimo(@Path("idLoc") String idLoc, @Query("lang") String lang, Callback<Borrador> cb);
	@PUT("/drafts/{idLoc}")
	public void updateBorradorAnonimo(@Path("idLoc") String idLoc, @Query("lang") String lang, @Body TypedInput draft, Callback<Borrador> cb);
	@PUT("/drafts/{idLoc}/conds/{idCond}")
	public void updateCondicionAnonimo(@Path("idLoc") String idLoc, @Path("idCond") int idCond, @Body TypedInput condicion, Callback<Void> cb);
	@DELETE("/drafts/{idLoc}")
	public void deleteBorradorAnonimo(@Path("idLoc") String idLoc, Callback<Void> cb);
	@GET("/users/{idUser}/drafts/{idDraft}")
	public void getBorrador(@Header("access_token") String access_token, @Path("idUser") int idUser, @Path("idDraft") int idDraft, @Query("lang") String lang, Callback<Borrador> cb);
	@PUT("/users/{idUser}/drafts/{idDraft}")
	public void updateBorrador(@Header("access_token") String access_token, @Path("idUser") int idUser, @Path("idDraft") int idDraft, @Query("lang") String lang, @Body TypedInput draft, Callback<Borrador> cb);
	@PUT("/users/{idUser}/drafts/{idDraft}/conds/{idCond}")
	public void updateCondicion(@Header("access_token") String access_token, @Path("idUser") int idUser, @Path("idDraft") int idDraft, @Path("idCond") int idCond, @Body TypedInput condicion, Callback<Void> cb);
	@DELETE("/users/{idUser}/drafts/{idDraft}")
	public void deleteBorrador(@Header("access_token") String access_token, @Path("idUser") int idUser, @Path("idDraft") int idDraft, Callback<Void> cb);
	// Solicitudes de Tramite
	@POST("/tmtSol")
	public void createTramiteAnonimo(@Query("lang") String lang, @Body TypedInput solTramite, Callback<SolicitudTramite> cb);
	@GET("/tmtSol/{idLoc}")
	public void getSolicitudTramiteAnonimo(@Path("idLoc") String idLoc, @Query("lang") String lang, Callback<SolicitudTramite> cb);
	/**
	 * Both search calls pass field and query as URL query parameters and expect a single
	 * SolicitudTramite in reply, not a list.
	 */
	@GET("/tmtSol/search")
	public void searchSolicitudTramiteAnonimo(@Query("field") String field, @Query("query") String query, @Query("lang") String lang, Callback<SolicitudTramite> cb);
	@GET("/users/{idUser}/tmtSol/{idTmtSol}")
	public void getSolicitudTramite(@Header("access_token") String access_token, @Path("idUser") int idUser, @Path("idTmtSol") int idTmtSol, @Query("lang") String lang, Callback<SolicitudTramite> cb);
	@GET("/users/{idUser}/tmtSol/search")
	public void searchSolicitudTramite(@Header("access_token") String access_token, @Path("idUser") int idUser, @Query("field") String field, @Query("query") String query, @Query("lang") String lang, Callback<SolicitudTramite> cb);

}
