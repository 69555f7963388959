/*
 * Builds one Retrofit service for the config endpoint on first use. getConfig queues each request
 * asynchronously, and the callback is delivered through MAIN_THREAD.
 */
package com.talrerio.bd.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.talrerio.bd.BuildConfig;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Fetches the remote config through SendOnApiService.
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final SendOnApiService apiService;

    private RetrofitClient() {
        apiService = new Retrofit.Builder()
                .baseUrl(BuildConfig.CONFIG_BASE_URL)
                .callbackExecutor(MAIN_THREAD)
                .build()
                .create(SendOnApiService.class);
    }

    /**
     * Synchronized, so two callers that arrive first at the same time still build only one client.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public void getConfig(Callback<ResponseBody> callback) {
        apiService.getConfig().enqueue(callback);
    }

    /**
     * Callbacks show toasts and touch views, so they run on the main thread as on a device.
     */
    static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Posts through a Handler on the main looper, so a test sees results only after it
            // runs that looper.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    };
}
