/*
 * Stand-in for com.google.firebase.auth.AuthResult of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service). Only the member the app calls.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
