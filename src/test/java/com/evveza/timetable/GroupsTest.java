package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.SwipeCallback;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
        GroupInfoActivity groups = TestHost.signInToGroups(main, "5550103101");
        RecyclerView rv = groups.findViewById(R.id.rvGroups);
        TestHost.waitFor(() -> rv.getAdapter() != null);
        assertEquals("Create your group", text(rv, 0, R.id.tvGroupInfoTitle));
        assertEquals("You do not belong to any group", text(rv, 1, R.id.tvGroupInfoTitle));

        // create the own group
        groups.findViewById(R.id.fabGroups).performClick();
        TestHost.fillGroupForm(rv, "Chess club", "Ann");
        assertEquals("Your group", text(rv, 0, R.id.tvGroupInfoTitle));
        assertEquals("Chess club", text(rv, 1, R.id.tvGroupName));
        // rename it: tapping the group opens the form filled in
        TestHost.row(rv, 1).findViewById(R.id.llAdminGroupInfo).performClick();
        TestHost.settle();
        assertEquals("Chess club", ((EditText) TestHost.row(rv, 1).findViewById(R.id.etGroupName)).getText().toString());
        TestHost.fillGroupForm(rv, "Go club", "Ann");
        assertEquals("Go club", text(rv, 1, R.id.tvGroupName));

        // two join requests arrive while the screen is shown; one is accepted, one refused
        TestHost.deliver(TestHost.joinRequest("t3-groups-admin-a", "Maths", "Bob"));
        TestHost.deliver(TestHost.joinRequest("t3-groups-admin-b", "Drama", "Cid"));
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("Groups you belong to", text(rv, 2, R.id.tvGroupInfoTitle));
        int maths = "Maths".equals(text(rv, 3, R.id.tvGroupName)) ? 3 : 4;
        int drama = 7 - maths;
        assertEquals("Bob (+49 301234)", text(rv, maths, R.id.tvAdminName));
        assertFalse(((SwipeCallback.SwipeCallbackListener) rv.getAdapter()).isSwipeAllowed(maths)); // a pending request is answered, not swiped
        TestHost.tap(TestHost.row(rv, maths), "Accept");
        TestHost.waitFor(() -> "Active".equals(text(rv, maths, R.id.tvStatus)));
        Map<String, String> accepted = TestHost.only(TestHost.messagesTo("t3-groups-admin-a"));
        assertEquals(FCMHandler.CMD_SEND_JOIN_REQ_ACCEPTED, accepted.get("command"));
        assertEquals(ME, accepted.get("mKeySenderFCMToken"));
        TestHost.tap(TestHost.row(rv, drama), "Refuse");
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals(FCMHandler.CMD_SEND_JOIN_REQ_REFUSED, TestHost.only(TestHost.messagesTo("t3-groups-admin-b")).get("command"));

        // pause and resume the group the user belongs to
        TestHost.row(rv, 3).findViewById(R.id.llGroupInfoLayout).performClick();
        TestHost.waitFor(() -> "Paused".equals(text(rv, 3, R.id.tvStatus)));
        assertTrue(PrefCommon.getInstance().getBoolean(PrefCommon.PREF_KEY_SOME_GROUPS_PAUSED));
        TestHost.row(rv, 3).findViewById(R.id.llGroupInfoLayout).performClick();
        TestHost.waitFor(() -> "Active".equals(text(rv, 3, R.id.tvStatus)));
        assertFalse(PrefCommon.getInstance().getBoolean(PrefCommon.PREF_KEY_SOME_GROUPS_PAUSED));

        // a request lands above it, in the row it was drawn in: a tap there leaves the group as it is
        TestHost.deliver(TestHost.joinRequest("t3-groups-admin-c", "Choir", "Dee"));
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 5);
        TestHost.row(rv, 3).findViewById(R.id.llGroupInfoLayout).performClick();
        TestHost.settle();
        assertEquals(GroupInfo.STATUS_ACTIVE, TestHost.<List<GroupInfo>>await(
                r -> GroupInfo.getGroupInfoByAdminFCMToken("t3-groups-admin-a", r::accept)).get(0).getGroupStatus());
        TestHost.tap(TestHost.row(rv, 3), "Refuse");
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 4);

        // leave it: swipe, confirm; its admin is told; the title that says so asks to invite friends
        TestHost.swipe(rv, 3);
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, TestHost.row(rv, 2).findViewById(R.id.tvGroupInfoSubtitle).getVisibility());
        Map<String, String> left = TestHost.only(TestHost.messagesTo("t3-groups-admin-a"));
        assertEquals(FCMHandler.CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP, left.get("command"));
        assertEquals(ME, left.get("mKeySenderFCMToken"));

        // delete the own group (no members to tell): the create title comes back
        TestHost.swipe(rv, 1);
        TestHost.waitFor(() -> "Create your group".equals(text(rv, 0, R.id.tvGroupInfoTitle)));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    private static String text(RecyclerView rv, int position, int id) {
        return TestHost.text(TestHost.row(rv, position), id);
    }
}
