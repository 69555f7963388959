/*
 * Lists payment methods from a JSON array, one row per object showing its "name" text and the
 * image at its "logo" URL. A tap serializes that object back to JSON text and starts
 * PaymentActivity with it and the price given to the constructor. The next screen therefore gets
 * both the chosen method and the amount.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.talrerio.bd.PaymentActivity;
import com.talrerio.bd.R;
import com.squareup.picasso.Picasso;

public class PaymentMethodAdapter extends BaseAdapter {
    private Context mContext;
    private JsonArray jsonArray;
    private String price = "";

    public PaymentMethodAdapter(Context mContext, JsonArray jsonArray, String price) {
        this.mContext = mContext;
        this.jsonArray = jsonArray;
        this.price = price;
    }

    @Override
    public int getCount() {
        // A null array throws on size, and the exception is caught here, so the list shows no
        // rows.
        int size = 0;
        try {
            size = jsonArray.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.payment_method, null);
        }
        TextView name = view.findViewById(R.id.PackageNameTV);
        ImageView profileImage = view.findViewById(R.id.profile_image);

        // Each element must be an object with "name" and "logo" values. A missing key makes get
        // return null, and the chained getAsString then throws.
        name.setText(jsonArray.get(position).getAsJsonObject().get("name").getAsString());
        Picasso.with(mContext).load(jsonArray.get(position).getAsJsonObject().get("logo").getAsString())
                .into(profileImage);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If serialization fails, the extra is sent as an empty string rather than left
                // out.
                String json = "";
                try {
                    json = new Gson().toJson(jsonArray.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(mContext, PaymentActivity.class);
                intent.putExtra("json", json);
                // The price is forwarded unchanged: a "50" received here arrives as "50" under the
                // same "price" key.
                intent.putExtra("price", price);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
