/*
 * Feeds FCM data maps to FCMHandler through TestHost.deliver and checks what each command leaves:
 * group and member rows, notes, week prefs, posted notifications, replies sent and activities
 * started. Every test instance makes its own tokens from nanoTime, and the member and note tokens
 * are built from them, so rows from other tests match nothing here. Notification actions are fired
 * through their PendingIntents, index 1 accepting.
 */
package com.evveza.timetable.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evveza.timetable.MainActivity;
import com.evveza.timetable.R;
import com.evveza.timetable.TestHost;
import com.evveza.timetable.Timetable;
import com.evveza.timetable.content.Converters;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.PrefWeekCycles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 13: the messages FCM delivers to this device, and the branches FCMHandler takes on them. */
@RunWith(AppProcessRunner.class)
public class MessagesTest {

    /**
     * The nanoTime suffix gives each test instance tokens no earlier row can share.
     */
    private final String me = "msg-me-" + System.nanoTime();
    private final String admin = "msg-admin-" + System.nanoTime();

    @Test
    public void joinRequestIsStoredPendingAndAcceptedFromTheNotification() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.signIn(me);

        // A join request stores its group as pending and posts a notification with two actions.
        TestHost.deliver(TestHost.joinRequest(admin, "Class 7b", "Mr Dahl"));

        GroupInfo group = groups().get(0);
        assertEquals("Class 7b", group.getGroupName());
        assertEquals(GroupInfo.STATUS_PENDING_JOIN_REQUEST, group.getGroupStatus());
        Notification notification = notifications().get(0);
        assertEquals(2, notification.actions.length);

