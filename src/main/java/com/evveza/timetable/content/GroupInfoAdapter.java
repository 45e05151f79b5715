/*
 * Drives a RecyclerView of GroupInfoItem rows of four kinds: section titles, the admin group row,
 * an edit form for the admin group's name and admin name, and other groups with their status.
 * getItemViewType returns each item's type code, onCreateViewHolder inflates the layout for that
 * code, and the holder's bind casts the item to its subclass and fills the views. Taps, accept and
 * refuse buttons, and swipes reported through SwipeCallback are passed to GroupInfoActivity by
 * casting the context, so the adapter must be created with that activity. The admin row's
 * member-count views are kept in adapter fields, so setMembersCount can refresh them later without
 * a rebind.
 */
package com.evveza.timetable.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.GroupInfoActivity;
import com.evveza.timetable.R;

import java.util.List;

@SuppressWarnings("ALL")
public class GroupInfoAdapter extends RecyclerView.Adapter<GroupInfoAdapter.GroupInfoViewHolder> implements SwipeCallback.SwipeCallbackListener {
    /**
     * Must be a GroupInfoActivity, because itemSwiped and every click handler cast it to one.
     */
    final Context context;
    final LayoutInflater layoutInflater;
    /**
     * Positions index straight into this list. setData only swaps the reference, so the caller
     * must notify the adapter afterwards.
     */
    private List<GroupInfoItem> data;
    /**
     * A color int used for group names, icon tints and the active status icon.
     */
    private final int dayColor;
    /**
     * Both views stay null until an admin row has been bound, and bind sets them together.
     * setMembersCount does nothing while tvMembersCount is null.
     */
    private TextView tvMembersCount = null;
    private TextView tvMembersInfo = null;

