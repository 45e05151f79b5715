/*
 * Room entity for one group row, with helpers that run each database call for it on an AsyncTask
 * so that main-thread callers never touch the DAO directly. Each public helper builds one private
 * task. The task reaches the DAO through DBClient in doInBackground and, if it was given a
 * listener or result callback, reports back from onPostExecute on the main thread. Writes keyed on
 * adminFCMToken affect every row that carries that token, and edit and deleteAdminGroup read the
 * token from PrefCommon under "FCMToken" at call time. AsyncTask.execute() queues these tasks on
 * the platform's default serial executor, so they run in the order they were started.
 */
package com.evveza.timetable.content;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.evveza.timetable.prefs.PrefCommon;

import java.util.List;

@SuppressWarnings("ALL")
@Entity
public class GroupInfo {

    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_PAUSED = 2;
    /**
     * Zero sorts first: getGroupInfoList orders by groupStatus ascending, so pending rows (0) come
     * before active (1) and paused (2) rows.
     */
    public static final int STATUS_PENDING_JOIN_REQUEST = 0;


    /**
     * Because the id is a boxed Integer with autoGenerate, Room treats a null id as unset on
     * insert and assigns one. delete and updateGroupStatus both match rows on this id.
     */
    @PrimaryKey(autoGenerate = true) @NonNull
    private Integer id;
    /**
     * The schema does not make this token unique, so the DAO queries that filter on it can match
     * zero, one or many rows.
     */
    @ColumnInfo
    private String adminFCMToken;
    @ColumnInfo
    private String adminName;
    @ColumnInfo
    private String adminPhoneCountryCode;
    @ColumnInfo
    private String adminPhoneNumber;
    /**
     * Holds one of the STATUS_* values, and the adapter's icon and swipe rules branch on it.
     */
    @ColumnInfo
    private int groupStatus;
    @ColumnInfo
    private String groupName;

    /**
     * Room needs a usable constructor, and this empty one lets it build rows and then fill fields
     * through the setters.
     */
    public GroupInfo() { }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setAdminFCMToken(String adminFCMToken) {
        this.adminFCMToken = adminFCMToken;
    }

