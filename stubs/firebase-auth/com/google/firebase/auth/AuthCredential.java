/*
 * Stand-in for com.google.firebase.auth.AuthCredential of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service). Only the members the app reaches.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/** A credential that FirebaseAuth.signInWithCredential accepts. */
public abstract class AuthCredential {

    AuthCredential() {
    }

    @NonNull
    public abstract String getProvider();

    @NonNull
    public abstract String getSignInMethod();
}
