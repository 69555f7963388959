/*
 * Lets a phone-verified user choose a six character PIN and stores the account. The phone number
 * arrives as the "phone" extra. registerInClick checks the form, shows a dialog, and calls
 * FirebaseDatabaseHelper.registerUser with the number and PIN. The screen closes only when
 * registration reports success.
 */
package com.talrerio.bd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrerio.bd.firebase.FirebaseDatabaseHelper;

public class SetPinActivity extends AppCompatActivity {

    EditText pinET,confirmPinET;
    CheckBox cbtc;
    String phone="";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);

        pinET=findViewById(R.id.pinET);
        confirmPinET=findViewById(R.id.confirmPinET);
        cbtc=findViewById(R.id.cbtc);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Submitting...");
        progressDialog.setCancelable(false);

        try {
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            phone = getIntent().getStringExtra("phone");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void backClickSetPin(View view) {
        finish();
    }

    public void registerInClick(View view) {

        if(!check()){
            return;
        }
        // The callback cancels this dialog before either outcome, so it also closes on failure. On
        // failure the screen stays open with the message, so the user can try again.
        progressDialog.show();
        new FirebaseDatabaseHelper(this).registerUser(new User(phone,pinET.getText().toString()), new FirebaseDatabaseHelper.OnCompleteRegistrationListener() {
            @Override
            public void isComplete(String message, boolean isComplete) {
                progressDialog.cancel();
                if(isComplete){
                    Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time: first
     * a PIN of exactly six characters, then a match with the confirmation, then the terms
     * checkbox. Example: "12345" fails on length before the match is checked.
     */
    private boolean check(){

        if(pinET.getText().toString().length()!=6){
            pinET.setError("Pin must be 6 digit length.");
            return false;
        }

        if(!pinET.getText().toString().equals(confirmPinET.getText().toString())){
            confirmPinET.setError("Pin does not match.");
            return false;
        }

        if(!cbtc.isChecked()){
            Toast.makeText(getApplicationContext(), "Please check the Terms and Conditions.",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public void tandCClick(View view) {
        startActivity(new Intent(this,TermsAndConditionActivity.class));
    }
}
