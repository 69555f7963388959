/*
 * Retrofit interface declaring one GET request that fetches a JSON config file as a raw response
 * body.
 */
package com.talrerio.bd.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface SendOnApiService {
    @Headers("Accept: application/json")
    @GET("/sendonbd/v1/config.json")
    Call<ResponseBody> getConfig();
}
