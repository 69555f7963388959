/*
 * Shows terms and conditions as a numbered list, one row per JSON object, with its "condition"
 * text beside a 1-based number.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.talrerio.bd.R;

public class TcAdopter extends RecyclerView.Adapter<TcAdopter.ViewHolder> {

    private Context context;
    private JsonArray jsonArray;
    private boolean translate = false;
    public ArrayCallBack arrayCallBack;

    public TcAdopter(Context context, JsonArray jsonArray, ArrayCallBack arrayCallBack) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.arrayCallBack = arrayCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the row layout's size settings while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tc_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTV.setText(getAttr(jsonArray, position, "condition"));
        // Java evaluates left to right, so position+1 is summed as numbers before "." is appended:
        // position 0 shows "1.", not "01.".
        holder.pointTV.setText(position+1+".");
    }

    private String getAttr(JsonArray jsonArr, int index, String key) {
        // A missing "condition" key gives an empty row that still gets its number. getAsString
        // also reads numbers and booleans as text.
        if (jsonArr.get(index) != null && jsonArr.get(index).getAsJsonObject().has(key)) {
            return jsonArr.get(index).getAsJsonObject().get(key).getAsString();
        }
        return "";
    }

    @Override
    public int getItemCount() {
        int size = 0;
        try {
            // A null array throws here and is caught, which gives zero rows.
            size = jsonArray.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTV, pointTV;

        public ViewHolder(View view) {
            super(view);
            nameTV = view.findViewById(R.id.nameTV);
            pointTV = view.findViewById(R.id.pointTV);
        }
    }

    public interface ArrayCallBack {
        void getArray(JsonArray jsonArray);
    }
}