        notification.actions[1].actionIntent.send(); // accept
        // The status flips after the PendingIntent runs, so the test waits for it.
        TestHost.waitFor(() -> groups().get(0).getGroupStatus() == GroupInfo.STATUS_ACTIVE);
        // The reply to the admin carries the accepted command and this device's token as sender.
        Map<String, String> answer = TestHost.messagesTo(admin).get(0);
        assertEquals(FCMHandler.CMD_SEND_JOIN_REQ_ACCEPTED, answer.get(FCMHandler.COMMAND_KEY));
        assertEquals(me, answer.get("mKeySenderFCMToken"));
    }

    @Test
    public void answersToJoinRequestsActivateOrDropTheMember() {
        TestHost.signIn(me);
        // Both members wait on a request; the sender token of each answer picks which one it
        // concerns.
        TestHost.addMember("acc-" + me, GroupMember.TYPE_MEMBER_PENDING_REQUEST);
        TestHost.addMember("ref-" + me, GroupMember.TYPE_MEMBER_PENDING_REQUEST);

        TestHost.deliver(command(FCMHandler.CMD_SEND_JOIN_REQ_ACCEPTED, "acc-" + me));
        TestHost.deliver(command(FCMHandler.CMD_SEND_JOIN_REQ_REFUSED, "ref-" + me));

        // The accepted member turns active, while the refused one is gone, since its token no
        // longer appears either.
        assertEquals(List.of("acc-" + me), TestHost.<List<String>>await(c -> GroupMember.getActiveMembers(c::accept)));
        assertEquals(List.of("acc-" + me), TestHost.<List<String>>await(c -> GroupMember.getMembersWithToken(c::accept)));
    }

    @Test
    public void adminRenamesOrRemovesAndMemberLeaves() {
        TestHost.signIn(me);
        TestHost.deliver(TestHost.joinRequest(admin, "Class 7b", "Mr Dahl"));
        TestHost.addMember("left-" + me, GroupMember.TYPE_ACTIVE_MEMBER);

        // The group-changed command carries the new group and admin names.
        Map<String, String> renamed = command(FCMHandler.CMD_SEND_ADMIN_GROUP_CHANGED, admin);
        renamed.put("mKeyGroupName", "Class 8b");
        renamed.put("mKeyAdminName", "Ms Berg");
        TestHost.deliver(renamed);
        assertEquals("Class 8b", groups().get(0).getGroupName());
        assertEquals("Ms Berg", groups().get(0).getAdminName());

        // A removal from the admin deletes the group row.
        TestHost.deliver(command(FCMHandler.CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP, admin));
        assertTrue(groups().isEmpty());

        // A member leaving is found by its token and dropped.
        TestHost.deliver(command(FCMHandler.CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP, "left-" + me));
        assertTrue(TestHost.<List<String>>await(c -> GroupMember.getMembersWithToken(c::accept)).isEmpty());
    }

    @Test
    public void sharedTimetableAcceptedFromTheNotificationReplacesSchoolData() throws Exception {
        TestHost.signIn(me);
        // The admin's group is made active, which lets its shared timetable through.
        TestHost.activeGroup(admin);
        // A school template with id 1 and a personal one with id -1 each get a stored subject, so
        // the test can show that only school data is replaced.
        SubjectTemplate old = new SubjectTemplate();
        old.setId(1);
        old.setSubjectName("Latin");
        SubjectTemplate personal = new SubjectTemplate();
        personal.setId(-1);
        personal.setSubjectName("Piano");
        SubjectTemplate.save(List.of(old, personal), () -> { });
        TestHost.settle();
        TestHost.storeSubject(Calendar.MONDAY, 1, 10, old);
        TestHost.storeSubject(Calendar.MONDAY, 1, 16, personal);

        // A share comes in two parts: templates with the week fields, then subjects. part1 sets
        // two weeks, which later shows as the active week count.
        Map<String, String> part1 = command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES, admin);
        part1.put("mKeyActiveWeekCycleNum", "2");
        part1.put("weekCycleDate", String.valueOf(System.currentTimeMillis()));
        part1.put("weekNumInCycle", "2");
        part1.put("mKeySubjectTemplateList", "[[5,\"Maths\",3]]");
        Map<String, String> part2 = command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECTS, admin);
        part2.put("mKeySubjectList", "[[900,2,1,5,8,0,45,8,45,true,\"subject-uuid\"]]");
        // a part from no group, and an earlier share whose parts came the wrong way round, leave nothing
        TestHost.deliver(command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECTS, "stranger-" + me));
        Map<String, String> early = command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES, admin);
        early.put("mKeySubjectTemplateList", "[[6,\"Art\",4]]");
        // From the admin, subjects arrive before templates, so this earlier share must not be
        // offered.
        TestHost.deliver(command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECTS, admin));
        TestHost.deliver(early);
        assertTrue(notifications().isEmpty());
        TestHost.deliver(part1);
        TestHost.deliver(part2);

        Notification notification = notifications().get(0);
        notification.actions[1].actionIntent.send(); // accept
        // Accepting leaves edit mode; the test waits for that before reading the new data.
        TestHost.waitFor(() -> !PrefCommon.getInstance().isEditMode());

        List<SubjectTemplate> templates = TestHost.await(c -> SubjectTemplate.getSchoolSubjectTemplates(c::accept));
        assertEquals(1, templates.size());
        assertEquals("Maths", templates.get(0).getSubjectName());
        List<Subject> subjects = TestHost.await(c -> Subject.getSchoolSubjects(c::accept));
        assertEquals(1, subjects.size());
        assertEquals("subject-uuid", subjects.get(0).getUUId());
        // The personal subject, with a negative template id, survives the replace.
        assertEquals("1", TestHost.query("SELECT count(*) FROM subject_table WHERE subjectTemplateId < 0"));
        assertEquals(2, PrefWeekCycles.getInstance().getActiveWeekCount());
        // Accepting the share starts MainActivity from the application.
        assertEquals(MainActivity.class.getName(),
                shadowOf(Timetable.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedNoteIsStoredUpdatedAndDeletedOnTheDayView() {
        TestHost.signIn(me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_edit_mode); // leave edit mode: day view
        TestHost.settle();

        // A note with template 0 and no subject UUID appears on the day view.
        TestHost.deliver(note(0, null, "Bring books"));
        TestHost.waitFor(() -> shows(activity, "Bring books"));

        // The same note UUID replaces the first text instead of adding a second row.
        TestHost.deliver(note(0, null, "Bring two books"));
        TestHost.waitFor(() -> shows(activity, "Bring two books"));
        assertEquals(1, notes().size());

        // A delete names the note only by its UUID.
        Map<String, String> deleted = command(FCMHandler.CMD_SEND_DELETE_NOTE, admin);
        deleted.put("mKeyNoteUUId", "note-" + me);
        TestHost.deliver(deleted);
        TestHost.waitFor(() -> !shows(activity, "Bring two books"));
        assertTrue(notes().isEmpty());
    }

    @Test
    public void messagesAreIgnoredUnlessSignedInCompleteAndFromAnActiveGroup() {
        TestHost.deliver(TestHost.joinRequest(admin, "Class 7b", "Mr Dahl")); // not signed in
        assertTrue(groups().isEmpty());

        TestHost.signIn(me);
        Map<String, String> incomplete = TestHost.joinRequest(admin, "Class 7b", "Mr Dahl");
        // Without a group name the request is dropped.
        incomplete.remove("mKeyGroupName");
        TestHost.deliver(incomplete);
        assertTrue(groups().isEmpty());

        // the groups screen in front is reloaded instead of a notification
        ActivityController<com.evveza.timetable.GroupInfoActivity> groupsScreen =
                Robolectric.buildActivity(com.evveza.timetable.GroupInfoActivity.class).setup();
        // With the groups screen open, the request is stored but no notification is posted.
        TestHost.deliver(TestHost.joinRequest(admin, "Class 7b", "Mr Dahl"));
        assertEquals(1, groups().size());
        assertTrue(notifications().isEmpty());
        groupsScreen.pause().stop().destroy();

        // a timetable from a group not yet joined is dropped without asking
        TestHost.deliver(command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECT_TEMPLATES, admin));
        TestHost.deliver(command(FCMHandler.CMD_SEND_TIMETABLE_SUBJECTS, admin));
        assertTrue(notifications().isEmpty());

        // a note on a subject this device does not have is not stored
        TestHost.deliver(note(5, "unknown-subject", "Homework"));
        assertTrue(notes().isEmpty());
    }

    /**
     * Every message carries the command and the sender's token.
     */
    private static Map<String, String> command(String command, String sender) {
        Map<String, String> data = new HashMap<>();
        data.put(FCMHandler.COMMAND_KEY, command);
        data.put("mKeySenderFCMToken", sender);
        return data;
    }

    /**
     * Builds the note as a JSON array: template id, today's day text, three zeros, the text, a
     * UUID fixed per instance, then the subject UUID or null. The fixed UUID lets later messages
     * update or delete the same note.
     */
    private Map<String, String> note(int templateId, String subjectUUId, String text) {
        Map<String, String> data = command(FCMHandler.CMD_SEND_NOTE, admin);
        data.put("mKeyNote", "[" + templateId + ",\"" + Converters.toString(new Date()) + "\",0,0,0,\"" + text
                + "\",\"note-" + me + "\"," + (subjectUUId == null ? "null" : "\"" + subjectUUId + "\"") + "]");
        return data;
    }

    private static List<GroupInfo> groups() {
        return TestHost.<List<GroupInfo>>await(c -> GroupInfo.getGroupInfoList(c::accept));
    }

    private List<Note> notes() {
        return TestHost.<List<Note>>await(c -> Note.getByNoteUUId("note-" + me, c::accept));
    }

    /**
     * The posted notifications are read from the shadow of the system NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) Timetable.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Searches the whole window's view tree for a view showing the text.
     */
    private static boolean shows(MainActivity activity, String text) {
        return TestHost.find(activity.getWindow().getDecorView(), text) != null;
    }
}