    public GroupInfoAdapter(Context context, List<GroupInfoItem> data, int dayColor) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.dayColor = dayColor;
    }

    public void setData(List<GroupInfoItem> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public GroupInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The default branch covers TYPE_DEFAULT_GROUP_INFO (2) and any unknown code, and it
        // inflates the plain group_info layout.
        switch (viewType) {
            case GroupInfoItem.TYPE_GROUP_INFO_TITLE:
                view = layoutInflater.inflate(R.layout.group_info_title, parent, false);
                break;
            case GroupInfoItem.TYPE_ADMIN_GROUP_INFO:
                view = layoutInflater.inflate(R.layout.group_info_admin, parent, false);
                break;
            case GroupInfoItem.TYPE_EDIT_ADMIN_GROUP_INFO:
                view = layoutInflater.inflate(R.layout.group_info_edit, parent, false);
                break;
            default:
                view = layoutInflater.inflate(R.layout.group_info, parent, false);
                break;
        }
        // The type is stored in the holder so bind switches on the layout it inflated. The item's
        // subclass must match that type or the casts in bind fail.
        return new GroupInfoViewHolder(view, viewType);
    }

    @SuppressLint({"NonConstantResourceId", "UseCompatLoadingForColorStateLists"})
    @Override
    public void onBindViewHolder(@NonNull GroupInfoViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code selects the layout. For example, a GroupInfoAdminItem returns
        // 1, which maps to group_info_admin.
        return data.get(position).getType();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void itemSwiped(int adapterPosition) {

        // The adapter removes nothing itself. It tells the activity whether the swiped row was the
        // admin group and where it was, and the activity decides what to do.
        boolean isAdminGroup = data.get(adapterPosition).getType() == GroupInfoItem.TYPE_ADMIN_GROUP_INFO;
        ((GroupInfoActivity) context).askToDeleteGroup(isAdminGroup, adapterPosition);
    }

    @Override
    public boolean isSwipeAllowed(int position) {
        // Admin rows can always be swiped, and default rows can be swiped unless they are pending.
        // For example, status 0 returns false while 1 or 2 returns true. Title and edit-form rows
        // never swipe.
        GroupInfoItem item = data.get(position);
        if (item.getType() ==  GroupInfoItem.TYPE_ADMIN_GROUP_INFO) return true;
        if (item.getType() ==  GroupInfoItem.TYPE_DEFAULT_GROUP_INFO) {
            return ((GroupInfoDefaultItem) item).status != GroupInfo.STATUS_PENDING_JOIN_REQUEST;
        }
        return false;
    }

    public List<GroupInfoItem> getData() {
        return data;
    }

    /**
     * Base class for all rows. getType returns one of these codes, and the code picks both the
     * layout and the cast done in bind.
     */
    public abstract static class GroupInfoItem {
        static final int TYPE_GROUP_INFO_TITLE = 0;
        static final int TYPE_ADMIN_GROUP_INFO = 1;
        static final int TYPE_DEFAULT_GROUP_INFO = 2;
        static final int TYPE_EDIT_ADMIN_GROUP_INFO = 3;

        abstract int getType();
    }

    public static class GroupInfoTitleItem extends GroupInfoItem {
        private final String title;
        /**
         * A value of -1 means no subtitle, and bind shows the subtitle view only for values
         * greater than -1.
         */
        private int subtitleResId;
        /**
         * A null listener leaves the row unclickable. bind clears any listener left on a recycled
         * view.
         */
        private final View.OnClickListener onClickListener;
        private final boolean bold;

        public GroupInfoTitleItem(String title) {
            this(title, false, null);
        }

        public GroupInfoTitleItem(String title, boolean bold, View.OnClickListener listener) {
            this.title = title;
            subtitleResId = -1;
            this.bold = bold;
            this.onClickListener = listener;
        }

        public void setSubtitle(int subtitleResId) {
            this.subtitleResId = subtitleResId;
        }

        public int getSubtitle() {
            return subtitleResId;
        }

        @Override
        int getType() {
            return TYPE_GROUP_INFO_TITLE;
        }
    }

    public static class GroupInfoAdminItem extends GroupInfoItem {
        private final String groupName;

        public GroupInfoAdminItem(String groupName) {
            this.groupName = groupName;
        }

        @Override
        int getType() {
            return TYPE_ADMIN_GROUP_INFO;
        }
    }

    public static class GroupInfoDefaultItem extends GroupInfoItem {
        /**
         * Passed to the activity by the row, accept and refuse callbacks to identify the group.
         */
        public final String adminFCMToken;
        private final String groupName;
        private final String adminName;
        private final String adminCountryCode;
        private final String adminPhoneNumber;
        /**
         * The status is public and mutable, and bind reads it each time. Changing it and rebinding
         * updates the row's icon, clickability and swipe rule.
         */
        public int status;

        public GroupInfoDefaultItem(String groupName, String adminName, String adminCountryCode, String adminPhoneNumber, int status, String adminFCMToken) {
            this.groupName = groupName;
            this.adminName = adminName;
            this.adminCountryCode = adminCountryCode;
            this.adminPhoneNumber = adminPhoneNumber;
            this.status = status;
            this.adminFCMToken = adminFCMToken;
        }

        @Override
        int getType() {
            return TYPE_DEFAULT_GROUP_INFO;
        }
    }

    public static class AdminGroupInfoEdit extends GroupInfoItem {
        private final String groupName;
        private final String adminName;
        /**
         * These fields are filled in bind so the activity can read the typed text through the
         * getters. They stay null until the edit row is bound and then point at the views from the
         * latest bind.
         */
        private EditText etGroupName;
        private EditText etAdminName;

        public AdminGroupInfoEdit (String groupName, String adminName) {
            this.groupName = groupName;
            this.adminName = adminName;
        }

        private void setEtGroupName(EditText etGroupName) {
            this.etGroupName = etGroupName;
        }

        private void setEtAdminName(EditText etAdminName) {
            this.etAdminName = etAdminName;
        }

        public EditText getEtGroupName() {
            return etGroupName;
        }

        public EditText getEtAdminName() {
            return etAdminName;
        }

        @Override
        int getType() {
            return TYPE_EDIT_ADMIN_GROUP_INFO;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMembersCount() {
        if (tvMembersCount != null) {
                GroupMember.getMembersCount(new GroupMember.MembersCountResponse() {
                    @Override
                    public void memberCount(int count) {
                        tvMembersCount.setText(context.getString(R.string.blank, count));
                        if (count == 0) {
                            tvMembersInfo.setText(R.string.label_no_members_info);
                        } else {
                            tvMembersInfo.setText(R.string.label_members_info);
                        }
                    }
                });
        }
    }

    class GroupInfoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Refers to the same view as ViewHolder's itemView, kept under the same name.
         */
        private final View itemView;
        private final int viewType;

        private GroupInfoViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.viewType = viewType;
        }

        @SuppressLint({"ResourceAsColor", "UseCompatLoadingForColorStateLists", "SetTextI18n"})
        private void bind(final int position) {
            // Each click handler below captures this bind-time position together with the item's
            // fields.
            GroupInfoItem groupInfoItem = data.get(position);
            switch (viewType) {
                case GroupInfoItem.TYPE_GROUP_INFO_TITLE:
                    GroupInfoTitleItem groupInfoTitleItem = (GroupInfoTitleItem) groupInfoItem;
                    //initialize title
                    TextView tvTitle = itemView.findViewById(R.id.tvGroupInfoTitle);
                    tvTitle.setText(groupInfoTitleItem.title);
                    //initialize subtitle
                    TextView tvSubtitle = itemView.findViewById(R.id.tvGroupInfoSubtitle);
                    // Only a real resource id, meaning one above -1, is shown. Otherwise the view
                    // is hidden so a recycled row does not keep an old subtitle.
                    if (groupInfoTitleItem.getSubtitle() > -1) {
                        tvSubtitle.setText(groupInfoTitleItem.getSubtitle());
                        tvSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        tvSubtitle.setVisibility(View.GONE);
                    }
                    if (groupInfoTitleItem.bold) {
                        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
                    } else {
                        // Typeface.create with NORMAL derives a non-bold face from the current
                        // one, which resets a recycled row that was bold. Passing the same
                        // typeface with NORMAL to setTypeface would keep the bold.
                        tvTitle.setTypeface(Typeface.create(tvTitle.getTypeface(), Typeface.NORMAL));
                    }
                    if (groupInfoTitleItem.onClickListener != null) {
                        itemView.setOnClickListener(groupInfoTitleItem.onClickListener);
                    } else {
                        // Cleared explicitly so a recycled title row does not keep an earlier
                        // row's click action.
                        itemView.setOnClickListener(null);
                    }
                    break;
                case GroupInfoItem.TYPE_ADMIN_GROUP_INFO:
                    // Tapping the group area opens create/edit, and tapping the members area opens
                    // the member list.
                    LinearLayout llAdminGroupInfo = itemView.findViewById(R.id.llAdminGroupInfo);
                    llAdminGroupInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GroupInfoActivity) context).createOrEditAdminGroup();

                        }
                    });
                    LinearLayout llMembers = itemView.findViewById(R.id.llMembers);
                    llMembers.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GroupInfoActivity) context).startAdminGroupMembers();
                        }
                    });
                    GroupInfoAdminItem groupInfoAdminItem = (GroupInfoAdminItem) groupInfoItem;
                    TextView tvGroupName = itemView.findViewById(R.id.tvGroupName);
                    tvGroupName.setTextColor(dayColor);
                    tvGroupName.setText(groupInfoAdminItem.groupName);
                    // These views are stored in adapter fields so setMembersCount can update them
                    // outside bind.
                    tvMembersInfo = itemView.findViewById(R.id.tvMembersInfo);
                    ImageView ivGroupMembers = itemView.findViewById(R.id.ivGroupMembers);
                    ivGroupMembers.setImageTintList(ColorStateList.valueOf(dayColor));

                    tvMembersCount = itemView.findViewById(R.id.tvMembersCount);
                    tvMembersCount.setTextColor(dayColor);
                    // Refreshes the count as soon as the views are captured, so the row never
                    // shows stale text from a recycled view.
                    setMembersCount();
                    break;
                case GroupInfoItem.TYPE_EDIT_ADMIN_GROUP_INFO:
                    EditText etGroupName = itemView.findViewById(R.id.etGroupName);
                    AdminGroupInfoEdit adminGroupInfoEdit = (AdminGroupInfoEdit) groupInfoItem;
                    if (adminGroupInfoEdit.groupName != null) {
                        etGroupName.setText(adminGroupInfoEdit.groupName);
                    } else {
                        // Setting null clears text that a recycled edit row may still hold.
                        etGroupName.setText(null);
                    }
                    EditText etAdminName = itemView.findViewById(R.id.etAdminName);
                    if (adminGroupInfoEdit.adminName != null) {
                        etAdminName.setText(adminGroupInfoEdit.adminName);
                    } else {
                        etAdminName.setText(null);
                    }
                    // Hands the live EditTexts to the item so the activity can read them through
                    // the item.
                    adminGroupInfoEdit.setEtGroupName(etGroupName);
                    adminGroupInfoEdit.setEtAdminName(etAdminName);
                    break;
                default:
                    //not AdminGroupInfo and Not GroupInfoTitle
                    //this is DefaultGroupInfo
                    GroupInfoDefaultItem groupInfoDefaultItem = (GroupInfoDefaultItem) groupInfoItem;
                    LinearLayout llGroupInfoLayout = itemView.findViewById(R.id.llGroupInfoLayout);
                    // Pending rows get no row click, and their actions go through the accept and
                    // refuse buttons instead. Other rows pass position, current status and token
                    // to the activity.
                    if (groupInfoDefaultItem.status != GroupInfo.STATUS_PENDING_JOIN_REQUEST) {
                        llGroupInfoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((GroupInfoActivity) context).onGroupClick(position, groupInfoDefaultItem.status, groupInfoDefaultItem.adminFCMToken);

                            }
                        });
                    } else {
                        // a recycled row may hold an earlier group's click
                        llGroupInfoLayout.setOnClickListener(null);
                    }
                    ImageView ivGroupIcon = itemView.findViewById(R.id.ivGroupIcon);
                    ivGroupIcon.setImageTintList(ColorStateList.valueOf(dayColor));

                    TextView tvGroupNameDefault = itemView.findViewById(R.id.tvGroupName);
                    tvGroupNameDefault.setTextColor(dayColor);
                    tvGroupNameDefault.setText(groupInfoDefaultItem.groupName);

                    TextView tvAdminName = itemView.findViewById(R.id.tvAdminName);
                    // Builds a line such as "Admin (+44 1234)". Any null field is printed as
                    // "null" by string concatenation.
                    tvAdminName.setText(groupInfoDefaultItem.adminName + " (+" + groupInfoDefaultItem.adminCountryCode + " " + groupInfoDefaultItem.adminPhoneNumber + ")");

                    ImageView ivGroupStatus = itemView.findViewById(R.id.ivGroupStatus);
                    LinearLayout llJoinRequest = itemView.findViewById(R.id.llJoinRequest);
                    TextView tvAccept = itemView.findViewById(R.id.tvAccept);
                    // Accept and refuse listeners are set on every bind, but their container is
                    // visible only for pending rows.
                    tvAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GroupInfoActivity) context).acceptAnswer(position, groupInfoDefaultItem.adminFCMToken, true);
                        }
                    });
                    TextView tvRefuse = itemView.findViewById(R.id.tvRefuse);
                    tvRefuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((GroupInfoActivity) context).acceptAnswer(position, groupInfoDefaultItem.adminFCMToken, false);
                        }
                    });
                    TextView tvStatus = itemView.findViewById(R.id.tvStatus);

                    // Status 0 shows the join buttons and hides the status text. Status 2 shows
                    // the paused icon and label. Any other value, including 1, is drawn as active.
                    switch (groupInfoDefaultItem.status) {
                        case GroupInfo.STATUS_PENDING_JOIN_REQUEST:
                            llJoinRequest.setVisibility(View.VISIBLE);
                            ivGroupStatus.setImageResource(R.drawable.ic_join_to_group);
                            // Pending and paused icons use the accent color, while active uses
                            // dayColor.
                            ivGroupStatus.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.color_accent)));
                            tvStatus.setVisibility(View.GONE);
                            break;
                        case GroupInfo.STATUS_PAUSED:
                            llJoinRequest.setVisibility(View.GONE);
                            ivGroupStatus.setImageResource(R.drawable.ic_pause);
                            ivGroupStatus.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.color_accent)));
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(R.string.status_paused);
                            break;
                        default: //STATUS_ACTIVE
                            llJoinRequest.setVisibility(View.GONE);
                            ivGroupStatus.setImageResource(R.drawable.ic_active);
                            ivGroupStatus.setImageTintList(ColorStateList.valueOf(dayColor));
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(R.string.status_active);
                    }
            }
        }
    }
}
