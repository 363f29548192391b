/*
 * Exposes one static method per server endpoint, each returning an unstarted Call that the calling
 * screen enqueues. Every method builds a fresh OkHttpClient and Retrofit instance, and nothing is
 * kept between calls. Registration assembles its multipart parts itself on a client without
 * logging. Every other endpoint goes through mainConnection, which adds an HTTP logging
 * interceptor and the Gson converter that serialises ResultSubModel bodies.
 */
package com.velleren.sawaqcaptain;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebServiceFunctions {
    /**
     * The relative paths in RetrofitInterface resolve against this value, and Retrofit requires a
     * base URL that ends in "/".
     */
    static String BASE_URL = "https://captain-service.example/api/";
    public static Call<ResultModel> registration(File image, String mobile, String name_en, String name_ar,
                                                 String email, String address_ar, String address_en, String qualification, String birthday) {
//Build retrofit
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // This client has no logging interceptor, unlike the one from mainConnection, so the
        // upload traffic is not logged.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitInterface apiCall = retrofit.create(RetrofitInterface.class);

        RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), image);
        // The form field name is "image" and the upload's file name is the local file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", image.getName(), reqFile);
        // Each text value becomes a separate part typed "text". Their order in the call below must
        // match the parameter order of captainRegistration, because the parts are positional.
        RequestBody phone = RequestBody.create(MediaType.parse("text"), mobile);
        RequestBody n_en = RequestBody.create(MediaType.parse("text"), name_en);
        RequestBody n_ar = RequestBody.create(MediaType.parse("text"), name_ar);
        RequestBody em = RequestBody.create(MediaType.parse("text"), email);
        RequestBody ad_ar = RequestBody.create(MediaType.parse("text"), address_ar);
        RequestBody ad_en = RequestBody.create(MediaType.parse("text"), address_en);
        RequestBody q_fi = RequestBody.create(MediaType.parse("text"), qualification);
        RequestBody bd = RequestBody.create(MediaType.parse("text"), birthday);

        return apiCall.captainRegistration(phone, n_en, n_ar, em, ad_ar, ad_en, q_fi, bd, body);
    }

    /**
     * This and the wrappers below only forward the model or parameters to the matching interface
     * method on a newly built connection.
     */
    public static Call<ResultModel> login(ResultSubModel resultSubModel) {

        return mainConnection().userLogin(resultSubModel);

    }
    public static Call<ResultModel> changeAvailability(ResultSubModel resultSubModel) {

        return mainConnection().changeAvailability(resultSubModel);

    }

    public static Call<ResultModel> updateToken(ResultSubModel resultSubModel) {

        return mainConnection().updateToken(resultSubModel);

    }

    public static Call<ResultModel> acceptTrip(ResultSubModel resultSubModel) {

        return mainConnection().acceptTrip(resultSubModel);

    }

    public static Call<ResultModel> completeTrip(ResultSubModel resultSubModel) {

        return mainConnection().completeTrip(resultSubModel);

    }

    public static Call<ResultModel> addClientRate(ResultSubModel resultSubModel) {

        return mainConnection().addClientRate(resultSubModel);

    }

    public static Call<ResultModel> followTrip(ResultSubModel resultSubModel) {

        return mainConnection().followTrip(resultSubModel);

    }

    public static Call<ResultModel> getHistory(ResultSubModel resultSubModel) {

        return mainConnection().getHistory(resultSubModel);

    }

    public static Call<ResultModel> getCaptainById(String id, String lang) {

        return mainConnection().getCaptainById(id, lang);

    }

    public static Call<ResultModel> editCaptinLocation(ResultSubModel resultSubModel) {

        return mainConnection().editCaptinLocation(resultSubModel);

    }

    public static Call<ResultModel> captinRecoverPass(String captin_email, String lang) {

        return mainConnection().captin_recover_pass(captin_email, lang);

    }

    /**
     * Builds a new client, Retrofit instance and interface proxy on every call. Each returned Call
     * therefore has its own client.
     */
    private static RetrofitInterface mainConnection() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request bodies carry login credentials, so they are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The interceptor is attached as an application interceptor, so it sees each request once,
        // before OkHttp's own retries and redirects.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(RetrofitInterface.class);
    }

}
