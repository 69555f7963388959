/*
 * Shows a grid of payment methods read from the app config, and gives each adapter the price
 * passed in by the caller. onCreate reads the "price" extra, then getPaymentMethods fetches the
 * config through Helper. On an HTTP 200 answer, it hands the paymentMethods array to
 * PaymentMethodAdapter.
 */
package com.talrerio.bd;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrerio.bd.adapter.PaymentMethodAdapter;

import java.net.HttpURLConnection;

public class SelectPaymentMethodActivity extends AppCompatActivity {

    GridView gridview;
    /**
     * Starts empty but becomes null if the intent has no "price" extra, since getStringExtra
     * returns null in that case.
     */
    String price="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_method);

        gridview = findViewById(R.id.gridview);

        // price is read before the request, because a cached config answers inside that call.
        try {
            price = getIntent().getStringExtra("price");
        }catch (Exception e){
            e.printStackTrace();
        }

        getPaymentMethods();
    }

    private void getPaymentMethods(){
        Helper.getConfig(new Helper.JsonObjectCallback() {
            @Override
            public void getJsonObject(JsonObject jsonObject, int code) {
                // Any other status leaves the grid without an adapter. A 200 answer with no
                // paymentMethods key still sets an adapter, built on an empty array.
                if(code==HttpURLConnection.HTTP_OK){
                    JsonArray paymentMethods= new JsonArray();

                    if(jsonObject.has("paymentMethods")){
                        paymentMethods= jsonObject.get("paymentMethods").getAsJsonArray();
                    }

                    setAdapter(paymentMethods);
                }
            }
        });

    }

    private void setAdapter(JsonArray paymentMethods) {

        PaymentMethodAdapter adapter=new PaymentMethodAdapter(SelectPaymentMethodActivity.this,paymentMethods,price);
        gridview.setAdapter(adapter);
    }


    public void selectPaymentBackClick(View view) {
        finish();
    }
}
