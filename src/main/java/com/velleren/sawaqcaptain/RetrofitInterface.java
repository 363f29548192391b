/*
 * Declares the server endpoints as a Retrofit interface. Each method maps to a PHP script relative
 * to the base URL of the Retrofit instance that creates it, and returns a Call of ResultModel that
 * the caller enqueues. Registration is sent as a multipart form. Most other endpoints post a
 * ResultSubModel through the instance's converter. The profile lookup and password recovery use
 * GET with query parameters.
 */
package com.velleren.sawaqcaptain;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitInterface {
    @Multipart
    @POST("captin-register.php")
    Call<ResultModel> captainRegistration(@Part("phone") RequestBody phone,
                                          @Part("name_en") RequestBody name_en,
                                          @Part("name_ar") RequestBody name_ar,
                                          @Part("email") RequestBody email,
                                          @Part("address_ar") RequestBody address_ar,
                                          @Part("address_en") RequestBody address_en,
                                          @Part("qualification") RequestBody qualification,
                                          @Part("birthday") RequestBody birthday,
                                          @Part MultipartBody.Part image);

    /**
     * The body object is serialised by the converter configured on the Retrofit instance, so only
     * the fields set on the model are relevant to the server.
     */
    @POST("captin-login.php")
    Call<ResultModel> userLogin(@Body ResultSubModel model);

    @POST("change-captin-availability.php")
    Call<ResultModel> changeAvailability(@Body ResultSubModel model);
@POST("update-captin-token.php")
    Call<ResultModel> updateToken (@Body ResultSubModel model);

    @POST("accept-trip.php")
    Call<ResultModel> acceptTrip(@Body ResultSubModel model);

    @POST("complete-trip.php")
    Call<ResultModel> completeTrip(@Body ResultSubModel model);

    @POST("add-client-rate.php")
    Call<ResultModel> addClientRate(@Body ResultSubModel model);

    @POST("follow-trip.php")
    Call<ResultModel> followTrip(@Body ResultSubModel model);

    @POST("get-captin-history.php")
    Call<ResultModel> getHistory(@Body ResultSubModel model);

    /**
     * Adds captin_id and lang as query parameters, URL-encoded by Retrofit.
     */
    @GET("get-captin-by-id.php")
    Call<ResultModel> getCaptainById(@Query("captin_id") String id, @Query("lang") String lang);

    @POST("edit-captin-location.php")
    Call<ResultModel> editCaptinLocation(@Body ResultSubModel model);

    /**
     * The email goes in the URL query rather than in a body, together with the language code.
     */
    @GET("captin_recover_pass.php")
    Call<ResultModel> captin_recover_pass(@Query("captin_email") String captin_email, @Query("lang") String lang);

}
