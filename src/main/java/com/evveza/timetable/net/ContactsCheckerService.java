/*
 * Started service that works through unresolved group members one at a time. For each one it asks
 * the server whether the phone number has an FCM token, stores the resulting status and broadcasts
 * it. Control runs as a callback chain: loadUnresolvedContacts fetches the list, removeChecked
 * drops members already handled, processList takes the head, and checkContact queries the server.
 * contactStatusUpdated then continues through checkListAndReload. The list is refetched whenever
 * it drains, so the service stops only when a refetch yields no unchecked member or the server
 * cannot be reached. The working flag and checkedList are shared across all these callbacks.
 */
package com.evveza.timetable.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.evveza.timetable.content.FinishListener;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.fcm.FCMHandler;

import java.util.ArrayList;
import java.util.List;

public class ContactsCheckerService extends Service {

    /**
     * Action of every broadcast intent sent here, so receivers register for this string.
     */
    public static final String CONTACTS_CHECKER_SERVICE = "com.evveza.timetable.net.ContactsCheckerService";
    public static final String BROADCAST_KEY_CONTACT_STATUS = "contactStatus";
    public static final String BROADCAST_KEY_CONTACT_FCM_TOKEN = "contactFCMToken";
    public static final String BROADCAST_KEY_CONTACT_NUMBER = "contactNumber";
    public static final String BROADCAST_KEY_COMMUNICATION_ERROR = "communicationError";

    public static final String BUNDLE_KEY_GROUP_NAME = "groupName";
    public static final String BUNDLE_KEY_ADMIN_NAME = "adminName";

    private static final String TAG = "sharesys";
    private static final boolean DEBUG = false;

    /**
     * Set on the first start and cleared by finish, so a start arriving mid-run does not launch a
     * second parallel chain.
     */
    private boolean working = false;
    private List<GroupMember> contactList;
    /**
     * Members already queried by this instance; refetched lists are filtered against it, otherwise
     * each reload would query the same still-unresolved members forever.
     */
    private final List<GroupMember> checkedList = new ArrayList<>();
    private String groupName;
    private String adminName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start during a run only returns, so the group and admin names from the first intent
        // are the ones used for every join request in the run.
        if (!working) {
            working = true;
            Bundle extra = intent.getExtras();
            if (extra != null) {
                groupName = extra.getString(BUNDLE_KEY_GROUP_NAME);
                adminName = extra.getString(BUNDLE_KEY_ADMIN_NAME);
                loadUnresolvedContacts();
            }
        }
        // restarted after being killed, the service gets its intent, with the names, again
        return START_REDELIVER_INTENT;
    }

    private void loadUnresolvedContacts() {
        GroupMember.getUnresolvedContacts(new GroupMember.MembersResultSet() {
            @Override
            public void list(List<GroupMember> list) {
                contactList = list;
                removeChecked();
                processList();
            }
        });
    }

    /**
     * Matching uses contains, so GroupMember equality decides what counts as checked; for example,
     * a fetch of A, B, C after A was checked leaves B, C.
     */
    private void removeChecked() {
        List<GroupMember> unchecked = new ArrayList<>();
        for (GroupMember g: contactList) {
            if (!checkedList.contains(g)) {
                unchecked.add(g);
            }
        }
        contactList = new ArrayList<>(unchecked);
    }

    /**
     * The head is recorded as checked before it is queried, so a reload started later cannot pick
     * it again; an empty list ends the service.
     */
    private void processList() {
        if (contactList.size() > 0) {
            GroupMember gm = contactList.get(0);
            checkedList.add(gm);
            contactList.remove(0);
            checkContact(gm);
        } else {
            finish();
        }
    }

    private void checkContact(GroupMember groupMember) {
        ServerClient.getMemberFCMToken(groupMember.getContactPhoneNumber(), new ServerClient.MemberFCMTokenResponse() {
            @Override
            public void response(String contactPhoneNumber, String memberFCMToken) {
                // Both values null is how ServerClient reports no usable answer, while a phone
                // number with a null token means the server answered but has no token.
                boolean serverAnswered = true;
                if (contactPhoneNumber == null && memberFCMToken == null) {
                    serverAnswered = false;
                }
                contactStatusUpdated(groupMember, contactPhoneNumber, memberFCMToken, !serverAnswered);
            }
        });
    }

    private void finish() {
        working = false;
        contactList = null;
        stopSelf();
    }

    private void contactStatusUpdated(GroupMember groupMember, final String contactNumber, final String FCMToken, boolean communicationError) {
        Intent intent = new Intent(CONTACTS_CHECKER_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(BROADCAST_KEY_COMMUNICATION_ERROR, communicationError);

        if (!communicationError) {
            // a pending request when the contact has an FCM token on the server, unknown otherwise
            int status = GroupMember.TYPE_MEMBER_PENDING_REQUEST;
            if (FCMToken == null) {
                status = GroupMember.TYPE_UNKNOWN_PHONE_NAMBER;
            }
            // Only a changed status is written and broadcast; an unchanged one moves straight on
            // to the next member.
            if (groupMember.getMemberStatus() != status) {
                final int finalStatus = status;
                GroupMember.updateStatus(status, FCMToken, groupMember.getId(), new FinishListener() {
                    @Override
                    public void finished() {
                        // The broadcast and the next step wait for the stored update, so receivers
                        // reading the database see the new status.
                        sendBroadcast(finalStatus, intent, bundle, FCMToken, contactNumber);
                        checkListAndReload();
                    }
                });
            } else {
                checkListAndReload();
            }
        } else {
            // A communication error broadcasts only the error flag and stops the run, leaving the
            // remaining members for a later start.
            intent.putExtras(bundle);
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Refetching picks up members that became unresolved meanwhile; removeChecked keeps old ones
     * out, and an empty result stops the service.
     */
    private void checkListAndReload() {
        if (contactList.size() > 0) {
            processList();
        } else {
            loadUnresolvedContacts();
        }
    }

    private void sendBroadcast(int finalStatus, Intent intent, Bundle bundle, String FCMToken, String contactNumber) {
        // A contact who now has a token is sent a join request naming the group and admin before
        // the status broadcast goes out.
        if (finalStatus == GroupMember.TYPE_MEMBER_PENDING_REQUEST) {
            FCMHandler.sendRequestJoinToGroup(FCMToken, groupName, adminName);
        }

        bundle.putString(BROADCAST_KEY_CONTACT_NUMBER, contactNumber);
        bundle.putInt(BROADCAST_KEY_CONTACT_STATUS, finalStatus);
        // The token extra is absent when there is no token, so receivers must treat its absence as
        // unknown.
        if (FCMToken != null) {
            bundle.putString(BROADCAST_KEY_CONTACT_FCM_TOKEN, FCMToken);
        }
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
