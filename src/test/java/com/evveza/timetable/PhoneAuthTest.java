/*
 * Tests phone sign-in, started from the main screen's sharing-groups menu, through the
 * verification activity; the PhoneAuthProvider used here exposes the last code it sent. The first
 * test has an empty number, an empty code and a wrong code refused. It then signs in with the sent
 * code and hands the activity result back to the main screen. It checks the stored number and
 * country code, the backend's record for the token registered at the start, and that the groups
 * screen opens next. The second test checks that a one-digit code leaves the screen open for one
 * set country and number.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: sign in by phone from the "Sharing groups" menu; the number reaches the backend. */
@RunWith(AppProcessRunner.class)
public class PhoneAuthTest {

    @Test
    public void signsInWithTheSentCodeAndRefusesEmptyOrWrongInput() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backend record read at the end is found by this token.
        TestHost.newToken("t3-auth-token");
        // The run starts signed out, so the isUserSigned check later shows that sign-in happened.
        assertFalse(PrefCommon.getInstance().isUserSigned());

        shadowOf(main).clickMenuItem(R.id.action_sharing_groups);
        // Robolectric only records the started activity, so the verification screen is built here
        // from the captured intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhoneAuthActivity.class.getName(), request.intent.getComponent().getClassName());
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, request.intent).setup().get();
        EditText number = auth.findViewById(R.id.fieldPhoneNumber);
        EditText code = auth.findViewById(R.id.fieldVerificationCode);

        // an empty number is refused
        auth.findViewById(R.id.buttonStartVerification).performClick();
        assertNotNull(number.getError());
        // The code field stays hidden until a code has been sent.
        assertEquals(View.GONE, code.getVisibility());

        number.setText("5550103001");
        auth.findViewById(R.id.buttonStartVerification).performClick();
        TestHost.settle();
        assertEquals(View.VISIBLE, code.getVisibility());
        String sms = PhoneAuthProvider.getLastSentCode();

        // an empty code and a wrong code are refused
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        assertNotNull(code.getError());
        // Clearing the error means the next non-null check is about the wrong code alone.
        code.setError(null);
        // Chooses a code that can never equal the one sent, whatever that is.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        TestHost.settle();
        assertNotNull(code.getError());
        assertFalse(auth.isFinishing());

        code.setText(sms);
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        TestHost.settle();
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        Intent result = shadowOf(auth).getResultIntent();
        // Robolectric does not carry results between activities, so the result is passed to the
        // main screen by hand before the checks below.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);

        PrefCommon prefs = PrefCommon.getInstance();
        assertTrue(prefs.isUserSigned());
        assertEquals("5550103001", prefs.getString(PrefCommon.PREF_KEY_USER_PHONE_NUMBER));
        // the picker starts at the country of the locale (Robolectric's en_US)
        assertEquals("1", prefs.getString(PrefCommon.PREF_KEY_USER_COUNTRY_CODE));
        // The backend is updated later than the local prefs, so this polls the device record until
        // the number shows up.
        TestHost.waitFor(() -> "5550103001".equals(device("t3-auth-token").optString("userPhoneNumber")));
        assertEquals("1", device("t3-auth-token").optString("userCountryCode"));
        // signed in from "Sharing groups", the groups screen opens next
        assertEquals(GroupInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDebugNumberNeedsItsCodeInThisBuild() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sharing_groups);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, request).setup().get();
        CountryCodePicker country = auth.findViewById(R.id.ccp);
        // With this country code and number entered, a one-digit code must still leave the
        // activity open.
        country.setCountryForPhoneCode(47);
        ((EditText) auth.findViewById(R.id.fieldPhoneNumber)).setText("147");
        auth.findViewById(R.id.buttonStartVerification).performClick();
        TestHost.settle();
        ((EditText) auth.findViewById(R.id.fieldVerificationCode)).setText("1"); // SMS codes have six digits
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        TestHost.settle();
        assertFalse(auth.isFinishing());
    }

    /** The backend replacement's record of the device with this token. */
    private static JSONObject device(String token) {
        try {
            // If no device has the token, an empty object is returned, so optString gives empty
            // text and waitFor keeps polling; a parse error fails the test as an AssertionError.
            JSONArray devices = new JSONArray(TestHost.backend("GET", "/backend/devices"));
            for (int i = 0; i < devices.length(); i++) {
                if (token.equals(devices.getJSONObject(i).optString("FCMToken"))) return devices.getJSONObject(i);
            }
            return new JSONObject();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
