/*
 * Lists SMS bundles from a JSON array, each row showing its "sms" count, its "price" in BDT and
 * its per-message "rate". Tapping a row's buy label opens SelectPaymentMethodActivity with that
 * bundle's price string under the "price" extra. This is the same key that PaymentMethodAdapter
 * forwards on to PaymentActivity.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.talrerio.bd.R;
import com.talrerio.bd.SelectPaymentMethodActivity;

public class SmsPackageAdopter extends RecyclerView.Adapter<SmsPackageAdopter.ViewHolder> {

    private Context context;
    private JsonArray jsonArray;
    private boolean translate = false;
    public ArrayCallBack arrayCallBack;

    public SmsPackageAdopter(Context context, JsonArray jsonArray, ArrayCallBack arrayCallBack) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.arrayCallBack = arrayCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_package, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: {"sms":"100","price":"50","rate":"0.5"} shows "100 SMS", "Price: 50 BDT" and
        // "Rate: 0.5/SMS". A missing key leaves only the fixed text, such as " SMS".
        holder.smsTV.setText(getAttr(jsonArray, position, "sms") + " SMS");
        holder.priceTV.setText("Price: " + getAttr(jsonArray, position, "price") + " BDT");
        holder.rateTV.setText("Rate: " + getAttr(jsonArray, position, "rate") + "/SMS");
        // Only the buy label reacts to taps, not the whole row. The listener is set again on each
        // bind so that it reads the row now shown.
        holder.buyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
                // The price is read from the array at tap time, not at bind time, and a missing
                // price sends "".
                intent.putExtra("price", getAttr(jsonArray, position, "price"));
                context.startActivity(intent);
            }
        });
    }

    /**
     * getAsString also reads numbers as text, so 50 comes back as "50". The element must be a JSON
     * object.
     */
    private String getAttr(JsonArray jsonArr, int index, String key) {
        if (jsonArr.get(index) != null && jsonArr.get(index).getAsJsonObject().has(key)) {
            return jsonArr.get(index).getAsJsonObject().get(key).getAsString();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        int size = 0;
        try {
            size = jsonArray.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView smsTV, priceTV, rateTV, buyTV;

        public ViewHolder(View view) {
            super(view);
            smsTV = view.findViewById(R.id.smsTV);
            priceTV = view.findViewById(R.id.priceTV);
            rateTV = view.findViewById(R.id.rateTV);
            buyTV = view.findViewById(R.id.buyTV);
        }
    }

    public interface ArrayCallBack {
        void getArray(JsonArray jsonArray);
    }
}
