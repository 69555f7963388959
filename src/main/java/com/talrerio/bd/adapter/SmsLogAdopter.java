/*
 * Renders the sent-message history, one row per SmsLog with its message, its recipients and a
 * time-and-status line. Recipients are stored as JSON text and decoded with Gson into LocalContact
 * objects. Their names, or phones when a name is empty, are joined with " | ". The timestamp
 * string is read as milliseconds since the epoch and shown as a day.month.year date with a 12-hour
 * clock.
 */
package com.talrerio.bd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.talrerio.bd.LocalContact;
import com.talrerio.bd.R;
import com.talrerio.bd.SmsLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsLogAdopter extends RecyclerView.Adapter<SmsLogAdopter.ViewHolder> {

    private Context context;
    private JsonArray jsonArray;
    private boolean translate = false;
    private ArrayList<SmsLog> smsLog;
    public ArrayCallBack arrayCallBack;

    public SmsLogAdopter(Context context, ArrayList<SmsLog> smsLog, ArrayCallBack arrayCallBack) {
        this.context = context;
        this.smsLog = smsLog;
        this.arrayCallBack = arrayCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_log_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Gson returns null for null JSON text. The size lookup below then throws and is caught,
        // and the recipient line stays empty.
        ArrayList<LocalContact> local = new Gson().fromJson(smsLog.get(position).getRecipients(),
                new TypeToken<ArrayList<LocalContact>>() {
                }.getType());
        holder.messageTV.setText(smsLog.get(position).getMessage());
        int size = 0;
        try {
            size = local.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String name = "";
        // Separators go only between entries. Example: contacts named "A", unnamed with phone
        // "555", and "B" give "A | 555 | B", and a single contact gives just its own label.
        for (int i = 0; i < size; i++) {
            if (local.get(i).getName() != null && !local.get(i).getName().equals("")) {
                if (i != size - 1) {
                    name += local.get(i).getName() + " | ";
                } else {
                    name += local.get(i).getName();
                }
            } else {
                if (i != size - 1) {
                    name += local.get(i).getPhone() + " | ";
                } else {
                    name += local.get(i).getPhone();
                }
            }
        }
        holder.toTV.setText(name);
        // The status is appended after the formatted time, so the line reads date | time | status.
        holder.timeTV.setText(getTwelveHourTimeFormat(smsLog.get(position).getTimestramp()) + " | " + smsLog.get(position).getStatus());
    }

    /**
     * Expects a decimal count of milliseconds. Long.valueOf throws NumberFormatException on other
     * text, and that call sits outside the try, so the exception reaches the caller.
     */
    public static String getTwelveHourTimeFormat(String timestamp) {

        Date date = new Date();
        date.setTime(Long.valueOf(timestamp));
        String strDateFormat = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
        String finalDate = dateFormat.format(date);

        // Formats in the default locale and time zone, with a two-digit day, month and 12-hour
        // hour plus a four-digit year. For example, 15:07 becomes "03:07" followed by the PM
        // marker.
        strDateFormat = "dd.MM.yyyy | hh:mm aa";
        DateFormat twelveHourFormat = new SimpleDateFormat(strDateFormat);
        String am_pm = null;
        try {
            am_pm = twelveHourFormat.format(date);
            // Turns locale markers written as "a.m." and "p.m." into "AM" and "PM". Other marker
            // forms pass through unchanged.
            am_pm = am_pm.replace("a.m.", "AM");
            am_pm = am_pm.replace("p.m.", "PM");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return am_pm;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        try {
            size = smsLog.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView messageTV, toTV, timeTV;

        public ViewHolder(View view) {
            super(view);
            messageTV = view.findViewById(R.id.messageTV);
            toTV = view.findViewById(R.id.toTV);
            timeTV = view.findViewById(R.id.timeTV);
        }
    }

    public interface ArrayCallBack {
        void getArray(JsonArray jsonArray);
    }
}
