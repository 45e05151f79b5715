package com.evveza.timetable;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PhoneAuthActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private static final String DEBUG_PHONE_NUMBER = "+47147";
    private static final int STATE_INITIALIZED = 1,
            STATE_PHONE_NUMBER_SENT = 2,
            STATE_INVALID_PHONE_NUMBER = 3,
            STATE_VERIFY_FAILED = 4,
            STATE_VERIFY_SUCCESS = 5,
            STATE_SIGNIN_FAILED = 6,
            STATE_SIGNIN_SUCCESS = 7;

    private FirebaseAuth firebaseAuth;
    private CountryCodePicker ccPicker;
    private EditText etPhoneNumber, etVerificationCode;
    private Button btStart, btVerify, btResend, btSignOut;
    private ProgressBar spinner;
    private boolean verificationInProgress = false, debug = false;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    private String verificationId;
    private PhoneAuthProvider.ForceResendingToken resendingToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Res.getTheme(this, DaysPagerAdapter.getSelectedDayOfWeek()));
        // Remove title bar
        setTitle(null);
        Objects.requireNonNull(getSupportActionBar()).hide();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_auth);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        RelativeLayout rlPhoneLayout = findViewById(R.id.authPhoneLayout);
        rlPhoneLayout.setBackgroundColor(ContextCompat.getColor(this, DaysPagerAdapter.getColor(DaysPagerAdapter.getSelectedDayOfWeek())));
        TextView tvTitle = findViewById(R.id.authPhoneTitle);
        tvTitle.setTextColor(ContextCompat.getColor(this, DaysPagerAdapter.getColor(DaysPagerAdapter.getSelectedDayOfWeek())));

        ccPicker = findViewById(R.id.ccp);
        Locale locale = getResources().getConfiguration().locale;
        ccPicker.setCountryForNameCode(locale.getCountry());
        // Views
        etPhoneNumber = findViewById(R.id.fieldPhoneNumber);
        etVerificationCode = findViewById(R.id.fieldVerificationCode);
        // Buttons
        btStart = findViewById(R.id.buttonStartVerification);
        btVerify = findViewById(R.id.buttonVerifyPhone);
        btResend = findViewById(R.id.buttonResend);
        btSignOut = findViewById(R.id.buttonSignOut);
        // Spinner
        spinner = findViewById(R.id.auth_progressbar);

        // Click listeners
        btStart.setOnClickListener(this);
        btVerify.setOnClickListener(this);
        btResend.setOnClickListener(this);
        btSignOut.setOnClickListener(this);

        // Initialize Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();

        // Initialize phone auth callbacks
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                verificationInProgress = false;

                // Update the UI and attempt sign in with the phone credential
                updateUI(STATE_VERIFY_SUCCESS, null, credential);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                verificationInProgress = false;

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    etPhoneNumber.setError("Invalid phone number.");
                    updateUI(STATE_INVALID_PHONE_NUMBER);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                    updateUI(STATE_VERIFY_FAILED);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), String.valueOf(e.getMessage()),
                            Snackbar.LENGTH_SHORT).show();
                    updateUI(STATE_VERIFY_FAILED);
                }
            }

            @Override
            public void onCodeSent(@NonNull String verificationId,
                                   @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.

                // Save verification ID and resending token so we can use them later
                PhoneAuthActivity.this.verificationId = verificationId;
                resendingToken = token;

                // Update UI
                updateUI(STATE_PHONE_NUMBER_SENT);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        signOut(); // always start verification from a signed-out state

        updateUI(firebaseAuth.getCurrentUser());

        if (verificationInProgress && validatePhoneNumber()) {
            startPhoneNumberVerification();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    private String getFullPhoneNumber() {
        return ccPicker.getSelectedCountryCodeWithPlus() + etPhoneNumber.getText().toString();
    }

    private void startPhoneNumberVerification() {
        // Start sign in/sign up/link flow
        String phoneNumber = getFullPhoneNumber();
        if (phoneNumber.equals(DEBUG_PHONE_NUMBER) && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // in a debuggable build the debug number skips the SMS verification
            debug = true;
            verificationInProgress = true;
            updateUI(STATE_PHONE_NUMBER_SENT);
        } else {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    callbacks);         // OnVerificationStateChangedCallbacks
            verificationInProgress = true;
        }
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        if (!debug) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithPhoneAuthCredential(credential);

        } else {
            exit();
        }
    }

    private void resendVerificationCode(PhoneAuthProvider.ForceResendingToken token) {
        String phoneNumber = getFullPhoneNumber();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                callbacks,          // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = task.getResult().getUser();
                            updateUI(STATE_SIGNIN_SUCCESS, user, null);
                        } else {
                            // Sign in failed, display a message and update the UI
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                etVerificationCode.setError(getString(R.string.error_invalid_code));
                            }
                            // Update UI
                            updateUI(STATE_SIGNIN_FAILED);
                        }
                    }
                });
    }

    private void signOut() {
        firebaseAuth.signOut();
        updateUI(STATE_INITIALIZED);
    }

    private void updateUI(int uiState) {

        updateUI(uiState, firebaseAuth.getCurrentUser(), null);

    }

    private void updateUI(FirebaseUser user) {

        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user, null);
        } else {
            updateUI(STATE_INITIALIZED);
        }
    }

    private void updateUI(int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                // Initialized state, show only the phone number field and start button
                showViews(btStart, etPhoneNumber);
                hideViews(btVerify, btResend, btSignOut, etVerificationCode, spinner);
                break;
            case STATE_VERIFY_FAILED:
                // Verification has failed, show all options
                showViews(btStart, btVerify, btResend, etPhoneNumber, etVerificationCode);
                break;
            case STATE_VERIFY_SUCCESS:
                // Verification has succeeded, proceed to firebase sign in
                hideViews(btStart, btVerify, btResend, etPhoneNumber, etVerificationCode);
                // Set the verification text based on the credential
                if (cred != null) {
                    if (cred.getSmsCode() != null) {
                        etVerificationCode.setText(cred.getSmsCode());
                    } else {
                        etVerificationCode.setText(R.string.instant_validation);
                    }
                }

                break;
            case STATE_SIGNIN_FAILED:
                // Sign in failed, offer to resend the code
                showViews(btResend);
                hideViews(spinner);
                break;
            case STATE_PHONE_NUMBER_SENT:
                // Code sent state, show the verification field and lock the phone number
                showViews(btVerify, etPhoneNumber, etVerificationCode, spinner);
                hideViews(btStart, btResend);
                disableViews(ccPicker, etPhoneNumber);
                break;
        }

        if (user != null) {
            exit();
        }
    }

    private void exit() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("debug", debug);
        returnIntent.putExtra("userCountryCode", ccPicker.getSelectedCountryCode());
        returnIntent.putExtra("userPhoneNumber", etPhoneNumber.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private boolean validatePhoneNumber() {
        String phoneNumber = etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            etPhoneNumber.setError(getString(R.string.error_invalid_phone_num));
            return false;
        }

        return true;
    }

    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    private void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonStartVerification:
                if (!validatePhoneNumber()) {
                    return;
                }
                startPhoneNumberVerification();
                break;
            case R.id.buttonVerifyPhone:
                String code = etVerificationCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    etVerificationCode.setError(getString(R.string.error_invalid_code));
                    return;
                }
                verifyPhoneNumberWithCode(verificationId, code);
                break;
            case R.id.buttonResend:
                resendVerificationCode(resendingToken);
                break;
            case R.id.buttonSignOut:
                signOut();
                break;
        }
    }
}
