/*
 * Checks GroupMember's status queries and GroupInfo's list order, rename and delete against stored
 * rows. Members are added with addNew and groups with save, then TestHost.settle runs before any
 * query. Reads go through the callback APIs, wrapped by TestHost.await. The second test names the
 * device's own group through the FCM token pref.
 */
package com.evveza.timetable.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evveza.timetable.TestHost;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The member-status queries and the group rows the sharing jobs (11, 12) rest on. */
@RunWith(AppProcessRunner.class)
public class GroupRulesTest {

    @Test
    public void memberQueriesFollowTheStatuses() {
        group("me", GroupInfo.STATUS_ACTIVE, "Own");
        group("other", GroupInfo.STATUS_PENDING_JOIN_REQUEST, "Theirs");
        // one member per status: prospect, unknown number, pending, refused, active, paused
        String[] tokens = {null, null, "t2", null, "t4", "t5"};
        for (int status = 0; status < tokens.length; status++) {
            GroupMember member = new GroupMember();
            member.setContactPhoneNumber("555" + status);
            // Only statuses 2, 4 and 5 get a token; the others stay null.
            member.setFCMToken(tokens[status]);
            member.setMemberStatus(status);
            member.addNew();
        }
        TestHost.settle();

        List<GroupMember> all = TestHost.<List<GroupMember>>await(r -> GroupMember.getAll("me", r::accept));
        assertEquals(List.of("5555", "5554", "5553", "5552", "5551", "5550"), numbers(all)); // newest first, once each
        // A token that matches no stored group yields an empty list.
        assertEquals(0, TestHost.<List<GroupMember>>await(r -> GroupMember.getAll("nobody", r::accept)).size());
        // a member is one by its id: loaded again it is the same one; one not yet stored is none of them
        assertEquals(Set.copyOf(all), Set.copyOf(TestHost.<List<GroupMember>>await(r -> GroupMember.getAll("me", r::accept))));
        // A member never stored has no id and equals none of the loaded ones.
        assertFalse(all.get(0).equals(new GroupMember()));
        // All six count as members, but only status 4 counts as active.
        assertEquals(6, (int) TestHost.<Integer>await(r -> GroupMember.getMembersCount(r::accept)));
        assertEquals(1, (int) TestHost.<Integer>await(r -> GroupMember.getActiveMembersCount(r::accept)));
        assertEquals(List.of("t4"), TestHost.<List<String>>await(r -> GroupMember.getActiveMembers(r::accept)));
        // Null tokens are left out, so only the three tokened members are listed.
        assertEquals(Set.of("t2", "t4", "t5"), Set.copyOf(TestHost.<List<String>>await(r -> GroupMember.getMembersWithToken(r::accept))));
        List<GroupMember> unresolved = TestHost.<List<GroupMember>>await(r -> GroupMember.getUnresolvedContacts(r::accept));
        // The unresolved contacts are statuses 0 and 1, the two without a token.
        assertEquals(Set.of("5550", "5551"), Set.copyOf(numbers(unresolved)));

        // the looked-up prospect gets its token and status by id; an answer changes status by token
        long prospectId = unresolved.stream().filter(m -> m.getMemberStatus() == 0).findFirst().get().getId();
        // updateStatus sets token t0 and the pending-request status on that id, so it leaves the
        // unresolved list.
        TestHost.<Boolean>await(r -> GroupMember.updateStatus(GroupMember.TYPE_MEMBER_PENDING_REQUEST, "t0", prospectId, () -> r.accept(true)));
        // updateMemberStatus finds the member by token t2 and makes it active.
        TestHost.<Boolean>await(r -> GroupMember.updateMemberStatus(GroupMember.TYPE_ACTIVE_MEMBER, "t2", () -> r.accept(true)));
        // Only the unknown number, 5551, is still unresolved.
        assertEquals(List.of("5551"), numbers(TestHost.<List<GroupMember>>await(r -> GroupMember.getUnresolvedContacts(r::accept))));
        assertEquals(Set.of("t2", "t4"), Set.copyOf(TestHost.<List<String>>await(r -> GroupMember.getActiveMembers(r::accept))));
        assertTrue(TestHost.<List<String>>await(r -> GroupMember.getMembersWithToken(r::accept)).contains("t0"));
        assertEquals(2, (int) TestHost.<Integer>await(r -> GroupMember.getActiveMembersCount(r::accept)));
    }

    @Test
    public void groupRowsListPendingFirstAndTheOwnGroupGoesWithItsMembers() {
        // The device token "me" matches the admin token of "Own", which makes it the device's own
        // group.
        PrefCommon.getInstance().setString(PrefCommon.PREF_KEY_FCM_TOKEN, "me");
        group("paused", GroupInfo.STATUS_PAUSED, "Paused");
        group("me", GroupInfo.STATUS_ACTIVE, "Own");
        group("asking", GroupInfo.STATUS_PENDING_JOIN_REQUEST, "Asking");
        GroupMember member = new GroupMember();
        member.setMemberStatus(GroupMember.TYPE_ACTIVE_MEMBER);
        // This member has no number or token; it is there only to show that deleting the own group
        // removes members too.
        member.addNew();
        TestHost.settle();
        // The groups were saved as paused, own, asking, yet the pending one lists first.
        assertEquals(List.of("Asking", "Own", "Paused"), names(TestHost.<List<GroupInfo>>await(r -> GroupInfo.getGroupInfoList(r::accept))));

        // the own group is renamed by the device's token, whatever the object holds
        GroupInfo own = new GroupInfo();
        // No admin token is set on this object, yet the rename lands on "Own".
        own.setGroupName("Renamed");
        TestHost.<Boolean>await(r -> own.edit(() -> r.accept(true)));
        assertEquals(List.of("Asking", "Renamed", "Paused"), names(TestHost.<List<GroupInfo>>await(r -> GroupInfo.getGroupInfoList(r::accept))));
        TestHost.<Boolean>await(r -> GroupInfo.deleteAdminGroup(() -> r.accept(true)));
        assertEquals(List.of("Asking", "Paused"), names(TestHost.<List<GroupInfo>>await(r -> GroupInfo.getGroupInfoList(r::accept))));
        // Deleting the own group also deletes the member added above.
        assertEquals(0, (int) TestHost.<Integer>await(r -> GroupMember.getMembersCount(r::accept)));
    }

    private static void group(String adminToken, int status, String name) {
        GroupInfo group = new GroupInfo();
        group.setAdminFCMToken(adminToken);
        group.setGroupStatus(status);
        group.setGroupName(name);
        group.save();
    }

    private static List<String> numbers(List<GroupMember> members) {
        return members.stream().map(GroupMember::getContactPhoneNumber).collect(Collectors.toList());
    }

    private static List<String> names(List<GroupInfo> groups) {
        return groups.stream().map(GroupInfo::getGroupName).collect(Collectors.toList());
    }
}
