/*
 * Fetches the remote config and shows its termsAndConditions JSON array as a vertical list through
 * TcAdopter. The list's layout manager and adapter are both set only once the array has arrived.
 */
package com.talrerio.bd;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrerio.bd.adapter.TcAdopter;

import java.net.HttpURLConnection;

public class TermsAndConditionActivity extends AppCompatActivity {
    RecyclerView tcRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        tcRV = findViewById(R.id.tcRV);
        getTandC();
    }

    private void getTandC() {
        Helper.getConfig(new Helper.JsonObjectCallback() {
            @Override
            public void getJsonObject(JsonObject jsonObject, int statusCode) {

                // A failed fetch or a config without the key leaves the list empty.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    return;
                }
                if (jsonObject.has("termsAndConditions")) {
                    JsonArray jsonArray = jsonObject.get("termsAndConditions").getAsJsonArray();
                    setTcAdopter(jsonArray);
                }
            }
        });
    }

    public void backClickTermsAndCondition(View view) {
        finish();
    }

    private void setTcAdopter(JsonArray jsonArray) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        tcRV.setLayoutManager(mLayoutManager);
        // The adapter's constructor takes a callback; this one ignores what it receives.
        TcAdopter.ArrayCallBack arrayCallBack = new TcAdopter.ArrayCallBack() {
            @Override
            public void getArray(JsonArray arr) {

            }
        };
        TcAdopter tcAdopter = new TcAdopter(this, jsonArray, arrayCallBack);
        tcRV.setAdapter(tcAdopter);
    }
}
