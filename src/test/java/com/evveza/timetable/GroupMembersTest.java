/*
 * Runs the group-members screen end to end under Robolectric. Two other devices are first
 * registered at the backend over HTTP, and a ContentProvider registered under the contacts
 * authority answers the phone-book queries. The user then signs in, creates a group and opens its
 * member list. Picked contacts are checked by ContactsCheckerService, which runCheckerService runs
 * by hand, and the FCM messages each member receives are read back through TestHost. The second
 * test blocks AsyncTask's serial executor with a latch to hold the screen before its list loads,
 * then releases it.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.net.ContactsCheckerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Job 12: the members of the user's own group, picked from the phone book and looked up at the backend. */
@RunWith(AppProcessRunner.class)
public class GroupMembersTest {

    /**
     * Tokens for the user's device and the two registered devices; each is sent as the FCM token
     * and later used to read the messages addressed to that device.
     */
    private static final String ME = "t3-members-me";
    private static final String ZOE = "t3-members-zoe";
    private static final String WES = "t3-members-wes";

    /** The phone book (host's part): id, name, number; the user's own number is among them. */
    private static final String[][] CONTACTS = {
            {"1", "Zoe Known", "+1 555-010-3202"},
            {"2", "Yan Unknown", "+1 555-010-3299"},
            {"3", "Wes Known", "(555) 010-3203"},
            {"4", "Me Myself", "5550103201"},
    };

