/*
 * Shows a title-less dialog that asks for a group name and saves a new group in the local
 * database. The add text validates the name and builds a PersonGroup from the name, the current
 * epoch milliseconds as a string, and an empty string. It passes that group to Group_Database, and
 * when the save callback arrives the dialog closes and Person is called with an empty JsonObject
 * so the caller can refresh. The icon only dismisses.
 */
package com.talrerio.bd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talrerio.bd.localdb.Group_Database;

public class CreateGroupDialog extends Dialog {


    private ImageView createGroupIV;
    private RecyclerView shippingRV;
    private EditText nameET;
    private TextView addMemberTV;
    PersonCallBack personCallBack;

    public CreateGroupDialog(@NonNull Context context, PersonCallBack personCallBack) {
        super(context);
        this.personCallBack = personCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_group);

        nameET = findViewById(R.id.nameET);
        createGroupIV = findViewById(R.id.createGroupIV);
        addMemberTV = findViewById(R.id.addMemberTV);


        addMemberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an empty name fails here; a name made only of spaces is accepted.
                if (!check()) return;

                long time = System.currentTimeMillis();

                PersonGroup personGroup = new PersonGroup(nameET.getText().toString(), ""+time, "");
                new Group_Database(getContext()).addGroupInLocalDatabase(personGroup, new Group_Database.ProductSavedInLocalDB() {
                    @Override
                    public void isSaved(boolean b) {
                        // This runs whatever value isSaved reports, so the caller is notified even
                        // when b is false.
                        dismiss();
                        personCallBack.Person(new JsonObject());
                    }
                });

            }
        });

        createGroupIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });


    }

    private boolean check() {
        boolean status = true;
        // Shows a toast and returns false for an empty name, which leaves the dialog open.
        if (nameET.getText().toString().equals("")) {

            Toast.makeText(getContext(), "Field can't be empty", Toast.LENGTH_SHORT).show();
            status = false;
        }
        return status;
    }


    public interface PersonCallBack {
        public void Person(JsonObject jsonObject);
    }


}
