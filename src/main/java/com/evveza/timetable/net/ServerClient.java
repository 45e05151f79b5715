/*
 * Static client for the app's backend and for sending FCM messages, built on one Volley request
 * queue that initServerClient must create before any request is queued. Backend calls POST one
 * form field, c, holding '&'-joined key=value pairs that are Blowfish-encrypted and
 * Base64-encoded. Replies are decrypted the same way, and the plain text OK marks success.
 * Successful uploads are remembered in preference flags, FCMTokenOnServer and
 * userPhoneDataOnServer, so each upload is retried on later calls only while its flag is false.
 * Lookups of other members' tokens need this device's token registered first. Every result reaches
 * callers asynchronously through listener callbacks.
 */
package com.evveza.timetable.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.util.Base64Utils;
import com.evveza.timetable.Res;
import com.evveza.timetable.Timetable;
import com.evveza.timetable.prefs.PrefCommon;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ServerClient {

    /**
     * Gets true when the FCM endpoint answered with a JSON response, and false on any Volley
     * error.
     */
    public interface SendFCMMessageListener {
        void finished(boolean done);
    }

    private static final String TAG = "sharesys";
    private static final boolean DEBUG = false;
    private static final String KEY = "YOUR_BLOWFISH_KEY";
    /**
     * Built once and shared by encrypt and decrypt; the key bytes come from the platform default
     * charset.
     */
    private static final SecretKeySpec SKEYSPEC = new SecretKeySpec(KEY.getBytes(), "Blowfish");
    // -Dtimetable.server=http://127.0.0.1:PORT points both addresses at stubs/backend/BackendServer.java
    private static final String SERVER = System.getProperty("timetable.server");
    private static final String URL = SERVER != null ? SERVER + "/timetable" : "http://www.app-backend.example/timetable";
    /**
     * Sent inside the encrypted payload as getFCMToken=K to select the token lookup.
     */
    private static final String CMD_GET_FCM_TOKEN = "getFCMToken";
    private static final String OLD_TOKEN = "oldToken";
    private static final String FCM_API_URL = SERVER != null ? SERVER + "/fcm/send" : "https://fcm.googleapis.com/fcm/send";
    private static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * Null until initServerClient runs; every request method adds to this queue.
     */
    private static RequestQueue requestQueue;

    public static void initServerClient() {
        // Uses the application object as context so the queue is not tied to an activity, and
        // attempts the token upload at once.
        requestQueue = Volley.newRequestQueue(Timetable.getInstance());
        sendFCMToken();
    }

    /**
     * Counts both connected and connecting as available, and no active network as offline;
     * requireNonNull throws if the connectivity service is missing.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)Objects.requireNonNull(Timetable.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Calls the callback once per call with one of three results. It passes (number, token) when
     * the server sent a decodable token and (number, null) for an empty reply. It passes (null,
     * null) when offline, when this device's token is not registered, on a request error or on an
     * undecodable reply.
     */
    public static void getMemberFCMToken(final String memberPhoneNumber, final MemberFCMTokenResponse memberFCMTokenResponse) {
        if (isNetworkAvailable()) {
            if (!isFCMTokenOnServer()){
                // sendFCMToken only queues an asynchronous upload, so the check right after it
                // still sees the old flag unless it was set meanwhile; the lookup then reports
                // (null, null) and succeeds on a later call.
                sendFCMToken();
            }
            if (isFCMTokenOnServer()) {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String encryptedResponse) {
                        // An empty body means the server has no token for that number.
                        if (encryptedResponse != null && encryptedResponse.length() > 0) {
                            final String decrypt = decrypt(encryptedResponse);
                            // an undecodable answer is a communication error, not a token
                            memberFCMTokenResponse.response(decrypt != null ? memberPhoneNumber : null, decrypt);
                        } else {
                            memberFCMTokenResponse.response(memberPhoneNumber, null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        memberFCMTokenResponse.response(null, null);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Before encryption the payload reads, for example,
                        // getFCMToken=K&userPhoneNumber=12345.
                        params.put("c", buildParams(CMD_GET_FCM_TOKEN+"=K", "userPhoneNumber=" + memberPhoneNumber));
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
            } else {
                memberFCMTokenResponse.response(null, null);
            }
        } else {
            memberFCMTokenResponse.response(null, null);
        }
    }

    /**
     * Does nothing when offline, already registered or with no stored token. The flag is set only
     * when the decrypted reply equals OK, so any failed attempt is retried on the next call.
     */
    public static void sendFCMToken() {
        if (isNetworkAvailable()) {
            PrefCommon prefs = PrefCommon.getInstance();
            if (!isFCMTokenOnServer()) {
                final String fcmToken = prefs.getString("FCMToken");
                if (fcmToken != null) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String encryptedResponse) {
                            final String decrypt = decrypt(encryptedResponse);
                            // Comparing from the literal side lets a null result from decrypt
                            // simply count as failure.
                            if ("OK".equals(decrypt)) {
                                setFCMTokenOnServer();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            parseVolleyError(error);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            Locale locale = Locale.getDefault();
                            // Sends the token with the device's locale and name, for example
                            // FCMToken=abc&localeLanguageCode=en&localeCountryCode=US&deviceName=....
                            params.put("c", buildParams("FCMToken=" + fcmToken,
                                    "localeLanguageCode=" + locale.getLanguage(),
                                    "localeCountryCode=" + locale.getCountry(),
                                    "deviceName=" + Res.getDeviceName()
                            ));
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                }
            }
        }
    }

    /**
     * Reports a refreshed token together with the previous one. Any non-OK reply, request error or
     * missing network clears the registration flag, so the next sendFCMToken call uploads whatever
     * is stored under FCMToken.
     */
    public static void tokenChanged(final String oldToken, final String newToken) {
        if (isNetworkAvailable()) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String encryptedResponse) {
                    final String decrypt = decrypt(encryptedResponse);
                    if (!"OK".equals(decrypt)) {
                        setFCMTokenIsNotOnServer();
                    } else {
                        setFCMTokenOnServer();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setFCMTokenIsNotOnServer();
                    parseVolleyError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("c", buildParams(OLD_TOKEN + "=" + oldToken, "FCMToken=" + newToken));
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            setFCMTokenIsNotOnServer();
        }
    }

    private static void setFCMTokenIsNotOnServer() {
        PrefCommon.getInstance().setBoolean("FCMTokenOnServer", false);
    }

    /**
     * Uploads the stored country code and phone number once, keyed by this device's FCM token;
     * nothing is sent without a token.
     */
    public static void sendUserPhoneNumberData() {
        if (isNetworkAvailable()) {
            PrefCommon prefs = PrefCommon.getInstance();
            if (!isUserPhoneDataOnServer()) {
                final String fcmToken = prefs.getString("FCMToken");
                final String userCountryCode = PrefCommon.getInstance().getString("userCountryCode");
                final String userPhoneNumber = PrefCommon.getInstance().getString("userPhoneNumber");
                if (fcmToken != null) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String encryptedResponse) {
                            final String decrypt = decrypt(encryptedResponse);
                            if ("OK".equals(decrypt)) {
                                setUserPhoneDataOnServer();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            parseVolleyError(error);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // Missing values are sent as the literal text null rather than
                            // omitted, so the server always receives all three keys.
                            params.put("c", buildParams(
                                "userCountryCode=" + (userCountryCode == null ? "null" : userCountryCode),
                                "userPhoneNumber=" + (userPhoneNumber == null ? "null" : userPhoneNumber),
                                    "FCMToken=" + fcmToken
                            ));
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                }
            }
        }
    }

    /**
     * Posts the JSON payload directly to the FCM endpoint with a key Authorization header. Unless
     * the user is signed in it returns without sending and without calling the listener, and
     * listener may be null.
     */
    public static void sendFCMMessage(JSONObject payload, final SendFCMMessageListener listener) {
        if (!PrefCommon.getInstance().isUserSigned()) {
            return;
        }
        JsonObjectRequest postRequest = new JsonObjectRequest(FCM_API_URL, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.finished(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.finished(false);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "key=YOUR_FCM_SERVER_KEY");
                headers.put("Content-Type", JSON_CONTENT_TYPE);
                return headers;
            }
        };
        requestQueue.add(postRequest);
    }

    private static boolean isUserPhoneDataOnServer() {
        return PrefCommon.getInstance().getBoolean("userPhoneDataOnServer");
    }

    private static void setUserPhoneDataOnServer() {
        PrefCommon.getInstance().setBoolean("userPhoneDataOnServer", true);
    }

    private static boolean isFCMTokenOnServer() {
        return PrefCommon.getInstance().getBoolean("FCMTokenOnServer");
    }

    private static void setFCMTokenOnServer() {
        PrefCommon.getInstance().setBoolean("FCMTokenOnServer", true);
    }

    // Joins the parameters with '&' and encrypts the result
    private static String buildParams(String ...params) {
        // For example, (a=1, b=2) becomes a=1&b=2 before encryption; an encryption failure is
        // logged and returns null in place of the payload.
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (String item: params) {
            if (first) {
                joined.append(item);
                first = false;
            } else {
                joined.append("&").append(item);
            }
        }
        try {
            return encrypt(joined.toString());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Logs the server's error body; when the error carries no network response the resulting
     * exception is caught and its stack trace logged instead.
     */
    private static void parseVolleyError(VolleyError error) {
        try {
            Log.e(TAG, new String(error.networkResponse.data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Requesting the cipher by algorithm name alone takes the provider's default mode and padding,
     * which decrypt relies on matching; text bytes use the platform default charset.
     */
    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, SKEYSPEC);
        return Base64Utils.encode(cipher.doFinal(text.getBytes()));
    }

    /**
     * Any Base64 or decryption failure returns null, which callers treat as not OK or as a
     * communication error.
     */
    private static String decrypt(String encryptedText) {
        try {
            byte[] encryptedBytes = Base64Utils.decode(encryptedText);
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, SKEYSPEC);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes);
        } catch (Exception e) {
            // undecodable response
        }
        return null;
    }

    /**
     * A null phone number means no usable answer, and a non-null number with a null token means
     * the server answered without a token.
     */
    public interface MemberFCMTokenResponse {
        void response(String contactPhoneNumber, String memberFCMToken);
    }
}
