/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Auth, which is not served here
 * (Firebase Auth is Google's sign-in service, reached over the network). Only the members the app
 * reaches, with the real API's shape: signInWithCredential answers a Task<AuthResult> of the served
 * play-services-tasks. Signing in succeeds with the code PhoneAuthProvider sent for that
 * verification id and fails with FirebaseAuthInvalidCredentialsException otherwise; signOut clears
 * the user.
 */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (!(credential instanceof PhoneAuthCredential)) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
            return source.getTask();
        }
        try {
            String phoneNumber = PhoneAuthProvider.verify((PhoneAuthCredential) credential);
            String uid = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            final FirebaseUser user = new FirebaseUser(uid, phoneNumber);
            synchronized (this) {
                currentUser = user;
            }
            source.setResult(new AuthResult() {
                @Nullable
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (FirebaseAuthInvalidCredentialsException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
