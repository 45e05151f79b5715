/*
 * Shows the user's sharing groups in one list, with the group they administer on top and the
 * groups they belong to below, and handles creating, editing and deleting the own group, leaving,
 * pausing and answering join requests. setAdapter loads every GroupInfo record, moves the one
 * whose admin token equals the stored FCM token into adminGroup, and rebuilds the adapter data; a
 * broadcast with BROADCAST_ID triggers the same reload. The list is positional: index 0 is the
 * admin-section title and index 1 holds the admin group row, the edit form or the member-section
 * title, and most methods rewrite those slots by index. fabEdit follows whether an own group
 * exists, and the static onFront flag reports whether the screen is visible.
 */
package com.evveza.timetable;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.evveza.timetable.content.CustomItemAnimator;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.content.GroupInfoAdapter;
import com.evveza.timetable.content.SwipeCallback;
import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.net.ServerClient;
import com.evveza.timetable.prefs.PrefCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Показываем всю информацию по группам пользователя: свою, которую администрирует, а также те,
 * у которых он в составе участников.
 */
public class GroupInfoActivity extends AppCompatActivity {

    /** Идентификатор для BroadcastMessage */
    public static final String BROADCAST_ID = "com.evveza.timetable.GroupInfoActivity";

    /** Флаг того, что активность на сцене */
    private static boolean onFront = false;

    /** Приемник сообщений, по которому перезагружается список групп */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Created only inside the setAdapter callback on the first load, so it is null until the group
     * list has arrived; later loads reuse it with new data.
     */
    private GroupInfoAdapter groupInfoAdapter;

    /**
     * Calendar day-of-week value (1 is Sunday through 7 is Saturday) that picks the theme and the
     * action bar and list colour.
     */
    private int currentDayOfWeek;

    /**
     * True when the user has an own group; setFabIcon hides the create button then and shows it
     * otherwise.
     */
    private boolean fabEdit=false;

    /**
     * Attached to the list once, on the first load; disabled while the edit form is at index 1 and
     * enabled again in closeEdit.
     */
    private SwipeCallback swipeCallback;

    /**
     * The group whose admin token matches the stored FCMToken, or null when the user has none; set
     * by setAdapter and cleared by deleteAdminGroup.
     */
    GroupInfo adminGroup=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the day selected in the pager when it exists, otherwise today's day, so this screen
        // matches the main screen's colours.
        if(DaysPagerAdapter.isInit())
                currentDayOfWeek = DaysPagerAdapter.getSelectedDayOfWeek();
        else currentDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // The theme must be applied before super.onCreate and setContentView, or the views are
        // built with the default theme.
        setTheme(Res.getTheme(this,currentDayOfWeek));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        ActionBar actionBar=getSupportActionBar();
        // requireNonNull throws at once if the theme gives no action bar, instead of failing on
        // the next call.
        Objects.requireNonNull(actionBar).setTitle(R.string.menu_sharing_groups);
        actionBar.setBackgroundDrawable(new ColorDrawable
                (ContextCompat.getColor(this, DaysPagerAdapter.getColor(currentDayOfWeek))));
        actionBar.setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView=findViewById(R.id.rvGroups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new CustomItemAnimator());
        // The adapter and swipe helper are created later, in the load callback, not here.
        setAdapter();

