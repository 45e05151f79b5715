/*
 * Room entity for one group member, paired with helpers that run GroupMemberDAO calls off the main
 * thread. Every helper wraps a single DAO call in a new AsyncTask: doInBackground fetches the DAO
 * through the DBClient singleton, and onPostExecute hands the result to a callback interface on
 * the main thread. Most helpers report back through FinishListener, MembersResultSet,
 * TokenListResultSet or MembersCountResponse, while addNew and deleteAllMembers give no completion
 * signal. memberStatus holds one of the TYPE_ constants, though no setter enforces that.
 */
package com.evveza.timetable.content;

import android.os.AsyncTask;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.Objects;

@Entity
public class GroupMember {

    /**
     * Boxed Long, so null means the member has not been stored yet; autoGenerate lets the database
     * assign the value on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;

    private String FCMToken;

    private String contactPhoneNumber;

    private String userName;

    /**
     * Expected to hold one of the TYPE_ values below; setMemberStatus accepts any int.
     */
    private int memberStatus;

    /**
     * Status codes from 0 to 5 stored in memberStatus and passed to the update helpers.
     */
    public static final int TYPE_PROSPECT = 0;
    public static final int TYPE_UNKNOWN_PHONE_NAMBER = 1;
    public static final int TYPE_MEMBER_PENDING_REQUEST = 2;
    public static final int TYPE_MEMBER_DENY_REQUEST = 3;
    public static final int TYPE_ACTIVE_MEMBER = 4;
    public static final int TYPE_PAUSED_MEMBER = 5;



    /**
     * Equality depends on the id alone. Two objects with the same id are equal even when their
     * tokens, names or status differ; a member without an id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof GroupMember && getId() != null && getId().equals(((GroupMember) obj).getId());
    }

    /**
     * Objects.hashCode returns 0 for a null id, so unsaved members share hash 0 while equals still
     * matches each one only to itself, which keeps the equals and hashCode contract.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFCMToken() {
        return FCMToken;
    }

    public void setFCMToken(String FCMToken) {
        this.FCMToken = FCMToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    /**
     * Public no-argument constructor that lets Room create an instance and then fill it through
     * the setters.
     */
    public GroupMember() {}



    /**
     * Queries members for the given admin token in the background and passes the list to resultSet
     * on the main thread.
     */
    public static void getAll(String adminFCMToken, MembersResultSet resultSet) {
        new GetMembersTask(adminFCMToken, resultSet).execute();
    }

    /**
     * Deletes this object through the DAO, then calls finishListener on the main thread.
     */
    public void delete(FinishListener finishListener) {
        new DeleteTask(this, finishListener).execute();
    }

    /**
     * No callback; the generated id is written into this object only after the background insert
     * finishes, so getId read right after this call may still be null.
     */
    public void addNew() {
        new AddNewTask(this).execute();
    }

    /**
     * Uses this member's token with UpdateMemberStatusTask, the same path as the static
     * updateMemberStatus, so this member's id plays no part in the update.
     */
    public void updateStatus(int newStatus, FinishListener finishListener) {
        new UpdateMemberStatusTask(newStatus, this.getFCMToken(), finishListener).execute();
    }

    /**
     * Unlike the instance variant, this passes both the token and the member id to the DAO's
     * updateProspectStatus.
     */
    public static void updateStatus(int newStatus, String fcmToken, long groupMemberId, FinishListener finishListener) {
        new UpdateStatusTask(newStatus, fcmToken, groupMemberId, finishListener).execute();
    }

    public static void getMemberByFCMToken(String FCMToken, MembersResultSet resultSet) {
        new GetMemberByTokenTask(FCMToken, resultSet).execute();
    }

    /**
     * Delivers a list of token strings, not GroupMember objects, to the callback.
     */
    public static void getMembersWithToken(TokenListResultSet tokenListResultSet) {
        new GetMembersWithTokenTask(tokenListResultSet).execute();
    }

