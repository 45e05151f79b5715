/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException of Firebase Auth,
 * which is not served here (Firebase Auth is Google's sign-in service): a wrong verification code.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
