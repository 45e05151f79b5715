/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthException of Firebase Auth, which is not
 * served here (Firebase Auth is Google's sign-in service). FirebaseException itself is served
 * (play-services-basement).
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

/** A Firebase Auth failure with its error code, e.g. ERROR_INVALID_VERIFICATION_CODE. */
public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(@NonNull String errorCode, @NonNull String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
