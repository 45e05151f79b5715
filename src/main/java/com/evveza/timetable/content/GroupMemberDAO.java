package com.evveza.timetable.content;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * The member table holds the members of one group only: the group this device administers (its
 * GroupInfo row carries this device's FCM token as adminFCMToken). Statuses are GroupMember's
 * TYPE_ constants. Members who have a token are those the backend knew: pending (2), active (4)
 * and paused (5); prospects (0) and unknown numbers (1) have none.
 */
@Dao
public interface GroupMemberDAO {

    /**
     * Every member of the group whose GroupInfo row has this admin token, newest first, as
     * AdminGroupMembersActivity adds them. The member table has no admin column: all its rows
     * belong to the one group this device administers.
     */
    @Query("SELECT GroupMember.* FROM GroupMember JOIN GroupInfo ON GroupInfo.adminFCMToken = :adminFCMToken ORDER BY GroupMember.id DESC")
    List<GroupMember> getAll(String adminFCMToken);

    @Insert
    long insert(GroupMember groupMember);

    @Delete
    void delete(GroupMember groupMember);

    @Query("DELETE FROM GroupMember")
    void deleteAllMembers();

    @Query("SELECT count(*) FROM GroupMember")
    int getMembersCount();

    @Query("SELECT count(*) FROM GroupMember WHERE memberStatus = " + GroupMember.TYPE_ACTIVE_MEMBER)
    int getActiveMembersCount();

    /**
     * Members whose number is still to be looked up at the backend: new prospects and numbers
     * the backend did not know yet.
     */
    @Query("SELECT * FROM GroupMember WHERE memberStatus IN (" + GroupMember.TYPE_PROSPECT + ", "
            + GroupMember.TYPE_UNKNOWN_PHONE_NAMBER + ")")
    List<GroupMember> getUnresolvedContacts();

    /**
     * Sets the looked-up status and token (null for an unknown number) on row id.
     */
    @Query("UPDATE GroupMember SET memberStatus = :memberStatus, FCMToken = :FCMToken WHERE id = :id")
    void updateProspectStatus(int memberStatus, String FCMToken, long id);

    @Query("UPDATE GroupMember SET memberStatus = :memberStatus WHERE FCMToken = :FCMToken")
    void updateMemberStatus(int memberStatus, String FCMToken);

    @Query("SELECT * FROM GroupMember WHERE FCMToken = :FCMToken")
    List<GroupMember> getMemberByToken(String FCMToken);

    /**
     * Tokens of every member the backend knows, pending and paused ones too: they are told when
     * the group is renamed or deleted.
     */
    @Query("SELECT FCMToken FROM GroupMember WHERE FCMToken IS NOT NULL")
    List<String> getMembersWithToken();

    /**
     * Tokens of the active members, who receive shared timetables and notes.
     */
    @Query("SELECT FCMToken FROM GroupMember WHERE memberStatus = " + GroupMember.TYPE_ACTIVE_MEMBER)
    List<String> getActiveMembers();
}
