/*
 * Declares the app's HTTP calls for Retrofit, which builds their implementation from the
 * annotations. Every call returns the response body as a raw String: all but one wrap it in a
 * Call, and basicGetRXJava wraps it in an RxJava Observable. Methods with a fixed path resolve
 * that path against the base URL of the Retrofit instance, while @Url methods take the address on
 * each call. Most calls take the Authorization header value as an argument, so the caller supplies
 * the token every time. Request bodies are sent either as url-encoded form fields or as multipart
 * parts.
 */
package com.elvorix.mesjidku.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface API {

    /**
     * Each map entry is sent as one url-encoded form field, and the Authorization header goes out
     * with the sign-in request too.
     */
    @FormUrlEncoded
    @POST("auth/user_signin")
    Call<String> loginUser(@Header("Authorization") String authKey ,
                           @FieldMap Map<String, String> data);

    @GET
    Call<String> basicGet(@Url String url, @Header("Authorization") String authKey);

    @GET
    Call<String> basicGetNoAuth(@Url String url);

    @GET
    Call<String> getPlacesAutoComplete(@Url String url,
                                       @Query("input") String input,
                                       @Query("language") String language,
                                       @Query("key") String apiKey);

    @GET
    Call<String> getPlacesDetail(@Url String url,
                                       @Query("place_id") String placeId,
                                       @Query("language") String language,
                                       @Query("key") String apiKey);

    @GET
    Observable<String> basicGetRXJava(@Url String url, @Header("Authorization") String authKey);

    @FormUrlEncoded
    @POST
    Call<String> deletePostSale(@Url String url, @Header("Authorization") String authKey,
                                @Field("id") String id);

    /**
     * take and page go out as query parameters, e.g. take 10 and page 2 add take=10&page=2 to the
     * URL.
     */
    @GET
    Call<String> getPostCommunityPaging(@Url String url,
                                               @Query("take") int take,
                                               @Query("page") int page,
                                               @Query("community_id") int idCommunity,
                                               @Header("Authorization") String authKey);

    @GET
    Call<String> getPostUpdate(@Url String url, @Header("Authorization") String authKey);

    /**
     * Each map key names its own part; the unnamed file part must be a MultipartBody.Part that
     * already carries its form name and filename.
     */
    @Multipart
    @POST("api/add-mesjid")
    Call<String> addMosque(@Header("Authorization") String authKey ,
                           @PartMap() Map<String, RequestBody> partMap,
                           @Part MultipartBody.Part file);

    /**
     * Every element of the array becomes its own part, so an empty array sends only the map's
     * parts.
     */
    @Multipart
    @POST
    Call<String> updatePostKom(@Url String url, @Header("Authorization") String authKey,
                               @Part MultipartBody.Part[] imageParts,
                               @PartMap Map<String, RequestBody> partMap);

    @Multipart
    @POST
    Call<String> updatePostKom2(@Url String url, @Header("Authorization") String authKey,
                                @PartMap Map<String, RequestBody> partMap);

    @Multipart
    @POST("api/update-profile")
    Call<String> updateProfile(@Header("Authorization") String authKey,
                               @PartMap Map<String, RequestBody> partMap,
                               @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST
    Call<String> basicPost(@Header("Authorization") String authKey,
                           @Url String url,
                           @FieldMap Map<String, String> data);

    @Multipart
    @POST("api/community/sale/add")
    Call<String> jualKom(@Header("Authorization") String authKey,
                               @Part MultipartBody.Part[] imageParts,
                               @PartMap Map<String, RequestBody> partMap);

    /**
     * caption and community_id are sent as named text parts next to the image parts.
     */
    @Multipart
    @POST("api/community/post/add")
    Call<String> postKom(@Header("Authorization") String authKey,
                         @Part MultipartBody.Part[] imageParts,
                         @Part("caption") RequestBody caption,
                         @Part("community_id") RequestBody id_community);

    /**
     * Sends no Authorization header; the form holds only the email field.
     */
    @FormUrlEncoded
    @POST
    Call<String> resetPass(@Url String url,
                           @Field("email") String email);

    @FormUrlEncoded
    @POST
    Call<String> addKomen(@Url String url, @Header("Authorization") String authKey,
                          @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST
    Call<String> sendNotifKomentar(@Header("Authorization") String authKey , @Url String url,
                                   @FieldMap Map<String, String> data);

    @GET
    Call<String> loadMember(@Url String url, @Header("Authorization") String authKey);

}
