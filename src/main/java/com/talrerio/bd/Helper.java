/*
 * Static helpers for phone numbers, connectivity and two network calls. The number helpers strip
 * formatting and test numbers against one regex, alone or as a comma-separated list. getConfig
 * answers from the cache in HomeActivity.PUBLIC_CONFIG when it is set and otherwise fetches
 * through RetrofitClient, filling the cache only on HTTP 200; sendSms posts through
 * RetrofitClientForSendSmsApi. Both network calls report back through the callback interfaces
 * declared here.
 */
package com.talrerio.bd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrerio.bd.retrofit.RetrofitClient;
import com.talrerio.bd.retrofit.RetrofitClientForSendSmsApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Helper {


    /**
     * Returns the list size without checking any number; a null list makes size() throw, which is
     * caught, so the result is 0.
     */
    public static int getValidNumberSize(ArrayList<LocalContact> localContactArrayList) {

        int size = 0;

        try {

            size = localContactArrayList.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static String getUserString(User user) {
        return new Gson().toJson(user);
    }

    /**
     * Removes every "+88", hyphen and space wherever they occur, not only at the start. Example:
     * "+88 0 1-2" becomes "012".
     */
    public static String getValidNumber(String mobileNumber) {

        String number = mobileNumber;


        if (number.contains("+88")) {
            number = number.replace("+88", "");
        }

        if (number.contains("-")) {
            number = number.replace("-", "");
        }

        if (number.contains(" ")) {
            number = number.replace(" ", "");
        }

        return number;
    }

    public static boolean isValidPhone(String phone) {

        // matches() must cover the whole string: an optional "+", optional "88", optional "0",
        // then "1", a digit from 2 to 9 and exactly eight more digits. A local form of 11 digits
        // passes, and so does the same number with "+88" in front; any space or hyphen fails, so
        // formatted input needs getValidNumber first.
        return phone.matches("\\+?(88)?0?1[23456789][0-9]{8}\\b");
    }

    /**
     * Counts the comma-separated numbers, but one invalid entry makes the whole result 0. Example:
     * "a,b" with both valid gives 2. An empty string splits into one empty entry and gives 0,
     * while a trailing comma is dropped by split, so "a," counts as 1.
     */
    public static int isValidNumbers(String phones) {
        int length = 0;
        String[] numbers = phones.split(",");

        for (int i = 0; i < numbers.length; i++) {

            if (isValidPhone(numbers[i])) {
                length++;
            } else {
                return 0;
            }
        }

        return length;

    }

    /**
     * True only when the mobile or the Wi-Fi network reports CONNECTED; other network types give
     * false.
     */
    public static boolean hasInternet(Context mContext) {

        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // devices without a radio for a network type return null here
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) return true;

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }


    /**
     * With the cache set, the callback runs at once on the caller's thread with 200. Otherwise it
     * runs after the request: 200 parses the body, caches it and reports 200, while any other
     * status or a failed request reports 403 with an empty object. A body that cannot be read is
     * treated as "{}" and that empty object is cached.
     */
    public static void getConfig(JsonObjectCallback jsonObjectCallback) {

        if (HomeActivity.PUBLIC_CONFIG != null) {

            jsonObjectCallback.getJsonObject(HomeActivity.PUBLIC_CONFIG, HttpURLConnection.HTTP_OK);


        } else {
            RetrofitClient.getInstance().getConfig(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JsonObject jsonObject = new JsonObject();
                    if (response.code() == HttpURLConnection.HTTP_OK) {

                        String res;
                        try {
                            res = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            res = "{}";
                        }

                        jsonObject = new JsonParser().parse(res).getAsJsonObject();

                        HomeActivity.PUBLIC_CONFIG = jsonObject;
                        jsonObjectCallback.getJsonObject(jsonObject, HttpURLConnection.HTTP_OK);

                    } else {
                        jsonObjectCallback.getJsonObject(jsonObject, HttpURLConnection.HTTP_FORBIDDEN);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    jsonObjectCallback.getJsonObject(new JsonObject(), HttpURLConnection.HTTP_FORBIDDEN);

                }
            });

        }


    }


    public interface JsonObjectCallback {

        void getJsonObject(JsonObject jsonObject, int code);
    }

    /**
     * On 200 the body text is returned, otherwise the error body text; a read failure leaves it
     * empty. A failed request reports code 0 with the exception's message.
     */
    public static void sendSms(String msisdn, String message, ResponseStringCallBack responseObjectCallBack) {

        RetrofitClientForSendSmsApi.getInstance().sendSms(msisdn, message, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String res = "";

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        res = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        res = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                responseObjectCallBack.Response(response.code(), res);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                responseObjectCallBack.Response(0, t.getMessage());
            }
        });


    }

    public interface ResponseStringCallBack {

        void Response(int code, String res);

    }


}
