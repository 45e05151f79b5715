/*
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider of Firebase Auth, which is not served
 * here (Firebase Auth is Google's sign-in service, reached over the network). Only the members the
 * app reaches, with the real API's shape.
 *
 * What it does instead of the service: verifyPhoneNumber checks the number's form (E.164 after
 * spaces, dashes, dots and brackets are dropped), makes a six-digit code and a verification id,
 * keeps them, and calls onCodeSent (or onVerificationFailed with
 * FirebaseAuthInvalidCredentialsException for a malformed number) on the main thread, as the real
 * one does. No SMS is sent: the code is written to the log (tag FirebaseAuthStandIn) and read by a
 * tester or test through getLastSentCode() / getSentCode(phoneNumber), as a person would read the
 * SMS. FirebaseAuth.signInWithCredential accepts that code for that verification id only.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";
    public static final String PHONE_SIGN_IN_METHOD = "phone";

    private static final String TAG = "FirebaseAuthStandIn";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    /** Sent codes by verification id, and the phone number each was sent to. */
    private static final Map<String, String[]> pending = new HashMap<>();
    private static String lastSentCode;
    private static final Map<String, String> lastCodeByNumber = new HashMap<>();

    /** Called back on the main thread, as the real provider does. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken forceResendingToken) {
        }

        public void onCodeAutoRetrievalTimeOut(@NonNull String verificationId) {
        }
    }

    /** Handed out with each sent code; passing it back sends a new code to the same number. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    private PhoneAuthProvider() {
    }

    @NonNull
    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    @NonNull
    public static PhoneAuthProvider getInstance(@NonNull FirebaseAuth firebaseAuth) {
        return INSTANCE;
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity,
                                  @NonNull OnVerificationStateChangedCallbacks callbacks,
                                  @Nullable ForceResendingToken forceResendingToken) {
        final String number = normalize(phoneNumber);
        final Handler main = new Handler(Looper.getMainLooper());
        if (number == null) {
            Log.i(TAG, "invalid phone number: " + phoneNumber);
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect. Please enter the phone number in a"
                            + " format that can be parsed into E.164 format. E.164 phone numbers are written in the"
                            + " format [+][country code][subscriber number including area code].")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        synchronized (PhoneAuthProvider.class) {
            // a new code for a number replaces the one sent to it before
            for (Iterator<String[]> it = pending.values().iterator(); it.hasNext(); ) {
                if (it.next()[0].equals(number)) {
                    it.remove();
                }
            }
            pending.put(verificationId, new String[]{number, code});
            lastSentCode = code;
            lastCodeByNumber.put(number, code);
        }
        Log.i(TAG, "verification code for " + number + ": " + code);
        final ForceResendingToken token = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, token));
    }

    @NonNull
    public static PhoneAuthCredential getCredential(@NonNull String verificationId, @NonNull String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code of the latest verifyPhoneNumber, or null: what the user reads in the SMS. */
    @Nullable
    public static synchronized String getLastSentCode() {
        return lastSentCode;
    }

    /** The latest code sent to this number (as given to verifyPhoneNumber), or null. */
    @Nullable
    public static synchronized String getSentCode(@NonNull String phoneNumber) {
        String number = normalize(phoneNumber);
        return number == null ? null : lastCodeByNumber.get(number);
    }

    /**
     * Checks a credential against the codes sent: returns the phone number it verifies and forgets
     * the code (a code signs in once), or throws FirebaseAuthInvalidCredentialsException.
     */
    static synchronized String verify(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] sent = credential.getVerificationId() == null ? null : pending.get(credential.getVerificationId());
        if (sent == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!sent[1].equals(credential.getSmsCode())) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid. Please"
                            + " resend the verification code sms and be sure use the verification code provided"
                            + " by the user.");
        }
        pending.remove(credential.getVerificationId());
        return sent[0];
    }

    /** "+47 412-34 567" -> "+4741234567"; null when it is not an E.164 number. */
    @Nullable
    static String normalize(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String n = phoneNumber.replaceAll("[\\s\\-().]", "");
        return n.matches("\\+[1-9][0-9]{6,14}") ? n : null;
    }
}
