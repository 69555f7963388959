/*
 * Lists the stored groups in a grid and lets the user add new ones. The groups are read from
 * Group_Database each time the screen resumes, and the result is handed to a fresh GroupAdapter.
 * The create button opens CreateGroupDialog, whose callback reloads the grid after the new group
 * has been saved.
 */
package com.talrerio.bd;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.talrerio.bd.adapter.GroupAdapter;
import com.talrerio.bd.localdb.Group_Database;

import java.util.ArrayList;

public class CreateGroupAcivity extends AppCompatActivity {
    GridView gridView;
    TextView createGroupTV;
    EditText groupNameET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_acivity);

        gridView = findViewById(R.id.gridview);
        createGroupTV = findViewById(R.id.createGroupTV);
        groupNameET = findViewById(R.id.groupNameET);

        setClickListenr();



    }

    private void setClickListenr() {

        createGroupTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createGroup(groupNameET.getText().toString());

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading the groups here rather than in onCreate refreshes the grid every time the user
        // returns to this screen.
        showGroups();

    }

    private void showGroups() {
        new Group_Database(CreateGroupAcivity.this)
                .retriveAllGroups(new Group_Database.RetriveProductComplete() {
                    @Override
                    public void isRetrivedComplete(ArrayList<PersonGroup> personGroupArrayList) {
                        // Each load builds a new adapter instead of updating the existing one.
                        setGroupAdapter(personGroupArrayList);
                    }
                });
    }

    private void createGroup(String groupName) {
        CreateGroupDialog createGroupDialog = new CreateGroupDialog(this, new CreateGroupDialog.PersonCallBack() {
            @Override
            public void Person(JsonObject jsonObject) {
                showGroups();
            }
        });
        createGroupDialog.show();
        // Called after show, so the dialog spans the full width and is only as tall as its
        // content.
        createGroupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setGroupAdapter(ArrayList<PersonGroup> personGroupArrayList) {

        GroupAdapter groupAdapter = new GroupAdapter(CreateGroupAcivity.this, personGroupArrayList);
        gridView.setAdapter(groupAdapter);
    }

    /**
     * Takes a View so it can be bound as a layout onClick handler; it just closes the screen.
     */
    public void createGroupBackClick(View view) {

        finish();
    }
}
