/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase). The in-process tree
 * never refuses a read, so nothing raises one here; the app's listeners still name the type.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
