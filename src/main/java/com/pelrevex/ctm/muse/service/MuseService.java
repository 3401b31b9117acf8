/*
 * Declares the backend's HTTP API as a Retrofit interface, for which Retrofit builds the
 * implementation at runtime. Each method returns void and is asynchronous: Retrofit sends the
 * request and passes the parsed response or the error to the Callback. Every call except login
 * takes the API key. Form-encoded methods send their arguments in the request body, while GET and
 * multipart methods send them in the query string.
 */
package com.pelrevex.ctm.muse.service;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface MuseService {

    /**
     * Posts the credentials as form fields and parses the reply into Gson's generic LinkedTreeMap
     * rather than a typed model, so callers read its entries by key.
     */
    @FormUrlEncoded
    @POST("/login/")
    void login(
            @Field("email") String email,
            @Field("password") String password,
            Callback<LinkedTreeMap> callback);

    @GET("/folder/list/")
    void loadFolder(
            @Query("key") String apiKey,
            Callback<JsonObject> callback);

    /**
     * Both the folder id and the sort order go in the query string next to the key.
     */
    @GET("/files/")
    void loadListFile(
            @Query("folder") Integer folder,
            @Query("key") String apiKey,
            @Query("sort_by") String sortBy, Callback<LinkedTreeMap> callback);

    /**
     * Only the file travels as a multipart part named userfile; the metadata go in the URL query.
     * Because privacy is a primitive int, callers must always pass a value.
     */
    @Multipart
    @POST("/jordan_testing_upload/")
    void upload(
            @Part("userfile") TypedFile userFile,
            @Query("key") String apiKey,
             @Query("folio") String folio,
            @Query("title") String title,
                        @Query("description") String description,
                        @Query("privacy") int privacy,
                        @Query("tag") String tag,
            Callback<JsonObject> callback);
    
    /**
     * Sends the file under the same userfile part name as upload, with only the key as a query
     * parameter.
     */
    @Multipart
    @POST("/addressbook/")
    void uploadaddressbook(
            @Part("userfile") TypedFile userFile,
            @Query("key") String apiKey,

            Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/folder/create/")
    void createFolder(
            @Field("key") String apiKey,
            @Field("folder") String folder,
            @Field("type") Integer type,
            Callback<JsonObject> callback);

    /**
     * The ref field identifies the folder that is renamed, shared or deleted by this and the next
     * two methods.
     */
    @FormUrlEncoded
    @POST("/folder/rename.php")
    void renameFolder(
            @Field("key") String apiKey,
            @Field("ref") Integer ref,
            @Field("name") String name,
            Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/folder/share.php")
    void shareFolder(
            @Field("key") String apiKey,
            @Field("ref") Integer ref,
            @Field("expired") Integer expired,
            @Field("emails") String emails,
            @Field("message") String message,
            Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/folder/delete.php")
    void deleteFolder(
            @Field("key") String apiKey,
            @Field("ref") Integer ref,
            Callback<JsonObject> callback);

    @GET("/file/")
    void loadFile(
            @Query("ref") Integer ref,
            @Query("key") String apiKey,
            Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/file/rename/index.php")
    void renameFile(
            @Field("key") String apiKey,
            @Field("ref") Integer ref,
            @Field("filename") String filename,
            Callback<JsonObject> callback);

    /**
     * Uses the same POST /file/ endpoint as deleteFile and differs only in the form fields it
     * sends; deleteFile sends no field or value.
     */
    @FormUrlEncoded
    @POST("/file/")
    void updateFile(
            @Field("ref") Integer ref,
            @Field("key") String apiKey,
            @Field("type") String type,
            @Field("field") String field,
            @Field("value") String value,
            Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/file/")
    void deleteFile(
            @Field("ref") Integer ref,
            @Field("key") String apiKey,
            @Field("type") String type,
            Callback<JsonObject> callback);

    @FormUrlEncoded
    @POST("/file/share/index.php")
    void shareFile(
            @Field("key") String apiKey,
            @Field("ref") Integer ref,
            @Field("expired") Integer expired,
            @Field("emails") String emails,
            @Field("message") String message,
            Callback<JsonObject> callback);

    /**
     * Posts one Integer file id and the id of the target folder to the move endpoint.
     */
    @FormUrlEncoded
    @POST("/file/move/index.php")
    void changeFolderFile(
            @Field("key") String apiKey,
            @Field("file_ids") Integer fileIds,
            @Field("folder_id") Integer folderId,
            Callback<JsonObject> callback);

}
