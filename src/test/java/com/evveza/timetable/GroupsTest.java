package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.SwipeCallback;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 11: the user's own group and the groups the user belongs to, from "Sharing groups". */
@RunWith(AppProcessRunner.class)
public class GroupsTest {

    private static final String ME = "t3-groups-me";

    @Test
    public void createsRenamesAnswersPausesLeavesAndDeletesGroups() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.newToken(ME);
        GroupInfoActivity groups = signInToGroups(main, "5550103101");
        RecyclerView rv = groups.findViewById(R.id.rvGroups);
        TestHost.waitFor(() -> rv.getAdapter() != null);
        assertEquals("Create your group", text(rv, 0, R.id.tvGroupInfoTitle));
        assertEquals("You do not belong to any group", text(rv, 1, R.id.tvGroupInfoTitle));

        // create the own group
        groups.findViewById(R.id.fabGroups).performClick();
        editAndSave(rv, "Chess club", "Ann");
        assertEquals("Your group", text(rv, 0, R.id.tvGroupInfoTitle));
        assertEquals("Chess club", text(rv, 1, R.id.tvGroupName));
        // rename it: tapping the group opens the form filled in
        row(rv, 1).findViewById(R.id.llAdminGroupInfo).performClick();
        TestHost.settle();
        assertEquals("Chess club", ((EditText) row(rv, 1).findViewById(R.id.etGroupName)).getText().toString());
        editAndSave(rv, "Go club", "Ann");
        assertEquals("Go club", text(rv, 1, R.id.tvGroupName));

        // two join requests arrive while the screen is shown; one is accepted, one refused
        TestHost.deliver(joinRequest("t3-groups-admin-a", "Maths", "Bob"));
        TestHost.deliver(joinRequest("t3-groups-admin-b", "Drama", "Cid"));
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("Groups you belong to", text(rv, 2, R.id.tvGroupInfoTitle));
        int maths = "Maths".equals(text(rv, 3, R.id.tvGroupName)) ? 3 : 4;
        int drama = 7 - maths;
        assertEquals("Bob (+49 301234)", text(rv, maths, R.id.tvAdminName));
        assertFalse(swipeAllowed(rv, maths)); // a pending request is answered, not swiped
        withText(row(rv, maths), "Accept").performClick();
        TestHost.waitFor(() -> "Active".equals(text(rv, maths, R.id.tvStatus)));
        Map<String, String> accepted = only(TestHost.messagesTo("t3-groups-admin-a"));
        assertEquals(FCMHandler.CMD_SEND_JOIN_REQ_ACCEPTED, accepted.get("command"));
        assertEquals(ME, accepted.get("mKeySenderFCMToken"));
        withText(row(rv, drama), "Refuse").performClick();
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals(FCMHandler.CMD_SEND_JOIN_REQ_REFUSED, only(TestHost.messagesTo("t3-groups-admin-b")).get("command"));

        // pause and resume the group the user belongs to
        row(rv, 3).findViewById(R.id.llGroupInfoLayout).performClick();
        TestHost.waitFor(() -> "Paused".equals(text(rv, 3, R.id.tvStatus)));
        assertTrue(PrefCommon.getInstance().getBoolean(PrefCommon.PREF_KEY_SOME_GROUPS_PAUSED));
        row(rv, 3).findViewById(R.id.llGroupInfoLayout).performClick();
        TestHost.waitFor(() -> "Active".equals(text(rv, 3, R.id.tvStatus)));
        assertFalse(PrefCommon.getInstance().getBoolean(PrefCommon.PREF_KEY_SOME_GROUPS_PAUSED));

        // leave it: swipe, confirm; its admin is told
        swipe(rv, 3);
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        Map<String, String> left = only(TestHost.messagesTo("t3-groups-admin-a"));
        assertEquals(FCMHandler.CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP, left.get("command"));
        assertEquals(ME, left.get("mKeySenderFCMToken"));

        // delete the own group (no members to tell): the create title comes back
        swipe(rv, 1);
        TestHost.waitFor(() -> "Create your group".equals(text(rv, 0, R.id.tvGroupInfoTitle)));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /** The user signs in from "Sharing groups" with the code the SMS brings; the groups screen opens. */
    private static GroupInfoActivity signInToGroups(MainActivity main, String number) {
        shadowOf(main).clickMenuItem(R.id.action_sharing_groups);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PhoneAuthActivity auth = Robolectric.buildActivity(PhoneAuthActivity.class, request.intent).setup().get();
        ((EditText) auth.findViewById(R.id.fieldPhoneNumber)).setText(number);
        auth.findViewById(R.id.buttonStartVerification).performClick();
        TestHost.settle();
        ((EditText) auth.findViewById(R.id.fieldVerificationCode)).setText(PhoneAuthProvider.getLastSentCode());
        auth.findViewById(R.id.buttonVerifyPhone).performClick();
        TestHost.settle();
        shadowOf(main).receiveResult(request.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        TestHost.settle();
        return Robolectric.buildActivity(GroupInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Answers the latest dialog with its positive button. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
    }

    /** The row at the adapter position, laid out. */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        TextView view = row(rv, position).findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The first visible view under root that shows exactly this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean swipeAllowed(RecyclerView rv, int position) {
        return ((SwipeCallback.SwipeCallbackListener) rv.getAdapter()).isSwipeAllowed(position);
    }

    /** The user swipes the row away (what ItemTouchHelper reports to the adapter) and confirms. */
    private static void swipe(RecyclerView rv, int position) {
        assertTrue(swipeAllowed(rv, position));
        ((SwipeCallback.SwipeCallbackListener) rv.getAdapter()).itemSwiped(position);
        TestHost.settle();
        confirm();
    }

    private static void editAndSave(RecyclerView rv, String groupName, String adminName) {
        TestHost.settle();
        View form = row(rv, 1);
        ((EditText) form.findViewById(R.id.etGroupName)).setText(groupName);
        ((EditText) form.findViewById(R.id.etAdminName)).setText(adminName);
        withText(form, "Save").performClick();
        TestHost.settle();
    }

    private static Map<String, String> joinRequest(String adminToken, String groupName, String adminName) {
        Map<String, String> data = new HashMap<>();
        data.put(FCMHandler.COMMAND_KEY, FCMHandler.CMD_SEND_REQ_JOIN_TO_GROUP);
        data.put("mKeySenderFCMToken", adminToken);
        data.put("mKeyAdminCountryCode", "49");
        data.put("mKeyAdminPhoneNumber", "301234");
        data.put("mKeyGroupName", groupName);
        data.put("mKeyAdminName", adminName);
        return data;
    }

    private static Map<String, String> only(List<Map<String, String>> messages) {
        assertEquals(1, messages.size());
        return messages.get(0);
    }
}
