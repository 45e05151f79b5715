/*
 * Stand-in for com.google.firebase.auth.FirebaseUser of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service). The app only tells whether there is one.
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
