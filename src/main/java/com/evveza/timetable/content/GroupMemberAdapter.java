package com.evveza.timetable.content;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.AdminGroupMembersActivity;
import com.evveza.timetable.R;

import java.util.List;

/**
 * Lists the members of the admin's group: name, phone number and what the member's status means.
 * A tap goes to the activity's onMemberClick and a swipe to its deleteMember, which asks first.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder>
        implements SwipeCallback.SwipeCallbackListener {

    private final AdminGroupMembersActivity activity;
    private final LayoutInflater layoutInflater;
    /**
     * The activity adds, removes and updates members in this list itself and then notifies the
     * adapter, so it is handed out as is by getMembers.
     */
    private final List<GroupMember> members;
    private final int dayColor;
    private final int accentColor;

    public GroupMemberAdapter(AdminGroupMembersActivity activity, List<GroupMember> members, int dayColor) {
        this.activity = activity;
        this.members = members;
        this.dayColor = dayColor;
        layoutInflater = LayoutInflater.from(activity);
        accentColor = ContextCompat.getColor(activity, R.color.color_accent);
    }

    @NonNull
    @Override
    public GroupMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.group_member_item, parent, false);
        return new GroupMemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupMemberViewHolder holder, int position) {
        // The position is read at click time, because rows shift when members are added or
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    activity.onMemberClick(members.get(adapterPosition), adapterPosition);
                }
            }
        });
        holder.bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    /**
     * The row stays swiped away until the activity removes it (delete confirmed) or rebinds it
     * (delete refused).
     */
    @Override
    public void itemSwiped(int position) {
        activity.deleteMember(position);
    }

    @Override
    public boolean isSwipeAllowed(int position) {
        return true;
    }

    class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivMemberIcon;
        private final TextView tvMemberName;
        private final TextView tvMemberPhoneNumber;
        private final TextView tvMemberStatus;
        private final ImageView ivMemberStatus;

        GroupMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            ivMemberIcon = itemView.findViewById(R.id.ivMemberIcon);
            tvMemberName = itemView.findViewById(R.id.tvMemberName);
            tvMemberPhoneNumber = itemView.findViewById(R.id.tvMemberPhoneNumber);
            tvMemberStatus = itemView.findViewById(R.id.tvMemberStatus);
            ivMemberStatus = itemView.findViewById(R.id.ivMemberStatus);
        }

        /**
         * Active members are drawn in the day colour; every status that waits for someone or
         * keeps the member from getting shared data uses the accent colour.
         */
        void bind(GroupMember member) {
            ivMemberIcon.setImageTintList(ColorStateList.valueOf(dayColor));
            tvMemberName.setText(member.getUserName());
            tvMemberPhoneNumber.setText(member.getContactPhoneNumber());

            int statusText;
            int statusIcon;
            int statusColor = accentColor;
            switch (member.getMemberStatus()) {
                case GroupMember.TYPE_UNKNOWN_PHONE_NAMBER:
                    statusText = R.string.status_member_not_using_app;
                    statusIcon = R.drawable.ic_person_add;
                    break;
                case GroupMember.TYPE_MEMBER_PENDING_REQUEST:
                    statusText = R.string.status_member_pending_request;
                    statusIcon = R.drawable.ic_join_to_group;
                    break;
                case GroupMember.TYPE_MEMBER_DENY_REQUEST:
                    statusText = R.string.status_member_refused_request;
                    statusIcon = R.drawable.ic_close;
                    break;
                case GroupMember.TYPE_ACTIVE_MEMBER:
                    statusText = R.string.status_active;
                    statusIcon = R.drawable.ic_active;
                    statusColor = dayColor;
                    break;
                case GroupMember.TYPE_PAUSED_MEMBER:
                    statusText = R.string.status_paused;
                    statusIcon = R.drawable.ic_pause;
                    break;
                default: // TYPE_PROSPECT: added, not yet looked up at the backend
                    statusText = R.string.status_member_checking;
                    statusIcon = R.drawable.ic_person_add;
                    statusColor = dayColor;
                    break;
            }
            tvMemberStatus.setText(statusText);
            tvMemberStatus.setTextColor(statusColor);
            ivMemberStatus.setImageResource(statusIcon);
            ivMemberStatus.setImageTintList(ColorStateList.valueOf(statusColor));
        }
    }
}
