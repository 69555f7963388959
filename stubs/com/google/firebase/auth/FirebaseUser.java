/*
 * Stand-in for Firebase phone auth (see PhoneAuthProvider): the signed-in user; the app reads
 * nothing from it.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