    public static void getActiveMembers(TokenListResultSet tokenListResultSet) {
        new GetActiveMembersTask(tokenListResultSet).execute();
    }

    public static void updateMemberStatus(int newStatus, String FCMToken, FinishListener finishListener) {
        new UpdateMemberStatusTask(newStatus, FCMToken, finishListener).execute();
    }

    public static void getUnresolvedContacts(MembersResultSet resultSet) {
        new GetUnresolvedContactsTask(resultSet).execute();
    }

    /**
     * The count is delivered asynchronously through memberCount, not returned.
     */
    public static void getMembersCount(MembersCountResponse countResponse) {
        new GetMembersCountTask(countResponse).execute();
    }

    public static void getActiveMembersCount(MembersCountResponse countResponse) {
        new GetActiveMembersCountTask(countResponse).execute();
    }

    /**
     * Fire-and-forget: callers get no signal when the rows are gone.
     */
    public static void deleteAllMembers() {
        new DeleteAllMembersTask().execute();
    }



    /**
     * Each helper builds a fresh task because an AsyncTask instance can be executed only once.
     */
    private static class DeleteAllMembersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            DBClient.getInstance().getAppDB().groupMemberDAO().deleteAllMembers();
            return null;
        }
    }



    private static class GetMembersCountTask extends AsyncTask<Void, Void, Integer> {

        private final MembersCountResponse membersCountResponse;

        private GetMembersCountTask(MembersCountResponse countResponse) {
            this.membersCountResponse = countResponse;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // The DAO count is boxed to Integer here and unboxed again when passed to
            // memberCount(int).
            return DBClient.getInstance().getAppDB().groupMemberDAO().getMembersCount();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            membersCountResponse.memberCount(integer);
        }
    }

    private static class GetActiveMembersCountTask extends AsyncTask<Void, Void, Integer> {

        private final MembersCountResponse membersCountResponse;

        private GetActiveMembersCountTask(MembersCountResponse countResponse) {
            this.membersCountResponse = countResponse;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().groupMemberDAO().getActiveMembersCount();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            membersCountResponse.memberCount(integer);
        }
    }



    private static class GetMembersTask extends AsyncTask<Void, Void, List<GroupMember>> {

        private final String adminFCMToken;

        private final MembersResultSet membersResultSet;

        private GetMembersTask(String adminFCMToken, MembersResultSet membersResultSet) {
            this.adminFCMToken = adminFCMToken;
            this.membersResultSet = membersResultSet;
        }

        @Override
        protected List<GroupMember> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().groupMemberDAO().getAll(adminFCMToken);
        }

        @Override
        protected void onPostExecute(List<GroupMember> groupMembers) {
            membersResultSet.list(groupMembers);
        }
    }

    private static class AddNewTask extends AsyncTask<Void, Void, Long> {

        private final GroupMember groupMember;

        private AddNewTask(GroupMember groupMember) {
            this.groupMember = groupMember;
        }

        @Override
        protected Long doInBackground(Void... voids) {
            // The row id returned by the insert is stored back on the same object, so later
            // id-based equality and lookups use it.
            long id = DBClient.getInstance().getAppDB().groupMemberDAO().insert(groupMember);
            groupMember.setId(id);
            return id;
        }
    }

    private static class DeleteTask extends AsyncTask<Void, Void, Void> {

        private final GroupMember groupMember;
        
        private final FinishListener finishListener;

        private DeleteTask(GroupMember groupMember, FinishListener finishListener) {
            this.groupMember = groupMember;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The whole object is handed to the DAO; the object's fields are not changed by this
            // task.
            DBClient.getInstance().getAppDB().groupMemberDAO().delete(groupMember);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    private static class GetUnresolvedContactsTask extends AsyncTask<Void, Void, List<GroupMember>> {

        private final MembersResultSet membersResultSet;

        private GetUnresolvedContactsTask(MembersResultSet membersResultSet) {
            this.membersResultSet = membersResultSet;
        }

        @Override
        protected List<GroupMember> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().groupMemberDAO().getUnresolvedContacts();
        }

        @Override
        protected void onPostExecute(List<GroupMember> groupMembers) {
            membersResultSet.list(groupMembers);
        }
    }

    private static class UpdateStatusTask extends AsyncTask<Void, Void, Void> {

        private final int newStatus;

        private final String FCMToken;

        private final long groupMemberId;

        private final FinishListener finishListener;

        private UpdateStatusTask(int newStatus, String FCMToken, long groupMemberId, FinishListener finishListener) {
            this.newStatus = newStatus;
            this.FCMToken = FCMToken;
            this.groupMemberId = groupMemberId;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both the token and the member id are passed through to the DAO together with the new
            // status.
            DBClient.getInstance().getAppDB().groupMemberDAO().updateProspectStatus(newStatus, FCMToken, groupMemberId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    private static class UpdateMemberStatusTask extends AsyncTask<Void, Void, Void> {

        private final int newStatus;

        private final String FCMToken;

        private final FinishListener finishListener;

        private UpdateMemberStatusTask(int newStatus, String FCMToken, FinishListener finishListener) {
            this.newStatus = newStatus;
            this.FCMToken = FCMToken;
            this.finishListener = finishListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The update is keyed by token only; every row the DAO matches for that token receives
            // newStatus.
            DBClient.getInstance().getAppDB().groupMemberDAO().updateMemberStatus(newStatus, FCMToken);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishListener.finished();
        }
    }

    private static class GetMemberByTokenTask extends AsyncTask<Void, Void, List<GroupMember>> {

        private final String FCMToken;

        private final MembersResultSet membersResultSet;

        private GetMemberByTokenTask(String FCMToken, MembersResultSet membersResultSet) {
            this.FCMToken = FCMToken;
            this.membersResultSet = membersResultSet;
        }

        @Override
        protected List<GroupMember> doInBackground(Void... voids) {
            // The result stays a list even for a single token, so callers must handle an empty
            // list when no member matches.
            return DBClient.getInstance().getAppDB().groupMemberDAO().getMemberByToken(FCMToken);
        }

        @Override
        protected void onPostExecute(List<GroupMember> groupMembers) {
            membersResultSet.list(groupMembers);
        }
    }

    private static class GetMembersWithTokenTask extends AsyncTask<Void, Void, List<String>> {

        private final TokenListResultSet tokenListResultSet;

        private GetMembersWithTokenTask(TokenListResultSet tokenListResultSet) {
            this.tokenListResultSet = tokenListResultSet;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            return DBClient.getInstance().getAppDB().groupMemberDAO().getMembersWithToken();
        }

        @Override
        protected void onPostExecute(List<String> tokenList) {
            tokenListResultSet.list(tokenList);
        }
    }

    private static class GetActiveMembersTask extends AsyncTask<Void, Void, List<String>> {

        private final TokenListResultSet tokenListResultSet;

        private GetActiveMembersTask(TokenListResultSet tokenListResultSet) {
            this.tokenListResultSet = tokenListResultSet;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // Returns token strings only; callers that need names or statuses must query again.
            return DBClient.getInstance().getAppDB().groupMemberDAO().getActiveMembers();
        }

        @Override
        protected void onPostExecute(List<String> tokenList) {
            tokenListResultSet.list(tokenList);
        }
    }

    /**
     * Implemented by callers; list is invoked from onPostExecute, on the main thread.
     */
    public interface TokenListResultSet {
        void list(List<String> tokenList);
    }

    /**
     * Shared by getAll, getMemberByFCMToken and getUnresolvedContacts, so one implementation can
     * serve any of these queries.
     */
    public interface MembersResultSet {
        void list(List<GroupMember> groupMembers);
    }

    /**
     * Receives counts from both the all-members and the active-members count tasks.
     */
    public interface MembersCountResponse {
        void memberCount(int count);
    }

}
