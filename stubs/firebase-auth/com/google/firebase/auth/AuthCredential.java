/*
 * Stand-in for com.google.firebase.auth.AuthCredential of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service): the type FirebaseAuth.signInWithCredential takes.
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
}
