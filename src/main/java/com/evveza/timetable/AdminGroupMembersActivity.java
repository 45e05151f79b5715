/*
 * Lets a group admin see and manage members in a list themed by the selected weekday. Members load
 * asynchronously into an adapter whose list every later action edits in place, so early handlers
 * bail out while it is null. ContactsCheckerService, started on create and after contacts are
 * added, reports each contact's status by broadcast, and the receiver updates or removes matching
 * rows or shows a network error. Picked contacts come back through onActivityResult and are
 * inserted as prospects at the top. Taps toggle active and paused, resend join requests or suggest
 * installing, and deletions go through a confirmation dialog.
 */
package com.evveza.timetable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.evveza.timetable.content.CustomItemAnimator;
import com.evveza.timetable.content.FinishListener;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.GroupMemberAdapter;
import com.evveza.timetable.content.SwipeCallback;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.net.ContactsCheckerService;
import com.evveza.timetable.prefs.PrefCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class AdminGroupMembersActivity extends AppCompatActivity {

    /**
     * Extra key whose positive long value in a broadcast names a member row to drop; when absent,
     * getLong yields zero and the status path runs instead.
     */
    public static final String BROADCAST_KEY_REMOVE_MEMBER_ID = "removeMemberID";

    /**
     * Extra key for the serializable list of chosen contacts returned from ContactsActivity.
     */
    static final String KEY_EXTRA_SELECTED_CONTACTS = "keySelContacts";
    /**
     * Request code matched in onActivityResult to recognise the add-members result.
     */
    static final int RQ_CODE_ADD_MEMBERS = 714;

    /**
     * A Calendar.DAY_OF_WEEK value that selects the theme, the action bar colour and the adapter
     * colour.
     */
    private int currentDayOfWeek;
    private String groupName, adminName;
    private BroadcastReceiver broadcastReceiver;
    private GroupMemberAdapter groupMemberAdapter;
    /**
     * Keeps showInviteFriendInfo to one invite snackbar at a time; it is cleared when that
     * snackbar is dismissed.
     */
    private boolean snackbarOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Follows the day picked in the days pager when it is set up, otherwise today's weekday.
        if (DaysPagerAdapter.isInit()) {

            currentDayOfWeek = DaysPagerAdapter.getSelectedDayOfWeek();
        } else {

            currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        }
        // The theme has to be set before super.onCreate and setContentView for the inflated views
        // to use it.
        setTheme(Res.getTheme(this, currentDayOfWeek));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_group_members);

        // Without extras, groupName and adminName stay null and are passed on as null to the
        // subtitle, the service and join requests.
        Bundle args = getIntent().getExtras();
        if (args != null) {

            groupName = args.getString("groupName");
            adminName = args.getString("adminName");
        }

        ActionBar actionBar = getSupportActionBar();
        // Fails fast if the theme provides no action bar.
        Objects.requireNonNull(actionBar).setTitle(R.string.title_admin_group_members);
        actionBar.setSubtitle(groupName);

        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,
                DaysPagerAdapter.getColor(currentDayOfWeek))));
        actionBar.setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.rvAdminGroupMembers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new CustomItemAnimator());
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Loading is asynchronous, so groupMemberAdapter may still be null when the button or the
        // receiver fire.
        setAdapter();

        final FloatingActionButton fab = findViewById(R.id.fabAddMember);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing to add to before the list has loaded.
                if (groupMemberAdapter == null) return;
                // Hidden while the contacts screen opens; onResume shows it again.
                fab.hide();
                startAddMembers();
            }
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle args = intent.getExtras();
                // Before the list has loaded there is no row to change; the list is read from the
                // database, where the service has already stored the status.
                if (args != null && groupMemberAdapter != null) {

                    // A removal broadcast is handled on its own: after the first matching row
                    // goes, the handler returns without reading status fields.
                    long removedMemberID = args.getLong(BROADCAST_KEY_REMOVE_MEMBER_ID);
                    if (removedMemberID > 0) {

                        List<GroupMember> list = groupMemberAdapter.getMembers();
                        // Removes from the adapter's own list so that notifyItemRemoved(i) matches
                        // the position; the break matters because later indices shift after a
                        // removal.
                        for (int i = 0; i < list.size(); i++) {

                            if (list.get(i).getId() == removedMemberID) {

                                list.remove(i);
                                groupMemberAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                        return;
                    }

                    // A missing communicationError flag reads as false, so such broadcasts are
                    // treated as status updates keyed by phone number.
                    if (!args.getBoolean("communicationError")) {

                        String contactNumber = args.getString("contactNumber");
                        int contactStatus = args.getInt("contactStatus");
                        String contactFCMToken = args.getString("contactFCMToken");
                        updateMemberStatus(contactNumber, contactStatus, contactFCMToken);
                    } else {

                        showNetworkError();
                    }
                }
            }
        };
        // Only broadcasts with this action reach the receiver, and RECEIVER_NOT_EXPORTED keeps
        // other apps from sending them. Registered once, so rows stay current under other screens.
        ContextCompat.registerReceiver(this, broadcastReceiver,
                new IntentFilter("com.evveza.timetable.net.ContactsCheckerService"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Starts a status check for the members as soon as the screen opens.
        startService();
    }

    @Override
    public boolean onSupportNavigateUp() {

        finish();
        return true;
    }

    @Override
    protected void onResume() {

        // Hides the spinner that startAddMembers showed, once the contacts screen is left.
        ProgressBar progressBar = findViewById(R.id.pbLoadingContacts);
        progressBar.setVisibility(View.GONE);

        FloatingActionButton fab = findViewById(R.id.fabAddMember);
        fab.show();

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == RQ_CODE_ADD_MEMBERS && resultCode == RESULT_OK) {

            // A RESULT_OK reply without extras or without the contacts list throws at once.
            Bundle args = Objects.requireNonNull(intent.getExtras());

            //noinspection unchecked
            ArrayList<ContactsActivity.Contact> contacts =
                    (ArrayList<ContactsActivity.Contact>) Objects.requireNonNull(args.getSerializable(KEY_EXTRA_SELECTED_CONTACTS));
            for (ContactsActivity.Contact contact : contacts) {

                addMember(contact);
            }

            // Runs the checker again so the newly added prospects get a status.
            startService();
        }
    }

    /**
     * Called with the tapped member and its adapter position; any other status, such as a
     * prospect, does nothing.
     */
    public void onMemberClick(GroupMember member, int position) {

        // active and paused toggle between each other
        switch (member.getMemberStatus()) {

            case GroupMember.TYPE_UNKNOWN_PHONE_NAMBER: {

                Res.inviteFriendToInstallAndSignIn(this);
                break;
            }
            case GroupMember.TYPE_MEMBER_PENDING_REQUEST: {

                askToResendJoinToGroupReq(member.getFCMToken());
                break;
            }
            case GroupMember.TYPE_ACTIVE_MEMBER: {

                changeStatus(member, GroupMember.TYPE_PAUSED_MEMBER, position);
                break;
            }
            case GroupMember.TYPE_PAUSED_MEMBER: {

                changeStatus(member, GroupMember.TYPE_ACTIVE_MEMBER, position);
                break;
            }
        }
    }

    public void deleteMember(int position) {

        // The member is read before the dialog so the message and the deletion refer to the row at
        // this position. The dialog cannot be cancelled, so one of its two buttons always runs.
        final GroupMember groupMember = groupMemberAdapter.getMembers().get(position);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        deleteMember(groupMember, position);
                        break;

                    default:

                        // Any answer other than yes redraws the row at position so it shows
                        // normally again.
                        groupMemberAdapter.notifyItemChanged(position);
                        break;
                }
            }
        };

        String message = getString(R.string.dialog_delete_member_from_group, groupMember.getUserName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message).setPositiveButton(getText(R.string.label_yes), dialogClickListener)
                .setNegativeButton(getText(R.string.label_no), dialogClickListener).show();
    }

    private void changeStatus(GroupMember groupMember, int newStatus, int position) {

        // The local status and the row change only after updateStatus calls back, using the
        // position captured when the row was tapped.
        groupMember.updateStatus(newStatus, new FinishListener() {

            @Override
            public void finished() {

                groupMember.setMemberStatus(newStatus);
                groupMemberAdapter.notifyItemChanged(position);
            }
        });
    }

    private void askToResendJoinToGroupReq(final String memberFCMToken) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        // Only yes resends the request, using the member's stored FCM token; no
                        // does nothing.
                        FCMHandler.sendRequestJoinToGroup(memberFCMToken, groupName, adminName);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_resend_req).
                setPositiveButton(getText(R.string.label_yes), dialogClickListener)
                .setNegativeButton(getText(R.string.label_no), dialogClickListener).show();
    }

    private void showNetworkError() {

        Snackbar.make(findViewById(R.id.clActivityMainLayout), R.string.snack_network_error,
                Snackbar.LENGTH_LONG).show();
    }

    private void showInviteFriendInfo() {

        if (snackbarOpen) {

            return;
        }
        // Shown for 7000 ms on the accent colour; the callback resets the flag however the
        // snackbar is dismissed.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.clActivityMainLayout),
                R.string.snack_invite_friends, Snackbar.LENGTH_LONG).setDuration(7000).addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {

                snackbarOpen = false;
            }
        });

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_accent));

        snackbar.show();
        snackbarOpen = true;
    }

    private void updateMemberStatus(String contactNumber, int contactStatus, String contactFCMToken) {

        boolean inviteToInstall = false;

        // Updates only the first member whose phone number equals contactNumber. A null token
        // keeps the old one. An unknown-number status shows the install snackbar after the row is
        // redrawn.
        List<GroupMember> members = groupMemberAdapter.getMembers();
        for (int i = 0; i < members.size(); i++) {

            GroupMember member = members.get(i);
            if (member.getContactPhoneNumber().equals(contactNumber)) {

                member.setMemberStatus(contactStatus);
                if (contactFCMToken != null) {

                    member.setFCMToken(contactFCMToken);
                }
                if (contactStatus == GroupMember.TYPE_UNKNOWN_PHONE_NAMBER) {

                    inviteToInstall = true;
                }

                groupMemberAdapter.notifyItemChanged(i);
                break;
            }
        }

        if (inviteToInstall) {

            showInviteFriendInfo();
        }
    }

    private void startService() {

        // Group and admin names go to the service as extras, and it reports back through the
        // broadcasts handled in onCreate.
        Intent intent = new Intent(this, ContactsCheckerService.class);

        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        args.putString("adminName", adminName);
        intent.putExtras(args);

        this.startService(intent);
    }

    private void deleteMember(GroupMember groupMember, final int position) {

        // The row is removed only once adminRemoveMember finishes, at the position captured when
        // the dialog opened.
        FCMHandler.adminRemoveMember(groupMember, new FinishListener() {

            @Override
            public void finished() {

                groupMemberAdapter.getMembers().remove(position);
                groupMemberAdapter.notifyItemRemoved(position);
            }
        });
    }

    private void addMember(ContactsActivity.Contact contact) {

        GroupMember gm = new GroupMember();
        // A null ID and TYPE_PROSPECT mark a contact that is not yet checked; addNew is called
        // before the row is inserted.
        gm.setId(null);
        gm.setUserName(contact.name);
        gm.setContactPhoneNumber(contact.phone);
        gm.setMemberStatus(GroupMember.TYPE_PROSPECT);
        gm.addNew();

        List<GroupMember> members = groupMemberAdapter.getMembers();
        // Each contact is inserted at index 0, so the last one picked ends up on top, with one
        // notifyItemInserted(0) per contact.
        members.add(0, gm);
        groupMemberAdapter.notifyItemInserted(0);
    }

    private void setAdapter() {

        // Members are fetched for the admin's stored FCM token. Everything that needs the adapter
        // is set up in the callback.
        String adminFCMToken = PrefCommon.getInstance().getString("FCMToken");
        GroupMember.getAll(adminFCMToken, new GroupMember.MembersResultSet() {

            @Override
            public void list(List<GroupMember> members) {

                int color = ContextCompat.getColor(AdminGroupMembersActivity.this, DaysPagerAdapter.getColor(currentDayOfWeek));

                groupMemberAdapter = new GroupMemberAdapter(AdminGroupMembersActivity.this,
                        members, color);

                RecyclerView recyclerView = findViewById(R.id.rvAdminGroupMembers);
                recyclerView.setAdapter(groupMemberAdapter);
                // Swipe handling is attached only once the adapter exists, because SwipeCallback
                // is built with it.
                SwipeCallback swipeCallback = new SwipeCallback(AdminGroupMembersActivity.this,
                        groupMemberAdapter);

                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);

                // One invite snackbar is enough, so the loop stops at the first unknown number.
                for (GroupMember member : members) {

                    if (member.getMemberStatus() == GroupMember.TYPE_UNKNOWN_PHONE_NAMBER) {

                        showInviteFriendInfo();
                        break;
                    }
                }
            }
        });
    }

    private void startAddMembers() {

        ProgressBar progressBar = findViewById(R.id.pbLoadingContacts);
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, ContactsActivity.class);

        Bundle args = new Bundle();
        // Sends the current members' phone numbers under keyAlreadyMemberList to the contacts
        // screen.
        args.putSerializable("keyAlreadyMemberList", getCurrentMembers());
        intent.putExtras(args);
        startActivityForResult(intent, RQ_CODE_ADD_MEMBERS);
    }

    private ArrayList<String> getCurrentMembers() {

        // Collects phone numbers in list order, duplicates included.
        ArrayList<String> result = new ArrayList<>();
        for (GroupMember member : groupMemberAdapter.getMembers()) {

            result.add(member.getContactPhoneNumber());
        }

        return result;
    }
}
