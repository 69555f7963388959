/*
 * Wraps Firebase Realtime Database reads and writes for users and pending transactions behind
 * callback methods. A user is stored as a whole User object at users/<phone>/<pin>, and that
 * node's availableSms child holds an SMS count as text. A pending transaction is stored at
 * transaction/<userPhone>, so each phone holds at most one. Every public method first checks
 * Helper.hasInternet and, when offline, reports "No Internet Connection" with false without
 * touching the database. registerUser and submitTransaction run a one-shot existence read
 * (hasUser, hasTransaction) before writing, and every result arrives asynchronously through one of
 * the three listener interfaces rather than as a return value.
 */
package com.talrerio.bd.firebase;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talrerio.bd.Helper;
import com.talrerio.bd.Transaction;
import com.talrerio.bd.User;

public class FirebaseDatabaseHelper {


    /**
     * Used only for the Helper.hasInternet checks at the start of each method.
     */
    Context context;
    final FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Root references resolved once per instance; every path below is built from users or
     * transaction plus the caller's phone and, for users, pin.
     */
    DatabaseReference ref = database.getReference("users");
    DatabaseReference trxRef = database.getReference("transaction");

    public FirebaseDatabaseHelper(Context context) {
        this.context= context;
    }


    /**
     * Registration is refused when any record already exists under the phone, whatever its pin. In
     * that case hasUser's message and true flag are forwarded unchanged. When hasUser reports
     * false, the User is written, and the callback then reports the outcome of that write.
     */
    public void registerUser(User registerUser, OnCompleteRegistrationListener onCompleteRegistrationListener) {
        if (!Helper.hasInternet(context)){
            onCompleteRegistrationListener.isComplete("No Internet Connection",false);
            return;
        }
        // Set before the existence check so that the object written below carries a starting
        // balance of "0".
        registerUser.setAvailableSms("0");
        hasUser(registerUser, new OnCompleteRegistrationListener() {
            @Override
            public void isComplete(String message, boolean bool) {
                if (bool){
                    onCompleteRegistrationListener.isComplete(message,bool);
                }else {
                    // setValue replaces everything at users/<phone>/<pin> with the serialized
                    // User.
                    ref.child(registerUser.getPhone()).child(registerUser.getPin()).setValue(registerUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()){
                                onCompleteRegistrationListener.isComplete("Registration has been done successfully",true);

                            }else {

                                onCompleteRegistrationListener.isComplete("Registration not successful",false);
                            }
                        }
                    });
                }

            }
        });


    }



    /**
     * Overwrites only the availableSms child of the user's node. On success the new value itself
     * is echoed as the message (for example "12" with true); on failure the message is empty.
     */
    public void smsUpdate(User user, String sms, OnValueGetListener onCompleteRegistrationListener) {
        if (!Helper.hasInternet(context)){
            onCompleteRegistrationListener.getValue("No Internet Connection",false);
            return;
        }
        ref.child(user.getPhone()).child(user.getPin()).child("availableSms").setValue(sms).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()){

                    onCompleteRegistrationListener.getValue(sms,true);

                }else {

                    onCompleteRegistrationListener.getValue("",false);
                }
            }
        });


    }




    /**
     * Mirrors registerUser: an existing transaction under the phone is reported as
     * hasTransaction's message with true, and only a false answer leads to the write.
     */
    public void submitTransaction(Transaction transaction, OnCompleteRegistrationListener onCompleteRegistrationListener) {
        if (!Helper.hasInternet(context)){
            onCompleteRegistrationListener.isComplete("No Internet Connection",false);
            return;
        }
        hasTransaction(transaction, new OnCompleteRegistrationListener() {
            @Override
            public void isComplete(String message, boolean bool) {
                if (bool){
                    onCompleteRegistrationListener.isComplete(message,bool);
                }else {
                    // Keyed only by phone, so setValue replaces the whole node and a phone never
                    // holds two transactions.
                    trxRef.child(transaction.getUserPhone()).setValue(transaction).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()){
                                onCompleteRegistrationListener.isComplete("Submitted successful",true);

                            }else {

                                onCompleteRegistrationListener.isComplete("Something went wrong",false);
                            }
                        }
                    });
                }

            }
        });


    }

    /**
     * Checks users/<phone> alone, so any pin stored under the phone makes the answer true.
     * addListenerForSingleValueEvent reads once and does not keep listening.
     */
    public void hasUser(User users, OnCompleteRegistrationListener onCompleteRegistrationListener) {
        if (!Helper.hasInternet(context)){
            onCompleteRegistrationListener.isComplete("No Internet Connection",false);
            return;
        }
        ref.child(users.getPhone()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()){
                    onCompleteRegistrationListener.isComplete("You have not already registered",false);
                }else{

                    onCompleteRegistrationListener.isComplete("You have already registered",true);
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Concatenating with "" turns a null error message into the text "null" rather
                // than passing null on.
                onCompleteRegistrationListener.isComplete(databaseError.getMessage()+"",false);

            }
        });
    }

    /**
     * Reads the availableSms child once. A stored value of any type is turned into text with
     * toString, so a number 5 arrives as "5". A missing node gives an empty message with false.
     */
    public void getSmsCount(User users, OnValueGetListener onCompleteRegistrationListener) {
        if (!Helper.hasInternet(context)){
            onCompleteRegistrationListener.getValue("No Internet Connection",false);
            return;
        }
        ref.child(users.getPhone()).child(users.getPin()).child("availableSms").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    onCompleteRegistrationListener.getValue(dataSnapshot.getValue().toString(),true);
                }else {

                    onCompleteRegistrationListener.getValue("",false);

                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                onCompleteRegistrationListener.getValue(databaseError.getMessage()+"",false);

            }
        });
    }


    /**
     * A true answer here means a transaction is already pending for the phone; false means there
     * is none.
     */
    public void hasTransaction(Transaction transaction, OnCompleteRegistrationListener onCompleteRegistrationListener) {
        if (!Helper.hasInternet(context)){
            onCompleteRegistrationListener.isComplete("No Internet Connection",false);
            return;
        }
        trxRef.child(transaction.getUserPhone()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()){
                    onCompleteRegistrationListener.isComplete("You have no pending Transaction.",false);
                }else{
                    onCompleteRegistrationListener.isComplete("You have already a pending Transaction.",true);
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                onCompleteRegistrationListener.isComplete(databaseError.getMessage()+"",false);

            }
        });
    }

    /**
     * Reads the exact phone/pin node, so an unknown phone and a wrong pin both produce the same
     * mismatch message. Every failure path hands the listener a new empty User instead of null.
     */
    public void signIn(User users, OnCompleteSigninListener onCompleteSigninListener) {
        if (!Helper.hasInternet(context)){
            onCompleteSigninListener.isComplete("No Internet Connection",new User(),false);
            return;
        }
        ref.child(users.getPhone()).child(users.getPin()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // Maps the node's children back onto User fields through Firebase's bean
                    // deserialization.
                    User user = dataSnapshot.getValue(User.class);
                    onCompleteSigninListener.isComplete("Sign in sucessful",user,true);
                }else {
                    onCompleteSigninListener.isComplete("Phone or pin doesn't match",new User(),false);
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                onCompleteSigninListener.isComplete(databaseError.getMessage()+"",new User(),false);
            }
        });

    }




    /**
     * The meaning of the boolean depends on the caller: for hasUser and hasTransaction true means
     * a record exists, while for the writes it means the write succeeded.
     */
    public interface OnCompleteRegistrationListener{
        void isComplete(String message, boolean bool);


    }
    public interface OnCompleteSigninListener{
        void isComplete(String message,User user, boolean bool);


    }
    public interface OnValueGetListener{
        void getValue(String message, boolean bool);


    }

}
