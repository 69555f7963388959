/*
 * Stand-in for Firebase phone auth (see PhoneAuthProvider): signs in only with the code that was
 * sent for the credential's verification id.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, which checks the code with its servers, this stub compares it with the code
     * PhoneAuthProvider stored for that verification id.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent;
        synchronized (PhoneAuthProvider.getInstance().sentCodes) {
            sent = PhoneAuthProvider.getInstance().sentCodes.get(credential.verificationId);
        }
        boolean valid = sent != null && sent.equals(credential.smsCode);
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                source.setResult(new AuthResult(new FirebaseUser()));
            } else {
                source.setException(new FirebaseAuthInvalidCredentialsException(
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
        });
        return source.getTask();
    }
}
