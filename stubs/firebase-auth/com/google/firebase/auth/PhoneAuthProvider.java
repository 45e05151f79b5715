/*
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider of Firebase Auth, which is not served
 * here (Firebase Auth is Google's sign-in service). Only the members the app calls.
 *
 * verifyPhoneNumber sends no SMS: it makes a six-digit code and a verification id, keeps them, and
 * calls onCodeSent on the main thread, as the real one does. A test reads the code through
 * getLastSentCode(), as a person reads the SMS. FirebaseAuth.signInWithCredential accepts that code
 * with that verification id only.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private static String lastVerificationId;
    private static String lastSentCode;

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken forceResendingToken) {
        }
    }

    public static class ForceResendingToken {
    }

    @NonNull
    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** A new code replaces the one sent before. */
    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks,
                                  @Nullable ForceResendingToken forceResendingToken) {
        String verificationId = UUID.randomUUID().toString();
        lastVerificationId = verificationId;
        lastSentCode = String.format(Locale.ROOT, "%06d", new Random().nextInt(1_000_000));
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    @NonNull
    public static PhoneAuthCredential getCredential(@NonNull String verificationId, @NonNull String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code of the latest verifyPhoneNumber, or null: what the user reads in the SMS. */
    @Nullable
    public static String getLastSentCode() {
        return lastSentCode;
    }

    static boolean accepts(PhoneAuthCredential credential) {
        return lastSentCode != null && lastVerificationId.equals(credential.verificationId)
                && lastSentCode.equals(credential.getSmsCode());
    }
}
