/*
 * Fetches the remote config and shows its supportNumber; the call button then opens the phone
 * dialer with that number filled in.
 */
package com.talrerio.bd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;

public class SupportActivity extends AppCompatActivity {
    String phone = "";
    TextView supportNumberTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        supportNumberTV = findViewById(R.id.supportNumberTV);

        Helper.getConfig(new Helper.JsonObjectCallback() {
            @Override
            public void getJsonObject(JsonObject jsonObject, int statusCode) {
                // A failed fetch leaves the number empty, which disables callNowClick.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    return;
                }
                if (jsonObject.has("supportNumber")) {
                    phone = jsonObject.get("supportNumber").getAsString();
                    supportNumberTV.setText(phone);
                }
            }
        });

    }

    public void callNowClick(View view) {
        // Until the config arrives, phone is empty and the click does nothing.
        if(phone.equals(""))
            return;
        // ACTION_DIAL only opens the dialer with the number; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        startActivity(intent);
    }

    public void supportBackClick(View view) {
        finish();
    }
}
