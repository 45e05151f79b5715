/*
 * Drives the settings screen, opened from the main screen's menu, and checks what it changes in
 * the preferences, the database and the messages sent to the backend replacement. The first test
 * moves the duration and break seek bars with D-pad key presses and checks the values stored after
 * the screen is destroyed. It then checks that a new subject picks up those values, and deletes
 * the timetable. The second test changes the phone number and checks that the group row is gone,
 * that the admin got one leave message and that the main screen is asked to start phone sign-in
 * again. Helpers open settings with its preference list laid out, tap a row by its title and
 * confirm the dialog, and collect seek bars depth first.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.DBClient;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Job 9: default duration and break (used by job 3), delete the timetable, change the phone number. */
@RunWith(AppProcessRunner.class)
public class SettingsTest {

    @Test
    public void defaultsFeedNewSubjectsAndTheTimetableIsDeleted() {
        // A Monday subject of week 1 with template 0 and an end hour of 9 becomes the day's last
        // row, which is where the new subject's 9:15 start is counted from later.
        Subject monday = new Subject();
        monday.setDayOfWeek(Calendar.MONDAY);
        monday.setWeekCycleNum(1);
        monday.setSubjectTemplateId(0);
        monday.setStartHour(8);
        monday.setEndHour(9);
        // The note is there only so that deleting the timetable can be shown to remove notes as
        // well.
        Note note = new Note();
        note.setNote("old");
        note.setNoteDate(Calendar.getInstance().getTime());
        // Both inserts run on one background thread through TestHost.db, because Room refuses the
        // main thread; the returned insert result is not used.
        TestHost.db(() -> {
            DBClient.getInstance().getAppDB().subjectDAO().insert(monday);
            return DBClient.getInstance().getAppDB().noteDAO().insert(note);
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        // duration 45 -> 60 min, break 5 -> 15 min (keys on the seek bars), stored when leaving
        ActivityController<SettingsActivity> settings = settings(main.get());
        List<SeekBar> bars = seekBars(settings.get().getWindow().getDecorView(), new ArrayList<>());
        // Three right presses take the duration from 45 to 60 min, and the two below take the
        // break from 5 to 15 min.
        for (int i = 0; i < 3; i++) press(bars.get(0));
        for (int i = 0; i < 2; i++) press(bars.get(1));
        // The labels change while the screen is still open, so these checks need no pause or stop
        // first.
        assertNotNull(TestHost.find(settings.get().getWindow().getDecorView(), "Default subject duration: 60 min"));
        assertNotNull(TestHost.find(settings.get().getWindow().getDecorView(), "Default break: 15 min"));
        settings.pause().stop().destroy();
        assertEquals(60, PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DURATION));
        assertEquals(15, PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DEFAULT_BREAK));

        // job 3: a new Monday subject starts at 9:00 + 15 min and lasts 60 min
        main.pause().stop().restart().start().resume();
        TestHost.settle();
        // The returned row is not used, but the call lays out Monday's list and throws if the
        // stored subject is missing at position 0.
        TestHost.row(TestHost.dayPage(main.get(), 0), 0);
        main.get().findViewById(R.id.fab).performClick();
        SubjectActivity subject = TestHost.open(main.get(), SubjectActivity.class);
        TimePicker time = subject.findViewById(R.id.tpSubjectTimePicker);
        // The stored subject ends at 9:00, and the new 15 min break gives the 9:15 start.
        assertEquals(9, (int) time.getHour());
        assertEquals(15, (int) time.getMinute());
        // The duration bar reflects the new 60 min default as progress 12.
        assertEquals(12, ((SeekBar) subject.findViewById(R.id.sbDuration)).getProgress());

        // delete the timetable: subjects and notes gone, edit mode back on
        PrefCommon.getInstance().setEditMode(false);
        settings = settings(main.get());
        // No phone number is stored in this test, so the row is absent; the second test stores one
        // and can tap it.
        assertNull(TestHost.find(settings.get().getWindow().getDecorView(), "Change phone number"));
        tapAndConfirm(settings.get(), "Delete the timetable");
        SettingsActivity done = settings.get();
        // The settings screen finishing marks the end of the delete, after which the tables are
        // read.
        TestHost.waitFor(done::isFinishing);
        // TestHost.query returns null when the table has no rows, so these checks mean the tables
        // are empty.
        assertNull(TestHost.query("SELECT id FROM subject_table"));
        assertNull(TestHost.query("SELECT id FROM Note"));
        assertTrue(PrefCommon.getInstance().isEditMode());
    }

    @Test
    public void changingThePhoneNumberLeavesTheGroupsFirst() {
        // FCMHandler receives the device's own token, just as FCM hands it over.
        TestHost.newToken("t2-settings-own");
        // A stored country code and number make the "Change phone number" row available; the later
        // isUserSigned check shows they count as a sign-in that the change undoes.
        PrefCommon.getInstance().setString(PrefCommon.PREF_KEY_USER_COUNTRY_CODE, "+386");
        PrefCommon.getInstance().setString(PrefCommon.PREF_KEY_USER_PHONE_NUMBER, "41000000");
        // A group with an admin token is saved, so leaving it has someone to notify; settle lets
        // the save finish.
        GroupInfo group = new GroupInfo();
        group.setAdminFCMToken("t2-settings-admin");
        group.setGroupName("Class 3b");
        group.save();
        TestHost.settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();

        ActivityController<SettingsActivity> settings = settings(main);
        tapAndConfirm(settings.get(), "Change phone number");
        // The test polls because the group row is removed in the background after the confirm.
        TestHost.waitFor(() -> TestHost.query("SELECT id FROM GroupInfo") == null);

        // The backend replacement records every FCM message by token, and exactly one must have
        // gone to the admin.
        List<Map<String, String>> toAdmin = TestHost.messagesTo("t2-settings-admin");
        assertEquals(1, toAdmin.size());
        assertEquals(FCMHandler.CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP, toAdmin.get(0).get(FCMHandler.COMMAND_KEY));
        assertFalse(PrefCommon.getInstance().isUserSigned());
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra is compared as the string "true", so it has to have been put as a String and
        // not as a boolean.
        assertEquals("true", next.getStringExtra("keyStartPhoneAuth"));
    }

    /**
     * Taps the settings menu item and builds SettingsActivity from the intent it started. It then
     * measures and lays out the preference RecyclerView at 480 by 1600, so that its rows exist as
     * child views that find and tapAndConfirm can reach.
     */
    private static ActivityController<SettingsActivity> settings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TestHost.settle();
        RecyclerView list = settings.get().findViewById(androidx.preference.R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return settings;
    }

    /**
     * Finds the title's text view and walks up to the RecyclerView's direct child, which is the
     * whole preference row that takes the click. A missing title makes row null and fails with an
     * exception.
     */
    private static void tapAndConfirm(SettingsActivity settings, String title) {
        View row = TestHost.find(settings.getWindow().getDecorView(), title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        TestHost.settle();
        TestHost.confirm();
    }

    /**
     * A down and an up event make one key press; settle lets the listeners update the label before
     * the next press.
     */
    private static void press(SeekBar bar) {
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestHost.settle();
    }

    /**
     * Walks the tree depth first and appends to the same list it returns, so bars come in layout
     * order: index 0 is the duration and 1 the break.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) found.add((SeekBar) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) seekBars(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
