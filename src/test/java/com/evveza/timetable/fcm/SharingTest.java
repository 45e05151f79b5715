/*
 * Checks that sharing the timetable and notes reaches only the own group's active members over
 * FCM. Each test signs in a unique user, seeds members and content through TestHost, drives
 * MainActivity or NoteActivity with Robolectric, then waits for a snackbar text or for the
 * activity to finish. It then reads what the backend queued for each member token. Reading a
 * token's messages drains its queue, so a later read sees only newer sends.
 */
package com.evveza.timetable.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.evveza.timetable.MainActivity;
import com.evveza.timetable.NoteActivity;
import com.evveza.timetable.R;
import com.evveza.timetable.TestHost;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 14 and 15: sharing the timetable and notes with the own group's active members over FCM. */
@RunWith(AppProcessRunner.class)
public class SharingTest {

    /**
     * The nanoTime suffix gives each test instance its own user and member tokens, so messages
     * queued for one test never show up in another test's reads.
     */
    private final String me = "share-me-" + System.nanoTime();

    @Test
    public void timetableGoesToActiveMembersInTwoPartsAndChunksOfSeven() {
        TestHost.signIn(me);
        List<String> active = new ArrayList<>();
        // Eight active members with chunks of seven means each part goes out as one send of seven
        // tokens and one send of one token.
        for (int i = 0; i < 8; i++) {
            active.add("active" + i + "-" + me);
            TestHost.addMember(active.get(i), GroupMember.TYPE_ACTIVE_MEMBER);
        }
        // A member whose request is still pending is not active, so this token must get nothing.
        TestHost.addMember("pending-" + me, GroupMember.TYPE_MEMBER_PENDING_REQUEST);
        SubjectTemplate maths = new SubjectTemplate();
        maths.setId(5);
        maths.setSubjectName("Maths");
        SubjectTemplate.save(List.of(maths), () -> { });
        Subject subject = new Subject();
        subject.setId(900);
        subject.setDayOfWeek(2);
        subject.setWeekCycleNum(1);
        subject.setSubjectTemplateId(5);
        subject.setUUId("subject-" + me);
        Subject.save(List.of(subject), () -> { });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_share_timetable);

