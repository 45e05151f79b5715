/*
 * Stand-in for com.google.firebase.auth.FirebaseUser of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service). Only the members the app reaches.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The signed-in user: one per phone number, with a uid that stays the same for that number. */
public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @NonNull
    public String getProviderId() {
        return "firebase";
    }
}