    public String getAdminFCMToken() {
        return adminFCMToken;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminPhoneCountryCode(String adminPhoneCountryCode) { this.adminPhoneCountryCode = adminPhoneCountryCode; }

    public String getAdminPhoneCountryCode() { return adminPhoneCountryCode; }

    public void setAdminPhoneNumber(String adminPhoneNumber) {
        this.adminPhoneNumber = adminPhoneNumber;
    }

    public String getAdminPhoneNumber() {
        return adminPhoneNumber;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    //void methods are used for methods invoke inside the main UI thread

    public void save() {
        // The insert is started without a callback, so the caller cannot tell when the row exists.
        // The DAO's insert returns void, so this object's id is not filled in afterwards.
        new GroupInfoSaveTask(this).execute();
    }

    public void edit(GroupInfoListener listener) {
        // The token comes from preferences, not from this object's adminFCMToken field. Every row
        // that matches the locally stored token gets this object's groupName and adminName.
        String adminFCMToken = PrefCommon.getInstance().getString("FCMToken");
        new UpdateGroupInfoTask(getGroupName(), getAdminName(),adminFCMToken, listener).execute();
    }

    public static void deleteAdminGroup(GroupInfoListener listener) {
        // The member delete is called before the group delete task is queued.
        GroupMember.deleteAllMembers();
        String adminFCMToken = PrefCommon.getInstance().getString("FCMToken");
        // This DeleteAdminGroupTask tolerates a null listener.
        new DeleteAdminGroupTask(adminFCMToken, listener).execute();
    }

    public void delete(GroupInfoListener listener) {
        new GroupInfoDeleteTask(this, listener).execute();
    }

    /**
     * Removes every row with the given token. The listener may be null because
     * DeleteAdminGroupTask checks it.
     */
    public static void deleteByAdminFCMToken(String adminFCMToken, GroupInfoListener listener) {
        new DeleteAdminGroupTask(adminFCMToken, listener).execute();
    }

    public static void updateGroupStatus(int status, int id, GroupInfoListener listener) {
        // The arguments go in status-then-id order, the same order as the DAO's updateGroupStatus.
        new UpdateGroupStatusTask(status, id, listener).execute();
    }

    //GroupInfoResultSet interface is used for passing values from background thread to the main thread, because AsyncTask doesn't return value

    public interface GroupInfoResultSet {
        void resultSet(List<GroupInfo> set);
    }

    /**
     * finished() runs on the main thread, from onPostExecute, once the write is done.
     */
    public interface GroupInfoListener {
        void finished();
    }

    public static void updateGroupByAdminFCMToken(String newGroupName, String newAdminName, String adminFCMToken, GroupInfoListener groupInfoListener) {
        new UpdateGroupInfoTask(newGroupName, newAdminName, adminFCMToken, groupInfoListener).execute();
    }

    public static void getGroupInfoByAdminFCMToken(String adminFCMToken, GroupInfoResultSet resultSet) {
        new GroupInfoByAdminFCMTokenTask(adminFCMToken, resultSet).execute();
    }

    public static void getGroupInfoList(GroupInfoResultSet resultSet) {
        new GroupInfoListTask(resultSet).execute();
    }

    /**
     * Keeps a reference to the entity, so any field changes made before doInBackground runs are
     * the values that get inserted.
     */
    private static class GroupInfoSaveTask extends AsyncTask<Void, Void, Void> {
        private final GroupInfo groupInfo;

        private GroupInfoSaveTask(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().groupInfoDAO().insert(groupInfo);
            return null;
        }
    }

    /**
     * Shared by edit and updateGroupByAdminFCMToken. It carries only the new names and the token
     * that selects the rows.
     */
    private static class UpdateGroupInfoTask extends AsyncTask<Void, Void, Void> {
        private final String newGroupName;
        private final String newAdminName;
        private final String adminFCMToken;
        private final GroupInfoListener groupInfoListener;

        private UpdateGroupInfoTask(String newGroupName, String newAdminName, String adminFCMToken, GroupInfoListener groupInfoListener) {
            this.newGroupName = newGroupName;
            this.newAdminName = newAdminName;
            this.adminFCMToken = adminFCMToken;
            this.groupInfoListener = groupInfoListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().groupInfoDAO().updateGroup(newGroupName, newAdminName, adminFCMToken);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // No null check is made here, so callers of edit and updateGroupByAdminFCMToken must
            // pass a listener.
            groupInfoListener.finished();
        }
    }

    private static class DeleteAdminGroupTask extends AsyncTask<Void, Void, Void> {
        private final String adminFCMToken;
        private final GroupInfoListener groupInfoListener;

        private DeleteAdminGroupTask(String adminFCMToken, GroupInfoListener groupInfoListener) {
            this.adminFCMToken = adminFCMToken;
            this. groupInfoListener = groupInfoListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().groupInfoDAO().deleteByAdminFCMToken(adminFCMToken);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This null check lets delete callers skip the callback.
            if (groupInfoListener != null) {
                groupInfoListener.finished();
            }
        }
    }

    private static class UpdateGroupStatusTask extends AsyncTask<Void, Void, Void> {
        private final int groupStatus;
        private final int groupId;
        private final GroupInfoListener groupInfoListener;

        private UpdateGroupStatusTask(int groupStatus, int groupId,GroupInfoListener groupInfoListener) {
            this.groupStatus = groupStatus;
            this.groupId = groupId;
            this.groupInfoListener = groupInfoListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().groupInfoDAO().updateGroupStatus(groupStatus, groupId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This task also calls the listener without a null check, so updateGroupStatus needs a
            // listener.
            groupInfoListener.finished();
        }
    }

    private static class GroupInfoByAdminFCMTokenTask extends AsyncTask<Void, Void, List<GroupInfo>> {
        private final String adminFCMToken;
        private final GroupInfoResultSet groupInfoResultSet;

        private GroupInfoByAdminFCMTokenTask(String adminFCMToken, GroupInfoResultSet groupInfoResultSet) {
            this.adminFCMToken = adminFCMToken;
            this.groupInfoResultSet = groupInfoResultSet;
        }

        @Override
        protected List<GroupInfo> doInBackground(Void... voids) {
            // Runs off the main thread. It yields an empty list when no row carries the token.
            return DBClient.getInstance().getAppDB().groupInfoDAO().getGroupInfoByAdminFCMToken(adminFCMToken);
        }

        @Override
        protected void onPostExecute(List<GroupInfo> set) {
            // The list reaches the callback on the main thread, so the callback can touch views
            // directly.
            groupInfoResultSet.resultSet(set);
        }
    }

    private static class GroupInfoDeleteTask extends AsyncTask<Void, Void, Void> {
        private final GroupInfo groupInfo;
        private final GroupInfoListener groupInfoListener;

        private GroupInfoDeleteTask(GroupInfo groupInfo, GroupInfoListener groupInfoListener) {
            this.groupInfo = groupInfo;
            this.groupInfoListener = groupInfoListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Room's @Delete matches on the primary key, so only groupInfo's id decides which row
            // goes.
            DBClient.getInstance().getAppDB().groupInfoDAO().delete(groupInfo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (groupInfoListener != null) {
                groupInfoListener.finished();
            }
        }
    }

    private static class GroupInfoListTask extends AsyncTask<Void, Void, List<GroupInfo>> {
        private final GroupInfoResultSet groupInfoResultSet;

        private GroupInfoListTask(GroupInfoResultSet groupInfoResultSet) {
            this.groupInfoResultSet = groupInfoResultSet;
        }

        @Override
        protected List<GroupInfo> doInBackground(Void... voids) {
            // The list comes back sorted by groupStatus ascending, with pending join requests
            // first.
            return DBClient.getInstance().getAppDB().groupInfoDAO().getGroupInfoList();
        }

        @Override
        protected void onPostExecute(List<GroupInfo> set) {
            groupInfoResultSet.resultSet(set);
        }
    }
}