        TestHost.waitFor(() -> shows(activity, activity.getString(R.string.snack_timetable_shared)));
        List<String> chunkSizes = new ArrayList<>(); // per token: the size of each send that named it
        for (String token : active) {
            List<Map<String, String>> messages = TestHost.messagesTo(token);
            // Each member gets two parts, templates before subjects; the data values arrive as
            // strings, so the lists are checked by their content.
            assertEquals(2, messages.size());
            assertEquals(FCMHandler.CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES, messages.get(0).get(FCMHandler.COMMAND_KEY));
            assertTrue(messages.get(0).get("mKeySubjectTemplateList").contains("Maths"));
            assertEquals(FCMHandler.CMD_SEND_TIMETABLE_SUBJECTS, messages.get(1).get(FCMHandler.COMMAND_KEY));
            assertTrue(messages.get(1).get("mKeySubjectList").contains("subject-" + me));
            // The backend answers with the size of every send that named this token, as JSON text
            // such as [7,7].
            chunkSizes.add(TestHost.backend("GET", "/fcm/requests?token=" + token));
        }
        // Which token lands in the one-token chunk is not fixed, so the per-token answers are
        // sorted before comparing; as strings, [1,1] sorts before [7,7].
        chunkSizes.sort(null);
        assertEquals(List.of("[1,1]", "[7,7]", "[7,7]", "[7,7]", "[7,7]", "[7,7]", "[7,7]", "[7,7]"), chunkSizes);
        assertTrue(TestHost.messagesTo("pending-" + me).isEmpty());
    }

    @Test
    public void timetableShareWithoutNetworkSaysNetworkError() {
        TestHost.signIn(me);
        TestHost.addMember("offline-" + me, GroupMember.TYPE_ACTIVE_MEMBER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the active network after setup makes the share see no connection, so it shows
        // the network error and sends nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf(activity).clickMenuItem(R.id.action_share_timetable);

        TestHost.waitFor(() -> shows(activity, activity.getString(R.string.snack_network_error)));
        assertTrue(TestHost.messagesTo("offline-" + me).isEmpty());
    }

    @Test
    public void noteIsSharedFromNoteActivityAndDeletedForTheGroup() {
        TestHost.signIn(me);
        String member = "member-" + me;
        TestHost.addMember(member, GroupMember.TYPE_ACTIVE_MEMBER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_edit_mode); // day view
        // Settling lets the day view finish loading before the fab is clicked.
        TestHost.settle();

        main.findViewById(R.id.fab).performClick(); // a daily note
        // Pausing and stopping MainActivity, as happens when NoteActivity covers it, lets the
        // controller restart it later.
        controller.pause().stop();
        NoteActivity noteActivity = TestHost.open(main, NoteActivity.class);
        Switch share = noteActivity.findViewById(R.id.swShare);
        // With an active member in the group, the share switch is shown and already on, so saving
        // shares the note.
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(share.isChecked());
        ((EditText) noteActivity.findViewById(R.id.etNote)).setText("Trip money");
        noteActivity.findViewById(R.id.fabSaveNote).performClick();

        TestHost.waitFor(() -> shows(noteActivity, noteActivity.getString(R.string.snack_note_shared)));
        Map<String, String> shared = TestHost.messagesTo(member).get(0);
        assertEquals(FCMHandler.CMD_SEND_NOTE, shared.get(FCMHandler.COMMAND_KEY));
        assertTrue(shared.get("mKeyNote").contains("Trip money"));

        controller.restart().start().resume(); // back on the day view
        TestHost.settle();
        TestHost.row(TestHost.dayPage(main, 0), 0).performClick(); // the daily note's row
        NoteActivity editNote = TestHost.open(main, NoteActivity.class);
        editNote.findViewById(R.id.ivClose).performClick();
        TestHost.confirm();

        // Index 0 is the delete message because the earlier read drained the shared note.
        Map<String, String> deleted = TestHost.messagesTo(member).get(0);
        assertEquals(FCMHandler.CMD_SEND_DELETE_NOTE, deleted.get(FCMHandler.COMMAND_KEY));
        // The delete names the note by its UUID; finding that UUID quoted inside the shared note's
        // JSON ties both messages to the same note.
        assertTrue(shared.get("mKeyNote").contains("\"" + deleted.get("mKeyNoteUUId") + "\""));
        assertTrue(editNote.isFinishing());
    }

    @Test
    public void noteIsNotOfferedForSharingWithoutActiveMembers() {
        TestHost.signIn(me);
        // A paused member is not active, so the note's share switch stays off.
        TestHost.addMember("paused-" + me, GroupMember.TYPE_PAUSED_MEMBER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_edit_mode);
        TestHost.settle();

        main.findViewById(R.id.fab).performClick();
        NoteActivity noteActivity = TestHost.open(main, NoteActivity.class);
        assertFalse(((Switch) noteActivity.findViewById(R.id.swShare)).isChecked());
        ((EditText) noteActivity.findViewById(R.id.etNote)).setText("Private");
        noteActivity.findViewById(R.id.fabSaveNote).performClick();

        // No snackbar is expected here, so the save is judged done once NoteActivity finishes.
        TestHost.waitFor(noteActivity::isFinishing);
        assertTrue(TestHost.messagesTo("paused-" + me).isEmpty());
    }

    /**
     * True when TestHost.find locates the text anywhere under the activity's decor view, which is
     * where the awaited snackbar texts are searched for.
     */
    private static boolean shows(Activity activity, String text) {
        return TestHost.find(activity.getWindow().getDecorView(), text) != null;
    }
}