    @Test
    public void picksContactsLooksThemUpAndManagesMembers() throws Exception {
        // Only ZOE and WES are registered, so of the three contacts picked later the third finds
        // no account at the backend. The numbers are the contacts' national digits, posted with
        // country code 1.
        registerDevice(ZOE, "5550103202");
        registerDevice(WES, "5550103203");
        // Registering PhoneBook under ContactsContract.AUTHORITY sends ContactsActivity's queries
        // to it; granting READ_CONTACTS lets the screen make them.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user's token is set before sign-in; it comes back as mKeySenderFCMToken in the join
        // request checked below.
        TestHost.newToken(ME);
        // The sign-in number equals contact 4's number, the entry the picker must leave out.
        GroupInfoActivity groups = TestHost.signInToGroups(main, "5550103201");
        RecyclerView groupRows = groups.findViewById(R.id.rvGroups);
        TestHost.waitFor(() -> groupRows.getAdapter() != null);
        groups.findViewById(R.id.fabGroups).performClick();
        // The new group is expected at adapter position 1 of the groups list; its members area
        // opens the admin screen.
        TestHost.fillGroupForm(groupRows, "Band", "Ann");

        TestHost.row(groupRows, 1).findViewById(R.id.llMembers).performClick();
        AdminGroupMembersActivity members = TestHost.open(groups, AdminGroupMembersActivity.class);
        // The screen starts the checker service when it opens; running it here takes that start
        // off the queue, so the later call gets the start that follows the picked contacts.
        runCheckerService(members);
        RecyclerView rv = members.findViewById(R.id.rvAdminGroupMembers);
        TestHost.waitFor(() -> rv.getAdapter() != null);

        // pick contacts: the user's own number is left out; the search filters by name or number
        members.findViewById(R.id.fabAddMember).performClick();
        ShadowActivity.IntentForResult request = shadowOf(members).getNextStartedActivityForResult();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, request.intent).setup().get();
        ListView list = contacts.findViewById(R.id.lvContacts);
        SearchView search = contacts.findViewById(R.id.svSearchContacts);
        assertEquals(3, list.getAdapter().getCount());
        search.setQuery("YAN", false);
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is picked while the filter is on.
        tapContact(list, 0);
        // A fragment of the number finds a contact by its number instead of its name.
        search.setQuery("010-3203", false);
        assertEquals("Wes Known", contactName(list, 0));
        // With the query cleared, all three rows return in the order PhoneBook sorts by
        // DISPLAY_NAME, so position 0 is the Wes entry and position 2 the Zoe entry.
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Zoe Known", contactName(list, 2));
        // Picking positions 2 and 0 adds the other two contacts; the pick made under the filter
        // must still count, giving three.
        tapContact(list, 2);
        tapContact(list, 0);
        contacts.findViewById(R.id.fabAddContacts).performClick();
        // The add button asks for confirmation before the picker sets RESULT_OK.
        TestHost.confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // The picker was built as a separate activity, so its result intent is handed to the
        // members screen by hand.
        shadowOf(members).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        // each is looked up: known numbers get a join request, the unknown one is marked for an invite
        runCheckerService(members);
        // Row statuses change asynchronously, so all three final texts are polled together.
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 3
                && "Join request sent: tap to send it again".equals(status(rv, "Zoe Known"))
                && "Join request sent: tap to send it again".equals(status(rv, "Wes Known"))
                && "Not using the app yet: tap to invite".equals(status(rv, "Yan Unknown")));
        // TestHost.only asserts a single message and returns its data map, which must carry the
        // group name, admin name, sender token and admin number.
        Map<String, String> join = TestHost.only(TestHost.messagesTo(ZOE));
        assertEquals(FCMHandler.CMD_SEND_REQ_JOIN_TO_GROUP, join.get(FCMHandler.COMMAND_KEY));
        assertEquals("Band", join.get("mKeyGroupName"));
        assertEquals("Ann", join.get("mKeyAdminName"));
        assertEquals(ME, join.get("mKeySenderFCMToken"));
        assertEquals("5550103201", join.get("mKeyAdminPhoneNumber"));
        assertEquals(1, TestHost.messagesTo(WES).size());

        // resend the request
        memberRow(rv, "Zoe Known").performClick();
        // Tapping a pending row asks for confirmation; after it, ZOE must get one join-request
        // message.
        TestHost.confirm();
        assertEquals(FCMHandler.CMD_SEND_REQ_JOIN_TO_GROUP, TestHost.only(TestHost.messagesTo(ZOE)).get(FCMHandler.COMMAND_KEY));

        // Zoe accepts (FCM delivers her answer); the active member is paused and resumed
        TestHost.deliver(Map.of(FCMHandler.COMMAND_KEY, FCMHandler.CMD_SEND_JOIN_REQ_ACCEPTED, "mKeySenderFCMToken", ZOE));
        TestHost.waitFor(() -> "Active".equals(status(rv, "Zoe Known")));
        // Each tap toggles an active member between Active and Paused.
        memberRow(rv, "Zoe Known").performClick();
        TestHost.waitFor(() -> "Paused".equals(status(rv, "Zoe Known")));
        memberRow(rv, "Zoe Known").performClick();
        TestHost.waitFor(() -> "Active".equals(status(rv, "Zoe Known")));

        // remove her: swipe, confirm; she is told
        TestHost.swipe(rv, position(rv, "Zoe Known"));
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(FCMHandler.CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP,
                TestHost.only(TestHost.messagesTo(ZOE)).get(FCMHandler.COMMAND_KEY));

        // job 11's delete of the own group tells the members left with a token first
        members.finish();
        TestHost.swipe(groupRows, 1);
        TestHost.waitFor(() -> groupRows.getAdapter().getItemCount() == 2);
        // Only WES is still a member, so only WES is told, with the user's token as sender.
        Map<String, String> removed = TestHost.only(TestHost.messagesTo(WES));
        assertEquals(FCMHandler.CMD_SEND_ADMIN_REMOVED_MEMBER_FROM_GROUP, removed.get(FCMHandler.COMMAND_KEY));
        assertEquals(ME, removed.get("mKeySenderFCMToken"));
    }

    @Test
    public void beforeItsListHasLoadedTheScreenTakesAStatusAndATapOnAdd() throws Exception {
        TestHost.signIn(ME);
        CountDownLatch busy = new CountDownLatch(1); // the database tasks wait behind this one
        // SERIAL_EXECUTOR runs one task at a time, so while this task waits on the latch, every
        // task queued after it is held. The latch is released in finally, so a failing assertion
        // cannot leave the executor blocked.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the failed await cleared.
                Thread.currentThread().interrupt();
            }
        });
        AdminGroupMembersActivity members;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminGroupMembersActivity.class)
                    .putExtra("groupName", "Band").putExtra("adminName", "Ann");
            members = Robolectric.buildActivity(AdminGroupMembersActivity.class, intent).setup().get();
            // a status as the checker service broadcasts it
            members.sendBroadcast(new Intent(ContactsCheckerService.CONTACTS_CHECKER_SERVICE)
                    .putExtra(ContactsCheckerService.BROADCAST_KEY_CONTACT_NUMBER, "5550103202")
                    .putExtra(ContactsCheckerService.BROADCAST_KEY_CONTACT_STATUS, GroupMember.TYPE_MEMBER_PENDING_REQUEST));
            // Idling the main looper delivers the broadcast while the list is still unloaded; the
            // test fails if handling it throws.
            shadowOf(Looper.getMainLooper()).idle();
            members.findViewById(R.id.fabAddMember).performClick();
            // Before the list loads, a tap on add must start no activity.
            assertNull(shadowOf(members).getNextStartedActivity());
        } finally {
            busy.countDown();
        }
        RecyclerView rv = members.findViewById(R.id.rvAdminGroupMembers);
        TestHost.waitFor(() -> rv.getAdapter() != null);
        members.findViewById(R.id.fabAddMember).performClick();
        // Once the list has loaded, the same tap must open ContactsActivity.
        assertEquals(ContactsActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone book as Android's contacts provider answers ContactsActivity's two queries. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Contacts URI gets every entry sorted by display name and flagged as having a
            // phone number. Any other URI is treated as the phone query, whose first selection
            // argument is the contact id.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                List.of(CONTACTS).stream().sorted((a, b) -> a[1].compareTo(b[1]))
                        .forEach(c -> cursor.addRow(new Object[]{c[0], c[1], 1}));
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DATA});
            // An id with no entry yields an empty cursor.
            for (String[] c : CONTACTS) if (c[0].equals(args[0])) cursor.addRow(new Object[]{c[2]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Another phone with the app, signed in with this US number: posted as ServerClient posts it. */
    private static void registerDevice(String token, String number) throws Exception {
        // The registration form is encrypted with Blowfish, Base64-encoded and posted as the
        // single form field c.
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_BLOWFISH_KEY".getBytes(), "Blowfish"));
        String c = Base64.getEncoder().encodeToString(cipher.doFinal(
                ("userCountryCode=1&userPhoneNumber=" + number + "&FCMToken=" + token).getBytes()));
        // The backend address comes from the timetable.server system property; any response other
        // than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("timetable.server") + "/timetable").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("c=" + URLEncoder.encode(c, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** Android runs the service the screen started. */
    private static void runCheckerService(Activity activity) {
        // getNextStartedService takes the oldest recorded start off the queue, so each call uses
        // up one; the assertion fails if that start was for another service.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(ContactsCheckerService.class.getName(), intent.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1; TestHost.settle then runs before the caller
        // reads the screen.
        Robolectric.buildService(ContactsCheckerService.class, intent).create().startCommand(0, 1);
        TestHost.settle();
    }

    private static void tapContact(ListView list, int position) {
        // performItemClick needs a row view, so one is made from the adapter; the position is also
        // passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String contactName(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvContactName)).getText().toString();
    }

    /**
     * Searches rows in order by the member name shown. It returns -1 when no row has the name;
     * status turns that into null, so waitFor keeps polling.
     */
    private static int position(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (name.equals(TestHost.text(TestHost.row(rv, i), R.id.tvMemberName))) return i;
        }
        return -1;
    }

    private static View memberRow(RecyclerView rv, String name) {
        int position = position(rv, name);
        // Unlike status, a missing row fails at once, with the name as the message.
        assertTrue(name, position >= 0);
        return TestHost.row(rv, position);
    }

    private static String status(RecyclerView rv, String name) {
        int position = position(rv, name);
        return position < 0 ? null : TestHost.text(TestHost.row(rv, position), R.id.tvMemberStatus);
    }
}
