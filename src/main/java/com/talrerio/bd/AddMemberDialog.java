/*
 * Shows a title-less dialog for entering one member's name and phone, and reports the outcome to
 * its caller through PersonCallBack. Pressing the add text validates both fields with check(),
 * then puts the name, the phone and the current epoch milliseconds into a JsonObject as strings,
 * hands it to Person and dismisses. The contact icon calls AddFromContact(true) and then
 * dismisses, and the other icon only dismisses. The callback is set in the constructor and must be
 * non-null, since every button except the close icon calls it.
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

public class AddMemberDialog extends Dialog {


    private ImageView addContactIV,addMemberIV;
    private RecyclerView shippingRV;
    private EditText nameET, phoneET;
    private TextView addMemberTV;
    /**
     * Receiver of the dialog's outcome; it is set only by the constructor and is read from the
     * click handlers.
     */
    PersonCallBack personCallBack;

    public AddMemberDialog(@NonNull Context context, PersonCallBack personCallBack) {
        super(context);
        this.personCallBack = personCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, because Android rejects window features that are
        // requested after the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_member);
        nameET = findViewById(R.id.nameET);
        phoneET = findViewById(R.id.phoneET);
        addMemberTV = findViewById(R.id.addMemberTV);
        addMemberIV =  findViewById(R.id.addMemberIV);
        addContactIV = findViewById(R.id.addContactIV);

        addMemberTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check shows its own toasts, so when it fails the dialog simply stays open for
                // the user to correct the fields.
                if (!check()) return;

                JsonObject object = new JsonObject();
                object.addProperty("name", nameET.getText().toString());
                object.addProperty("phone", phoneET.getText().toString());
                // The timestamp is stored as a decimal string, so 1700000000000 becomes
                // "1700000000000".
                object.addProperty("time",""+System.currentTimeMillis());

                personCallBack.Person(object);
                dismiss();

            }
        });

        addContactIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes true to signal that the user chose to pick a member from contacts instead
                // of typing one.
                personCallBack.AddFromContact(true);
                dismiss();
            }
        });

        addMemberIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

    }

    /**
     * Both fields are always checked. An empty name or a false result from Helper.isValidPhone
     * fails the check, but a name of only spaces passes.
     */
    private boolean check() {
        boolean status = true;
        if (nameET.getText().toString().equals("")) {

            Toast.makeText(getContext(), "Field can't be empty", Toast.LENGTH_SHORT).show();
            status = false;
        }
        if (!Helper.isValidPhone(phoneET.getText().toString())) {
            Toast.makeText(getContext(), "Phone number not valid", Toast.LENGTH_SHORT).show();
            status = false;
        }
        return status;
    }

    public interface PersonCallBack {
        public void Person(JsonObject jsonObject);
        public void AddFromContact(boolean status);
    }
}