        FloatingActionButton fabCreate = findViewById(R.id.fabGroups);
        fabCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrEditAdminGroup();
            }
        });

        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setAdapter();
            }
        };
        // Registered once, so the list stays current under other screens.
        registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ID));
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // When this screen is the only one in the task, finishing would leave nothing behind it,
        // so the main screen is started instead.
        if (isTaskRoot())
            startActivity(new Intent(this, MainActivity.class));
        else this.finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the first load has not finished, because the adapter does not exist yet.
        if(groupInfoAdapter!=null) groupInfoAdapter.setMembersCount();
        // Read through isOnFront so other code can tell whether this screen is in the foreground.
        onFront=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        onFront=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onFront=false;
        // Pairs with the single registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    public static boolean isOnFront(){
        return onFront;
    }

    /**
     * Leaves edit mode: the edit form at index 1 is removed, and the admin group row comes back
     * there only when adminGroup is set. Called with a null view from finishAdminGroupSave.
     */
    public void closeEdit(View view){
        Res.closeKeyboard(this,findViewById(R.id.llGroupInfoEditLayout));
        List<GroupInfoAdapter.GroupInfoItem> groupsArray=groupInfoAdapter.getData();
        groupsArray.remove(1);
        groupInfoAdapter.notifyItemRemoved(1);
        if(adminGroup!=null){
            groupsArray.add(1,getAdminGroupItem(adminGroup.getGroupName()));
            groupInfoAdapter.notifyItemInserted(1);
        }
        setFabIcon();
        // Re-enables the swipe that createOrEditAdminGroup turned off.
        swipeCallback.swipeEnabled(true);
    }

    private void setFabIcon(){
        FloatingActionButton fabCreate=findViewById(R.id.fabGroups);
        if(!fabEdit) fabCreate.show(); else fabCreate.hide();
    }

    /**
     * With fromAdminGroup true the own group is deleted for everyone; otherwise the user leaves
     * the group at position.
     */
    public void askToDeleteGroup(final boolean fromAdminGroup, final int position){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if(fromAdminGroup) deleteAdminGroup();
                    else removeYourselfFromGroup(position);
                } else groupInfoAdapter.notifyItemChanged(position);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancellable, so the dialog closes only through one of the two buttons and the row is
        // always handled.
        builder.setCancelable(false)
                .setMessage(fromAdminGroup ? R.string.dialog_delete_admin_group : R.string.dialog_delete_other_group)
                .setPositiveButton(getText(R.string.label_yes), dialogClickListener)
                .setNegativeButton(getText(R.string.label_no), dialogClickListener)
                .show();
    }

    /**
     * Expects the edit form at index 1, as placed by createOrEditAdminGroup; the cast fails for
     * any other item.
     */
    public void save(View view) {
        if(ServerClient.isNetworkAvailable()){
            List<GroupInfoAdapter.GroupInfoItem> groupsAdapterArray=groupInfoAdapter.getData();
            GroupInfoAdapter.AdminGroupInfoEdit adminGroupInfoEdit
                    =(GroupInfoAdapter.AdminGroupInfoEdit)groupsAdapterArray.get(1);
            String groupName=adminGroupInfoEdit.getEtGroupName().getText().toString();
            String adminName=adminGroupInfoEdit.getEtAdminName().getText().toString();
            // An empty group or admin name closes the form without saving, keeping the previous
            // state.
            if(groupName.length()<=0 || adminName.length()<=0)
                  closeEdit(view);
            else saveAdminGroup(groupName,adminName);
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.network_unavailable,
                    Snackbar.LENGTH_SHORT).show();
            // Without a network the edit is dropped and the form closed.
            closeEdit(view);
        }
    }

    public void startAdminGroupMembers(){
        // Requires adminGroup to be set, since its names are passed to the members screen under
        // "groupName" and "adminName".
        MainActivity.showInterstitialAd();
        Intent groupMembers = new Intent(this, AdminGroupMembersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupName",adminGroup.getGroupName());
        bundle.putString("adminName",adminGroup.getAdminName());
        groupMembers.putExtras(bundle);
        startActivity(groupMembers);
    }

    private void removeYourselfFromGroup(final int position){
        // The token is read before the delete, because setAdapter replaces the list and the
        // position no longer points at this group.
        final String adminFCMToken=((GroupInfoAdapter.GroupInfoDefaultItem)groupInfoAdapter.getData()
                .get(position)).adminFCMToken;
        GroupInfo.deleteByAdminFCMToken(adminFCMToken, new GroupInfo.GroupInfoListener() {
            @Override
            public void finished() {
                setAdapter();
                // The admin is told only after the local record is gone and the list reloaded.
                FCMHandler.sendMemberRemovedYourselFromGroup(adminFCMToken,null);
            }
        });
    }

    private void deleteAdminGroup(){
        // Members are removed through FCM first; the local group is deleted only when that
        // succeeds.
        FCMHandler.removeMembersFromAdminGroup(new ServerClient.SendFCMMessageListener() {
            @Override
            public void finished(boolean result) {
                if(result){
                    GroupInfo.deleteAdminGroup(new GroupInfo.GroupInfoListener() {
                        @Override
                        public void finished() {
                            adminGroup=null;
                            List<GroupInfoAdapter.GroupInfoItem> groupsArray=groupInfoAdapter.getData();
                            // Index 0 is the admin title and the next index 0 is the admin group
                            // row; both go and the "create group" title takes index 0.
                            groupsArray.remove(0);
                            groupInfoAdapter.notifyItemRemoved(0);
                            groupsArray.remove(0);
                            groupInfoAdapter.notifyItemRemoved(0);
                            groupsArray.add(0,getAdminGroupTitle(false));
                            groupInfoAdapter.notifyItemInserted(0);
                            fabEdit=false;
                            setFabIcon();
                        }
                    });
                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            R.string.snack_admin_group_not_deleted,Snackbar.LENGTH_LONG).show();
                    // On failure the admin row at index 1 is redrawn and the group kept.
                    groupInfoAdapter.notifyItemChanged(1);
                }
            }
        });

    }

    private void saveAdminGroup(final String groupName, final String adminName) {
        // An existing group is edited in place and members are told of the new names once the edit
        // finishes.
        if(adminGroup!=null){
            adminGroup.setGroupName(groupName);
            adminGroup.setAdminName(adminName);
            adminGroup.edit(new GroupInfo.GroupInfoListener() {
                @Override
                public void finished() {
                    FCMHandler.adminGroupChanged(groupName, adminName);
                    finishAdminGroupSave();
                }
            });
        } else {
            PrefCommon prefCommon=PrefCommon.getInstance();
            adminGroup=new GroupInfo();
            // A null id marks a new record; the admin's contact data comes from stored
            // preferences.
            adminGroup.setId(null);
            adminGroup.setAdminFCMToken(prefCommon.getString("FCMToken"));
            adminGroup.setAdminName(adminName);
            adminGroup.setAdminPhoneCountryCode(prefCommon.getString("userCountryCode"));
            adminGroup.setAdminPhoneNumber(prefCommon.getString("userPhoneNumber"));
            adminGroup.setGroupStatus(GroupInfo.STATUS_ACTIVE);
            adminGroup.setGroupName(groupName);
            adminGroup.save();
            // Runs right after save() with no completion callback, unlike the edit branch.
            finishAdminGroupSave();
        }
    }

    /**
     * Puts the edit form at index 1, prefilled from adminGroup or empty, and turns off swiping
     * until closeEdit runs.
     */
    public void createOrEditAdminGroup() {
        swipeCallback.swipeEnabled(false);
        List<GroupInfoAdapter.GroupInfoItem> groupInfoItemList=groupInfoAdapter.getData();
        GroupInfoAdapter.AdminGroupInfoEdit adminGroupInfoEdit;
        // With no own group nothing is removed, so the member-section title moves from index 1 to
        // index 2.
        if(adminGroup==null) adminGroupInfoEdit=new GroupInfoAdapter.AdminGroupInfoEdit(null,null);
        else {
            FCMHandler.adminGroupChanged(adminGroup.getGroupName(),adminGroup.getAdminName());
            adminGroupInfoEdit=new GroupInfoAdapter.AdminGroupInfoEdit(adminGroup.getGroupName(),
                    adminGroup.getAdminName());
            // Remove adminGroup item before inserting the edit-form item
            groupInfoItemList.remove(1);
            groupInfoAdapter.notifyItemRemoved(1);
        }
        // Show admin-group edit item
        groupInfoItemList.add(1,adminGroupInfoEdit);
        groupInfoAdapter.notifyItemInserted(1);
        // Hide fab
        FloatingActionButton fabCreate=findViewById(R.id.fabGroups);
        fabCreate.hide();
    }

    /**
     * A tap toggles between active and paused; other status values are ignored.
     */
    public void onGroupClick(int position,int status,String adminFCMToken){
        if(status==GroupInfo.STATUS_ACTIVE) {
            updateGroupStatus(GroupInfo.STATUS_PAUSED,position,adminFCMToken);
            // Pausing can set the flag right away; resuming leaves it to checkIsSomePaused after
            // the update, because other groups may still be paused.
            setSomePaused(true);
        }
        else if(status==GroupInfo.STATUS_PAUSED) updateGroupStatus(GroupInfo.STATUS_ACTIVE,position,adminFCMToken);
    }

    /**
     * Hides the join-request panel before sending the answer and updating the row.
     */
    public void acceptAnswer(final int position, final String adminFCMToken, final boolean accepted){
        hideAsk();
        joinAcceptedAnswer(adminFCMToken,position,accepted);
    }

    /**
     * Stored under "pausedGroups" as true when at least one member group is paused.
     */
    private void setSomePaused(boolean somePaused){
        PrefCommon.getInstance().setBoolean("pausedGroups",somePaused);
    }

    /**
     * Only member group rows count; title, admin and edit items are skipped.
     */
    private void checkIsSomePaused(){
        boolean somePaused=false;
        for(GroupInfoAdapter.GroupInfoItem item : groupInfoAdapter.getData()){
            if(item instanceof GroupInfoAdapter.GroupInfoDefaultItem)
                if(((GroupInfoAdapter.GroupInfoDefaultItem)item).status==GroupInfo.STATUS_PAUSED) somePaused=true;
        }
        setSomePaused(somePaused);
    }

    /**
     * Looks the group up by admin token and updates the first match; an empty result changes
     * nothing.
     */
    private void updateGroupStatus(final int newStatus, final int position, final String adminFCMToken){
        GroupInfo.getGroupInfoByAdminFCMToken(adminFCMToken, new GroupInfo.GroupInfoResultSet() {
            @Override
            public void resultSet(List<GroupInfo> cache) {
                if(cache.size()>0) {
                    final GroupInfo groupInfo=cache.get(0);
                    GroupInfo.updateGroupStatus(newStatus,groupInfo.getId(),
                            new GroupInfo.GroupInfoListener() {
                        @Override
                        public void finished() {
                            ((GroupInfoAdapter.GroupInfoDefaultItem)groupInfoAdapter.getData()
                                    .get(position)).status=newStatus;
                            groupInfoAdapter.notifyItemChanged(position);
                            checkIsSomePaused();
                        }
                    });
                }
            }
        });
    }

    private void hideAsk(){
        LinearLayout joinRequest=findViewById(R.id.llJoinRequest);
        joinRequest.setVisibility(View.GONE);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has shown, not only the join request.
        Objects.requireNonNull(notificationManager).cancelAll();
    }

    private void joinAcceptedAnswer(String adminFCMToken, final int position, final boolean accepted){
        FCMHandler.sendJoinToGroupAcceptAnswer(adminFCMToken,accepted,new GroupInfo.GroupInfoListener() {
            @Override
            public void finished() {
                // Accepting makes the row active; declining removes it from the list.
                if(accepted){
                    ((GroupInfoAdapter.GroupInfoDefaultItem)groupInfoAdapter.getData()
                            .get(position))
                            .status=GroupInfo.STATUS_ACTIVE;
                    groupInfoAdapter.notifyItemChanged(position);
                } else {
                    groupInfoAdapter.getData().remove(position);
                    groupInfoAdapter.notifyItemRemoved(position);
                }
            }
        });
    }

    /**
     * Puts the title with an own group at index 0, which also sets fabEdit and hides the button,
     * then closeEdit swaps the form for the admin group row.
     */
    private void finishAdminGroupSave() {
        List<GroupInfoAdapter.GroupInfoItem> groupsArray=groupInfoAdapter.getData();
        groupsArray.remove(0);
        groupsArray.add(0,getAdminGroupTitle(true));
        groupInfoAdapter.notifyItemChanged(0);
        fabEdit=true;
        closeEdit(null);
    }

    private void setAdapter(){
        // Загружаем группы, отделяя собственную группу пользователя от остальных
        GroupInfo.getGroupInfoList(new GroupInfo.GroupInfoResultSet() {
            @Override
            public void resultSet(List<GroupInfo> allGroupsCache) {
                PrefCommon prefCommon=PrefCommon.getInstance();
                String currentUserFCMToken=prefCommon.getString("FCMToken");
                // Only the first group with a matching token becomes adminGroup; the loop stops
                // right after removing it, so the iteration does not continue over the changed
                // list.
                for(GroupInfo tmpGroupInfo:allGroupsCache)
                    if (tmpGroupInfo.getAdminFCMToken().equals(currentUserFCMToken)){
                        adminGroup=tmpGroupInfo;
                        allGroupsCache.remove(tmpGroupInfo);
                        break;
                    }
                List<GroupInfoAdapter.GroupInfoItem> groupsAdapterArray =new ArrayList<>();

                boolean somePaused=false;
                for(GroupInfo tmpGroupInfo:allGroupsCache) {
                    groupsAdapterArray.add(new GroupInfoAdapter.GroupInfoDefaultItem
                            (tmpGroupInfo.getGroupName(),tmpGroupInfo.getAdminName(),
                                    tmpGroupInfo.getAdminPhoneCountryCode(),
                                    tmpGroupInfo.getAdminPhoneNumber(),
                                    tmpGroupInfo.getGroupStatus(),
                                    tmpGroupInfo.getAdminFCMToken()));
                    // The preference is rewritten from the full list on every reload.
                    if(tmpGroupInfo.getGroupStatus()==GroupInfo.STATUS_PAUSED)
                        somePaused=true;
                }
                setSomePaused(somePaused);

                // Items are added at index 0 in reverse order. With an own group and two member
                // groups the list becomes admin title, admin row, member title, group 1, group 2;
                // with neither it is "create group" title, then the "not a member" title with its
                // subtitle.
                if(allGroupsCache.size()>0) {
                    String groupsInfo=getString(R.string.label_group_member_title);
                    groupsAdapterArray.add(0,new GroupInfoAdapter.GroupInfoTitleItem(groupsInfo,
                            true,null));
                } else {
                    String noGroupMembers=getString(R.string.label_not_a_group_member);
                    GroupInfoAdapter.GroupInfoTitleItem groupInfoTitleItem
                            =new GroupInfoAdapter.GroupInfoTitleItem(noGroupMembers);
                    groupInfoTitleItem.setSubtitle(R.string.sublabel_ask_friends);
                    groupsAdapterArray.add(0, groupInfoTitleItem);
                }

                if(adminGroup==null) groupsAdapterArray.add(0,getAdminGroupTitle(false));
                else {
                    groupsAdapterArray.add(0,getAdminGroupItem(adminGroup.getGroupName()));
                    groupsAdapterArray.add(0,getAdminGroupTitle(true));
                }

                RecyclerView recyclerView=findViewById(R.id.rvGroups);

                int color=ContextCompat.getColor(GroupInfoActivity.this,
                        DaysPagerAdapter.getColor(currentDayOfWeek));

                // The swipe helper is attached only here, so later reloads replace the data
                // without attaching a second helper.
                if(groupInfoAdapter==null){
                    groupInfoAdapter=new GroupInfoAdapter(GroupInfoActivity.this, groupsAdapterArray, color);
                    recyclerView.setAdapter(groupInfoAdapter);

                    swipeCallback=new SwipeCallback(GroupInfoActivity.this,groupInfoAdapter);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
                    touchHelper.attachToRecyclerView(recyclerView);
                } else {
                    groupInfoAdapter.setData(groupsAdapterArray);
                    groupInfoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private GroupInfoAdapter.GroupInfoAdminItem getAdminGroupItem(String groupName){
        return new GroupInfoAdapter.GroupInfoAdminItem(groupName);
    }

    /**
     * Also sets fabEdit and the button's visibility to match, so each call updates the floating
     * button too.
     */
    private GroupInfoAdapter.GroupInfoTitleItem getAdminGroupTitle(boolean adminGroupExists){
        String label=null;
        View.OnClickListener onClickListener=null;
        // With no own group the title opens the edit form on tap and carries a subtitle; with one
        // it is a plain heading.
        if(!adminGroupExists) {
            label = getString(R.string.label_create_group);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createOrEditAdminGroup();
                }
            };
        } else label=getString(R.string.title_group_info_admin);
        fabEdit=adminGroupExists;
        setFabIcon();
        GroupInfoAdapter.GroupInfoTitleItem groupInfoTitleItem =
                new GroupInfoAdapter.GroupInfoTitleItem(label,true,onClickListener);
        if(!adminGroupExists) groupInfoTitleItem.setSubtitle(R.string.subtitle_create_group);
        return groupInfoTitleItem;
    }

}
