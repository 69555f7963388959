/*
 * Signs an existing user in by phone number and PIN and opens the home screen. signInClick rejects
 * empty fields. signIn then builds a User with the normalised number and passes it to
 * FirebaseDatabaseHelper.signIn. On success, the returned User is serialised with
 * Helper.getUserString into the "user" extra of HomeActivity. Back must be pressed twice within
 * two seconds to leave.
 */
package com.talrerio.bd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrerio.bd.firebase.FirebaseDatabaseHelper;

public class SignInActivity extends AppCompatActivity {

    EditText phoneET,pinET;
    ProgressDialog progressDialog;

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Signing in...");
        progressDialog.setCancelable(false);


        phoneET=findViewById(R.id.phoneET);
        pinET=findViewById(R.id.pinET);
    }

    public void goToRegisterActivity(View view) {
        startActivity(new Intent(this,PhoneVerificationActivity.class));
    }

    public void signInClick(View view) {

        if(phoneET.getText().toString().equals("") || pinET.getText().toString().equals("")){
            Toast.makeText(getApplicationContext(), "Please input field properly",Toast.LENGTH_SHORT).show();
            return;
        }

        signIn();
    }

    private void signIn() {

        // Shown before the asynchronous check; the callback cancels it on both outcomes. A failure
        // keeps this screen open and shows the returned message.
        progressDialog.show();
        String phone = phoneET.getText().toString();
        // An 11 digit local number is looked up with its +88 prefix, as registration stores it.
        User user = new User(phone.length() == 11 ? "+88" + phone : phone,pinET.getText().toString());
        FirebaseDatabaseHelper firebaseDatabaseHelper= new FirebaseDatabaseHelper(this);
        firebaseDatabaseHelper.signIn(user, new FirebaseDatabaseHelper.OnCompleteSigninListener() {
            @Override
            public void isComplete(String message, User user, boolean isComplete) {
                progressDialog.cancel();
                if(isComplete){
                    Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
                    intent.putExtra("user", Helper.getUserString(user));
                    startActivity(intent);
                    // finish() removes the sign-in screen, so going back from home does not return
                    // to it.
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public void onBackPressed() {

        // Example: presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms each only show
        // the toast, since the flag was reset at 2000 ms.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
