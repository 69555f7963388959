/*
 * Lists the SMS packages offered in the app config. onCreate fetches the config through
 * Helper.getConfig. When the answer is HTTP 200 and contains smsPackages, that array is shown in a
 * vertical RecyclerView through SmsPackageAdopter.
 */
package com.talrerio.bd;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrerio.bd.adapter.SmsPackageAdopter;

import java.net.HttpURLConnection;

public class SmsPackageActivity extends AppCompatActivity {

    private RecyclerView smsPackageRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_package);

        smsPackageRV = findViewById(R.id.smsPackageRV);
        getSmsPackage();
    }

    private void getSmsPackage(){
        Helper.getConfig(new Helper.JsonObjectCallback() {
            @Override
            public void getJsonObject(JsonObject jsonObject, int code) {
                // Any other status returns early and leaves the list without an adapter.
                if(code!=HttpURLConnection.HTTP_OK){
                    return ;
                }
                JsonArray packages = new JsonArray();
                // Unlike the payment screen, a missing smsPackages key sets no adapter at all, so
                // the empty array made above is never shown.
                if(jsonObject.has("smsPackages")){
                    packages = jsonObject.get("smsPackages").getAsJsonArray();
                    setSmsPackageAdopter(packages);
                }
            }
        });
    }

    public void smsPackageBackClick(View view) {
        finish();
    }

    private void setSmsPackageAdopter(JsonArray packages){
        smsPackageRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's array callback is left empty, so nothing on this screen depends on it.
        SmsPackageAdopter smsPackageAdopter = new SmsPackageAdopter(this, packages, new SmsPackageAdopter.ArrayCallBack() {
            @Override
            public void getArray(JsonArray jsonArray) {

            }
        });
        smsPackageRV.setAdapter(smsPackageAdopter);
    }
}
