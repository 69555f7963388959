/*
 * Lists stored SMS log entries. onCreate calls Group_Database.retriveAllSmsLog, and its callback
 * builds a vertical RecyclerView with SmsLogAdopter over the returned list.
 */
package com.talrerio.bd;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.talrerio.bd.adapter.SmsLogAdopter;
import com.talrerio.bd.localdb.Group_Database;

import java.util.ArrayList;

public class SmsLogActivity extends AppCompatActivity {

    RecyclerView smsLogRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_log);

        smsLogRV = findViewById(R.id.smsLogRV);

        setAdopter();
    }

    private void setAdopter(){

        new Group_Database(this).retriveAllSmsLog(new Group_Database.RetriveSmsLogComplete() {
            @Override
            public void isRetrivedComplete(ArrayList<SmsLog> arrayList) {
                setRvAdopter(arrayList);
            }
        });
    }
    /**
     * The layout manager is set together with the adapter, when the data arrives, not in onCreate.
     */
    private void setRvAdopter(ArrayList<SmsLog> smsLogs){
        smsLogRV.setLayoutManager(new LinearLayoutManager(this));
        // The adapter's array callback has an empty body, so nothing on this screen depends on it.
        SmsLogAdopter  smsLogAdopter = new SmsLogAdopter(this, smsLogs, new SmsLogAdopter.ArrayCallBack() {
            @Override
            public void getArray(JsonArray jsonArray) { }
        });
        smsLogRV.setAdapter(smsLogAdopter);
    }

    public void smsLogBackClick(View view) {
        finish();

    }
}
