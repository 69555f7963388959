/*
 * Builds one Retrofit service for the SMS gateway on first use. It shares RetrofitClient's
 * main-thread executor, so its callbacks can update views directly.
 */
package com.talrerio.bd.retrofit;

import com.talrerio.bd.BuildConfig;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Sends SMS through the gateway's SendOnSendSmsApiService with this app's gateway login.
 */
public class RetrofitClientForSendSmsApi {

    private static RetrofitClientForSendSmsApi instance;
    private final SendOnSendSmsApiService apiService;

    private RetrofitClientForSendSmsApi() {
        apiService = new Retrofit.Builder()
                .baseUrl(BuildConfig.SMS_API_BASE_URL)
                .callbackExecutor(RetrofitClient.MAIN_THREAD)
                .build()
                .create(SendOnSendSmsApiService.class);
    }

    public static synchronized RetrofitClientForSendSmsApi getInstance() {
        if (instance == null) {
            instance = new RetrofitClientForSendSmsApi();
        }
        return instance;
    }

    /**
     * Every request carries the gateway username and password from the build config, plus the
     * recipient number and the text. The answer arrives asynchronously on the main thread.
     */
    public void sendSms(String msisdn, String message, Callback<ResponseBody> callback) {
        apiService.sendSms(BuildConfig.SMS_API_USERNAME, BuildConfig.SMS_API_PASSWORD, msisdn, message)
                .enqueue(callback);
    }
}
