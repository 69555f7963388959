/*
 * Registers a new account's phone number through Firebase phone authentication, then hands off to
 * PIN setup. The number typed in the first panel is checked and given its +88 form, then looked up
 * in the account store, and sent to Firebase only if that lookup reports false. Firebase's
 * callbacks save the verification id and switch to the code panel. The code typed there is paired
 * with that saved id to sign in, and success opens SetPinActivity with the number saved when the
 * code was sent. The two panels, the two progress dialogs and the saved id are the state shared
 * between these steps.
 */
package com.talrerio.bd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.talrerio.bd.firebase.FirebaseDatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PhoneVerificationActivity extends AppCompatActivity {

    private EditText PhoneNumber;
    private Button LoginButton, mResendButton, mVerifyButton,mSignOutButton, mResendButton2, mVerifyButton2,mSignOutButton2, verify,cancel,cancel2;
    private PhoneAuthProvider.ForceResendingToken mResendToken, mResendToken2;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallBacks, verificationCallBacks2;
    /**
     * phoneVerificationId stays empty until onCodeSent stores Firebase's verification id. The code
     * panel that reads it is made visible at that same point.
     */
    private String phoneVerificationId = "", phoneVerificationId2;
    private String code;
    LinearLayout verificationCodeLL,phoneNumberLL;
    private EditText editphone;
    PhoneAuthCredential credential;
    private PhoneAuthCredential credential2;
    public static PhoneAuthCredential crd;
    public static String smscode;
    public static String userphoneno;
    public static String userPhone;
    private FirebaseAuth mAuth, mAuth2;
    private ProgressDialog progressDialog;
    /**
     * onCodeSent copies this from the input, so it already carries +88 if the number was typed as
     * 11 digits. SetPinActivity receives it as "phone".
     */
    private String phoneNumber = "";
    /**
     * Changes from "0" to "1" in onCodeSent, once a code has been sent.
     */
    private String flag = "0";
    /**
     * Covers the send step: shown on the send click, and cancelled by the account lookup,
     * onVerificationFailed or onCodeSent.
     */
    private ProgressDialog progressD;
    private String key;

    public static ArrayList<String> promo =new ArrayList<>();
    public static ArrayList<String> offer=new ArrayList<>();
    public static ArrayList<String> deadline=new ArrayList<>();
    public static ArrayList<Double> per =new ArrayList<>();
    public static ArrayList<Double> tot =new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        verificationCodeLL = findViewById(R.id.verificationCodeLL);
        phoneNumberLL = findViewById(R.id.phoneNumberLL);
        PhoneNumber = findViewById(R.id.phn);
        mVerifyButton = findViewById(R.id.VerifyButton);
        cancel = findViewById(R.id.idCancel);
        progressD = new ProgressDialog(this);
        progressD.setMessage("Sending...");
        progressD.setCancelable(false);
        mAuth = FirebaseAuth.getInstance();
        // Only the phone panel shows at start; onCodeSent swaps the two.
        phoneNumberLL.setVisibility(View.VISIBLE);
        verificationCodeLL.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on the raw text, so both the 11 and the 14 character forms pass.
                // For example, "01712345678" passes and is then rewritten as "+8801712345678".
                if (checkPhonenumber(PhoneNumber.getText().toString())) {
                    // An 11 digit local number gets its +88 prefix here, so the account lookup,
                    // Firebase and the registered number all use the full number.
                    if (PhoneNumber.length() == 11) {
                        PhoneNumber.setText("+88" + PhoneNumber.getText());
                    }

                    // Shown before the asynchronous lookup; each later branch of the send flow
                    // cancels it.
                    progressD.show();
                    startPhoneNumberVerification(PhoneNumber.getText().toString());
                } else {
                    PhoneNumber.setError("Phone number not valid.");
                }
            }
        });
        mAuth = FirebaseAuth.getInstance();


        verify = findViewById(R.id.VerifyCode);
        // cancel now refers to the code panel's button. The phone panel's button keeps the
        // listener attached above.
        cancel = findViewById(R.id.ccancel);
        editphone = findViewById(R.id.EditCode);
        // Builds the callbacks now, so verificationCallBacks is set before the verify listener can
        // use it.
        setUpVerification();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneVerificationActivity.this.finish();
            }
        });
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (editphone.getText().toString().equals("")) {

                    editphone.setError("Please input verification code");
                } else {
                    // A fresh callbacks object is built here. phoneVerificationId is a field of
                    // the activity, not of the callbacks, so the id saved by the earlier
                    // onCodeSent is kept.
                    setUpVerification();
                    // Created here, before signInWithPhoneAuthCredential runs, because every
                    // branch of its completion cancels this dialog.
                    progressDialog = new ProgressDialog(PhoneVerificationActivity.this);
                    progressDialog.setMessage("Verifying...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Pairs the saved verification id with the typed code. Whether the code is
                    // right is decided only by the sign-in below.
                    credential = PhoneAuthProvider.getCredential(phoneVerificationId, editphone.getText().toString());
                    // This onVerificationCompleted only logs the credential; the sign-in itself
                    // happens on the next line.
                    verificationCallBacks.onVerificationCompleted(credential);
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });
    }

    FirebaseUser user;

    /**
     * Signs in with the credential and acts on the result. The listener is bound to this activity,
     * so it is removed when the activity stops. Every branch cancels progressDialog, which the
     * verify click must already have created.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    user = task.getResult().getUser();
                    progressDialog.cancel();
                    signin();


                } else {
                    // An invalid code gets its own message; any other failure shows its reason.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Log.d("EXCEPTION", "" + task.getException().getMessage());
                        Toast.makeText(PhoneVerificationActivity.this, "Verification code invalid.", Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                    } else {
                        Toast.makeText(PhoneVerificationActivity.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                    }
                }
            }
        });
    }

    private void signin() {

        // Passes phoneNumber as saved in onCodeSent, not the live field. finish() removes this
        // screen, so going back from PIN setup does not return here.
        Intent intent = new Intent(this, SetPinActivity.class);
        intent.putExtra("phone", phoneNumber);
        startActivity(intent);
        finish();
    }

    public void backClickRegister(View view) {
        this.finish();
    }

    /**
     * Accepts an 11 character number, checked with +88 put in front, or a 14 character number as
     * typed, when it contains one of the seven +8801x prefixes listed. Every other length returns
     * false. Example: "01812345678" becomes "+8801812345678", which contains "+88018", so the
     * result is true. The test uses contains, so a prefix is matched anywhere in the string.
     */
    private boolean checkPhonenumber(String number) {
        if (number.length() == 11) {
            String fullNumber = "+88"+number;
            if (fullNumber.contains("+88019")) {
                return true;
            } else if (fullNumber.contains("+88015")) {
                return true;
            } else if (fullNumber.contains("+88017")) {
                return true;
            } else if (fullNumber.contains("+88018")) {
                return true;
            } else if (fullNumber.contains("+88016")) {
                return true;
            } else if (fullNumber.contains("+88013")) {
                return true;
            } else if (fullNumber.contains("+88014")) {
                return true;
            }
        } else if (number.length() == 14) {
            if (number.contains("+88019")) {
                return true;
            } else if (number.contains("+88015")) {
                return true;
            } else if (number.contains("+88017")) {
                return true;
            } else if (number.contains("+88018")) {
                return true;
            } else if (number.contains("+88016")) {
                return true;
            } else if (number.contains("+88013")) {
                return true;
            } else if (number.contains("+88014")) {
                return true;
        }
    }

            return false;
    }

    /**
     * Looks the number up in the account store first. A code is requested only when the lookup
     * reports complete as false; otherwise the lookup's message is shown and the send dialog is
     * closed. The parameter shadows the phoneNumber field, which this method leaves unchanged.
     */
    private void startPhoneNumberVerification(final String phoneNumber) {
        User user = new User();
        user.setPhone(phoneNumber);

        new FirebaseDatabaseHelper(this).hasUser(user, new FirebaseDatabaseHelper.OnCompleteRegistrationListener() {
            @Override
            public void isComplete(String message, boolean complete) {
                if (!complete) {
                    startVerification(phoneNumber);
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    progressD.cancel();
                }
            }
        });
    }

    /**
     * Rebuilds the callbacks, then asks Firebase to send a code with a 60 second timeout, with the
     * request tied to this activity.
     */
    private void startVerification(String phone) {
        setUpVerification();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,
                60,
                TimeUnit.SECONDS,
                this,
                verificationCallBacks
        );

    }

    /**
     * Creates a new callbacks object on each call. onVerificationFailed and onCodeSent both close
     * progressD. Only onCodeSent stores state: it saves the id, the number, the resend token and
     * the flag, then switches to the code panel.
     */
    private void setUpVerification() {
        verificationCallBacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(final PhoneAuthCredential credential1) {
                Log.d("EXCEPTION", "" + credential1);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {


                Log.d("EXCEPTION", e.getMessage());
                Toast.makeText(PhoneVerificationActivity.this, "Verification code not sent.", Toast.LENGTH_SHORT).show();
                progressD.cancel();

            }

            @Override
            public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                Toast.makeText(PhoneVerificationActivity.this, "Verification code sent.", Toast.LENGTH_SHORT).show();
                progressD.cancel();
                phoneVerificationId = s;
                // Reads the field at send time; it holds the +88 form if the click handler added
                // it.
                phoneNumber = PhoneNumber.getText().toString();
                mResendToken = forceResendingToken;
                flag = "1";
                verificationCodeLL.setVisibility(View.VISIBLE);
                phoneNumberLL.setVisibility(View.GONE);
            }
        };
    }



}
