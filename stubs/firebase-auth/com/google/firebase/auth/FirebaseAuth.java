/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service). Only the members the app calls: signInWithCredential
 * answers a Task<AuthResult> of the served play-services-tasks, a success for the code
 * PhoneAuthProvider sent last and FirebaseAuthInvalidCredentialsException otherwise; signOut clears
 * the user.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential instanceof PhoneAuthCredential && PhoneAuthProvider.accepts((PhoneAuthCredential) credential)) {
            FirebaseUser user = new FirebaseUser();
            currentUser = user;
            source.setResult(() -> user);
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
