package com.evveza.timetable;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evveza.timetable.fcm.FCMHandler;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: runs the main looper while the app's background work (AsyncTask,
 * Room, Volley) finishes, delivers what FCM would deliver, and reads the backend replacement.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            sleep();
        }
    }

    /** Runs the main looper for half a second, long enough for queued database tasks to finish. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FCM hands this device a new token. */
    public static void newToken(String token) {
        Robolectric.setupService(FCMHandler.class).onNewToken(token);
        settle();
    }

    /** FCM delivers a data message to this device. */
    public static void deliver(Map<String, String> data) {
        Robolectric.setupService(FCMHandler.class)
                .onMessageReceived(new RemoteMessage.Builder("device@fcm").setData(data).build());
        settle();
    }

    /** Takes what was sent to the token over the FCM replacement, oldest first. */
    public static List<Map<String, String>> messagesTo(String token) {
        try {
            JSONArray array = new JSONArray(backend("GET", "/fcm/messages?token=" + token));
            List<Map<String, String>> messages = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, object.getString(key));
                }
                messages.add(data);
            }
            return messages;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A plain request to the backend replacement (GET /backend/devices, POST /reset, ...). */
    public static String backend(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("timetable.server") + path).openConnection();
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new byte[0]);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
