/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException of Firebase Auth,
 * which is not served here (Firebase Auth is Google's sign-in service).
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/** A malformed phone number, a wrong verification code or an unknown verification id. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(errorCode, detailMessage);
    }
}
