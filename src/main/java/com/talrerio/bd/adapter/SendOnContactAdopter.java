/*
 * Shows the chosen recipients as removable rows, each showing a LocalContact's name, or its phone
 * when the name is null or empty. Tapping a row's remove icon deletes that contact from the list
 * the caller passed in and returns the same list through UsersCallBack. The adapter does not
 * notify itself of the removal, so redrawing is left to whoever receives the callback.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.talrerio.bd.LocalContact;
import com.talrerio.bd.R;

import java.util.ArrayList;

public class SendOnContactAdopter extends RecyclerView.Adapter<SendOnContactAdopter.ViewHolder> {

    private Context context;
    private JsonArray jsonArray;
    private boolean translate = false;
    /**
     * The constructor replaces this initial empty list with its argument, so the adapter works on
     * the caller's list directly.
     */
    private ArrayList<LocalContact> users = new ArrayList<>();
    public SendOnContactAdopter.UsersCallBack arrayCallBack;

    public SendOnContactAdopter(Context context, ArrayList<LocalContact> users, SendOnContactAdopter.UsersCallBack arrayCallBack) {
        this.context = context;
        this.users = users;
        this.arrayCallBack = arrayCallBack;
    }

    @Override
    public SendOnContactAdopter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact, parent, false);
        return new SendOnContactAdopter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SendOnContactAdopter.ViewHolder holder, int position) {
        // Example: a contact with name "" and phone "555" shows "555", while one named "A" shows
        // "A" whatever its phone.
        if (users.get(position).getName() != null && !users.get(position).getName().equals("")) {
            holder.nameOrPhoneTV.setText(users.get(position).getName());
        } else {
            holder.nameOrPhoneTV.setText(users.get(position).getPhone());
        }
        holder.removeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the one captured at bind time, so rows must be rebound after each
                // removal for later taps to reach the right contact.
                users.remove(position);
                arrayCallBack.getArray(users);
            }
        });
    }

    private String getAttr(JsonArray jsonArr, int index, String key) {
        if (jsonArr.get(index) != null && jsonArr.get(index).getAsJsonObject().has(key)) {
            return jsonArr.get(index).getAsJsonObject().get(key).getAsString();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // users.size() throws only when the list is null, and that case is caught and shown as an
        // empty list.
        int size = 0;
        try {
            size = users.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameOrPhoneTV;
        ImageView removeIV;

        public ViewHolder(View view) {
            super(view);
            nameOrPhoneTV = view.findViewById(R.id.nameOrPhoneTV);
            removeIV = view.findViewById(R.id.removeIV);
        }
    }

    public interface UsersCallBack {
        void getArray(ArrayList<LocalContact> users);
    }
}
