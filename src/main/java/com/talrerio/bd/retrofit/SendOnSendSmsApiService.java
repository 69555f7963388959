/*
 * Retrofit interface with one call that posts a form-encoded SMS request, carrying username,
 * password, number and message fields, to the base URL itself and returns the raw body.
 */
package com.talrerio.bd.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SendOnSendSmsApiService {
    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> sendSms(
            @Field("username") String userName,
            @Field("password") String password,
            @Field("number") String number,
            @Field("message") String message
    );
}
