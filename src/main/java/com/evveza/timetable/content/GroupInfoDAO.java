/*
 * Room DAO behind GroupInfo's AsyncTasks. Each method runs one SQL statement on the GroupInfo
 * table, and the tasks call these methods off the main thread.
 */
package com.evveza.timetable.content;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GroupInfoDAO {

    @Insert
    void insert(GroupInfo groupInfo);

    /**
     * Updates every row whose adminFCMToken matches, and changes nothing when no row matches.
     */
    @Query("update GroupInfo set groupName = :groupName, adminName = :adminName where adminFCMToken = :adminFCMToken")
    void updateGroup(String groupName, String adminName, String adminFCMToken);

    @Delete
    void delete(GroupInfo groupInfo);

    @Query("delete from GroupInfo where adminFCMToken = :adminFCMToken")
    void deleteByAdminFCMToken(String adminFCMToken);

    /**
     * Ascending status puts pending join requests (0) first.
     */
    @Query("select * from GroupInfo order by groupStatus asc")
    List<GroupInfo> getGroupInfoList();

    @Query("Select * from GroupInfo where adminFCMToken = :adminFCMToken")
    List<GroupInfo> getGroupInfoByAdminFCMToken(String adminFCMToken);

    @Query("Update GroupInfo SET groupStatus = :groupStatus WHERE id = :id")
    void updateGroupStatus(int groupStatus, int id);

}
