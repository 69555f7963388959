/*
 * Shows a checklist of people from a JSON array, each row with the object's "name" and "phone" and
 * a checkbox. Ticking a box writes the choice into that same object as the boolean "isMarked" and
 * hands the whole array to ArrayCallBack. The selection therefore lives in the array shared with
 * the caller, not in the views. On each bind the checkbox is restored from "isMarked", and a
 * missing key counts as unticked.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrerio.bd.R;

public class PersonAdopter extends RecyclerView.Adapter<PersonAdopter.ViewHolder> {

    private Context context;
    private JsonArray jsonArray;
    private boolean translate = false;
    public ArrayCallBack arrayCallBack;

    public PersonAdopter(Context context, JsonArray jsonArray, ArrayCallBack arrayCallBack) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.arrayCallBack = arrayCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.person, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTV.setText(getAttr(jsonArray, position, "name"));
        holder.phoneTV.setText(getAttr(jsonArray, position, "phone"));
        // A recycled holder's old listener is replaced before setChecked below. Any change fired
        // during binding therefore writes to the current position and calls the callback.
        holder.checkBoxCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (jsonArray.get(position).getAsJsonObject().has("isMarked")) {
                    JsonObject jsonObject = jsonArray.get(position).getAsJsonObject();
                    // addProperty overwrites an existing "isMarked" or creates it, so both
                    // branches leave the object in the same state. set then puts the object back
                    // at its index.
                    jsonObject.addProperty("isMarked", isChecked);
                    jsonArray.set(position, jsonObject);
                } else {
                    JsonObject jsonObject = jsonArray.get(position).getAsJsonObject();
                    jsonObject.addProperty("isMarked", isChecked);
                    jsonArray.set(position, jsonObject);
                }
                // The callback gets the full array after every toggle, not just the changed
                // element.
                arrayCallBack.getArray(jsonArray);
            }
        });

        // Example: {"isMarked":true} ticks the box, while {} or {"isMarked":false} clears it.
        if (jsonArray.get(position).getAsJsonObject().has("isMarked") &&
                jsonArray.get(position).getAsJsonObject().get("isMarked").getAsBoolean()) {
            holder.checkBoxCB.setChecked(true);
        } else {
            holder.checkBoxCB.setChecked(false);
        }
    }

    /**
     * Returns the key's value as text, or "" when the object lacks the key. The element at index
     * must be a JSON object.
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

        TextView nameTV, phoneTV;
        CheckBox checkBoxCB ;

        public ViewHolder(View view) {
            super(view);
            nameTV = view.findViewById(R.id.nameTV);
            phoneTV = view.findViewById(R.id.phoneTV);
            checkBoxCB = view.findViewById(R.id.checkBoxCB);
        }
    }

    public interface ArrayCallBack {
        void getArray(JsonArray jsonArray);
    }
}
