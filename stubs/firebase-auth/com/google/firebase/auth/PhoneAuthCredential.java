/*
 * Stand-in for com.google.firebase.auth.PhoneAuthCredential of Firebase Auth, which is not served
 * here (Firebase Auth is Google's sign-in service). Only the member the app calls.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/** A verification id with the code the user typed; made by PhoneAuthProvider.getCredential. */
public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Nullable
    public String getSmsCode() {
        return smsCode;
    }
}
