/*
 * Stand-in for com.google.firebase.auth.AuthResult of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service). Only the members the app reaches.
 */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/** The result of a successful sign-in. */
public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
