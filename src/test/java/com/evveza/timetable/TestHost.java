package com.evveza.timetable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evveza.timetable.content.DBClient;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.content.SwipeCallback;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.prefs.PrefCommon;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part in the tests: runs the main looper while the app's background work (AsyncTask,
 * Room, Volley) finishes, delivers what FCM would deliver, and reads the backend replacement; and the
 * steps more than one test class takes: the user's taps and sign-in, rows stored as the app stores them,
 * and look-ups in the app's database.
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

    /**
     * Runs the main looper until it and the AsyncTask threads (database tasks) have had nothing to
     * do for a quarter of a second, or for ten seconds at most.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 12 && System.currentTimeMillis() < end; sleep()) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
        }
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

    /** A plain request to the backend replacement (GET /backend/devices, ...). */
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

    /** Waits for what one of the app's asynchronous tasks hands its callback (a lookup's result, a save's end). */
    public static <T> T await(Consumer<Consumer<T>> task) {
        AtomicReference<T> result = new AtomicReference<>();
        task.accept(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Runs the work off the main thread, which Room refuses, and returns its result. */
    public static <T> T db(Callable<T> work) {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            thread.shutdown();
        }
    }

    /** The first row of a query on the app's database as "a|b|c", null when there is none. */
    public static String query(String sql) {
        try (Cursor c = DBClient.getInstance().getAppDB().getOpenHelper().getReadableDatabase().query(sql)) {
            if (!c.moveToFirst()) return null;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
            return row.toString();
        }
    }

    /** A subject of week 1 or another, 45 minutes from the hour, stored as SubjectActivity stores it. */
    public static Subject storeSubject(int dayOfWeek, int week, int hour, SubjectTemplate template) {
        Subject subject = new Subject();
        subject.setDayOfWeek(dayOfWeek);
        subject.setWeekCycleNum(week);
        subject.setStartHour(hour);
        subject.setDuration(45);
        subject.setEndHour(hour);
        subject.setEndMinute(45);
        subject.setShowOrderNumber(true);
        subject.setSubjectTemplate(template);
        TestHost.<Boolean>await(done -> subject.save(() -> done.accept(true)));
        return subject;
    }

    /** A note stored as NoteActivity stores it; template 0 and no subject make a daily note. */
    public static void storeNote(Calendar date, int templateId, String subjectUUId, String text) {
        Note note = new Note();
        note.generateUUId();
        note.setNoteDate(date.getTime());
        note.setSubjectTemplateId(templateId);
        note.setSubjectUUId(subjectUUId);
        note.setNote(text);
        TestHost.<Boolean>await(done -> note.save(() -> done.accept(true)));
    }

    /** The user is signed in on this device with this FCM token, as PhoneAuthActivity leaves it. */
    public static void signIn(String token) {
        PrefCommon prefs = PrefCommon.getInstance();
        prefs.setString(PrefCommon.PREF_KEY_FCM_TOKEN, token);
        prefs.setString(PrefCommon.PREF_KEY_USER_COUNTRY_CODE, "47");
        prefs.setString(PrefCommon.PREF_KEY_USER_PHONE_NUMBER, "41234567");
    }

    /** The user signs in from "Sharing groups" with the code the SMS brings; the groups screen opens. */
    public static GroupInfoActivity signInToGroups(MainActivity main, String number) {
        shadowOf(main).clickMenuItem(R.id.action_sharing_groups);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, request.intent).setup().get();
        ((EditText) auth.findViewById(R.id.fieldPhoneNumber)).setText(number);
        auth.findViewById(R.id.buttonStartVerification).performClick();
        settle();
        ((EditText) auth.findViewById(R.id.fieldVerificationCode)).setText(PhoneAuthProvider.getLastSentCode());
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        settle();
        shadowOf(main).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        settle();
        return open(main, GroupInfoActivity.class);
    }

    /** The user fills the own group's form (the groups screen's second row) and saves it. */
    public static void fillGroupForm(RecyclerView groups, String groupName, String adminName) {
        settle();
        View form = row(groups, 1);
        ((EditText) form.findViewById(R.id.etGroupName)).setText(groupName);
        ((EditText) form.findViewById(R.id.etAdminName)).setText(adminName);
        tap(form, "Save");
    }

    /** A group the user belongs to and takes part in, as an accepted join request leaves it. */
    public static void activeGroup(String adminToken) {
        GroupInfo group = new GroupInfo();
        group.setAdminFCMToken(adminToken);
        group.setAdminName("Mr Dahl");
        group.setGroupName("Class 7b");
        group.setGroupStatus(GroupInfo.STATUS_ACTIVE);
        group.save();
        settle();
    }

    /** A member of the user's own group with a token, in the given status. */
    public static void addMember(String token, int status) {
        GroupMember member = new GroupMember();
        member.setFCMToken(token);
        member.setContactPhoneNumber("4790000000");
        member.setMemberStatus(status);
        member.addNew();
        settle();
    }

    /** An admin's join request as FCM delivers it (the admin's number is +49 301234). */
    public static Map<String, String> joinRequest(String adminToken, String groupName, String adminName) {
        Map<String, String> data = new HashMap<>();
        data.put(FCMHandler.COMMAND_KEY, FCMHandler.CMD_SEND_REQ_JOIN_TO_GROUP);
        data.put("mKeySenderFCMToken", adminToken);
        data.put("mKeyAdminCountryCode", "49");
        data.put("mKeyAdminPhoneNumber", "301234");
        data.put("mKeyGroupName", groupName);
        data.put("mKeyAdminName", adminName);
        return data;
    }

    /** The one message of the list. */
    public static <T> T only(List<T> messages) {
        if (messages.size() != 1) throw new AssertionError("expected one, got " + messages);
        return messages.get(0);
    }

    /**
     * The activity the given one started last, built and set up; the intent reaches it as a copy,
     * as across Binder.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("started " + intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The list of the day page at the index of the main screen's pager, null before it is built. */
    public static RecyclerView dayPage(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        DayFragment page = ((DaysPagerAdapter) pager.getAdapter()).getFragmentList()[index];
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.day_recyclerview);
    }

    /** The row at the adapter position, laid out as on a phone's screen. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }

    /** The text of the view with the id under root, null when there is none. */
    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    /** The first view under root that holds exactly this text, null when there is none. */
    public static View find(View root, String text) {
        return find(root, text, false);
    }

    private static View find(View root, String text, boolean onScreen) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (!onScreen || root.isShown())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user taps what shows this text on screen under root. */
    public static void tap(View root, String text) {
        View view = find(root, text, true);
        if (view == null || !view.performClick()) throw new AssertionError("nothing to tap shows " + text);
        settle();
    }

    /** The user answers the latest dialog with its positive button. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The user swipes the row away (what ItemTouchHelper reports to the adapter) and confirms. */
    public static void swipe(RecyclerView rv, int position) {
        SwipeCallback.SwipeCallbackListener rows = (SwipeCallback.SwipeCallbackListener) rv.getAdapter();
        if (!rows.isSwipeAllowed(position)) throw new AssertionError("row " + position + " cannot be swiped");
        rows.itemSwiped(position);
        settle();
        confirm();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
