/*
 * Shows one day's subjects in a RecyclerView, picking a layout for each row from the subject type:
 * an empty slot, a daily note, a native ad, or a regular subject row with time, order number,
 * close button and note entries. setData swaps the list in through a DiffUtil pass and, when asked
 * to initialise, starts a single native ad request whose callback inserts an ad placeholder
 * subject into the same list. Binding a row also updates shared state: the running order-number
 * counter and the latest end time that getMaxEndTime reports. Clicks go through itemClick, which
 * only acts after setEnabled(true) and opens either the editor or the note screen.
 */
package com.evveza.timetable.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evveza.colorpicker.ColorUtils;
import com.evveza.timetable.DaysPagerAdapter;
import com.evveza.timetable.MainActivity;
import com.evveza.timetable.R;
import com.evveza.timetable.Res;
import com.evveza.timetable.SubjectActivity;
import com.evveza.timetable.SubjectNoteListView;
import com.evveza.timetable.prefs.PrefCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.SubjectViewHolder> {

    /**
     * Used only as an extra in the intent that opens the subject editor.
     */
    private final int weekCycleNum;
    /**
     * The live backing list for every row, including the ad placeholder once it is inserted;
     * getData hands out this same list.
     */
    private final List<Subject> data;
    private final Context context;
    /**
     * Supplies the day-of-week number and day name passed to the editor.
     */
    private final DaysPagerAdapter.Day day;
    private final LayoutInflater layoutInflater;
    /**
     * Colours the daily note row and the ad headline and attribution; regular rows use their own
     * subject colour instead.
     */
    private final int dayColor;

    /**
     * Set by the ad load callback before the ad row is inserted, so populateNativeAdView always
     * finds an ad once such a row exists.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Set when the ad request starts and never cleared, so each adapter makes at most one ad
     * request.
     */
    private boolean adLoading = false;
    /**
     * Gates both row clicks and note entry clicks; it stays false until setEnabled(true) is
     * called.
     */
    private boolean enabled = false;

    /**
     * The next order number handed out while binding to a numbered subject that has no number yet
     * (a negative value).
     */
    private int orderNum;

    /**
     * Both stay -1 until a row is bound, and getMaxEndTime returns null while either is still -1.
     */
    private int maxEndHour;
    private int maxEndMinute;

    public DayAdapter(Context context, int dayColor, DaysPagerAdapter.Day day, int weekCycleNum) {
        this.context = context;
        this.dayColor = dayColor;
        this.day = day;
        this.weekCycleNum = weekCycleNum;
        data = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        orderNum = 1;
        maxEndHour = -1;
        maxEndMinute = -1;
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case SubjectTemplate.TYPE_EMPTY:
                itemView = layoutInflater.inflate(R.layout.subject_item_empty, parent, false);
                break;
            case SubjectTemplate.TYPE_DAILY_NOTE:
                itemView = layoutInflater.inflate(R.layout.subject_item_daily_note, parent, false);
                break;
            case SubjectTemplate.TYPE_AD:
                itemView = layoutInflater.inflate(R.layout.subject_ad, parent, false);

                // A large banner is used only for short lists, at most
                // Res.SHOW_BIG_AD_IF_ITEM_COUNT_LESS rows counted at creation time, and only when
                // Res.isAppOverMonthOld() holds.
                boolean showBigBanner = data.size() <= Res.SHOW_BIG_AD_IF_ITEM_COUNT_LESS && Res.isAppOverMonthOld();

                ViewStub viewStub = itemView.findViewById(R.id.vsAdLayoutSwitch);
                if (showBigBanner) {
                    viewStub.setLayoutResource(R.layout.ad_big_banner);
                } else {
                    viewStub.setLayoutResource(R.layout.ad_banner);
                }
                // The stub has to be inflated here, because bind later looks up ad_view and its
                // asset views inside the chosen banner layout.
                viewStub.inflate();
                break;
            default:
                // Covers every other type, empty slots included.
                itemView = layoutInflater.inflate(R.layout.subject_item, parent, false);
        }

        return new SubjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        Subject subject = data.get(position);
        holder.bind(subject, position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The subject type doubles as the view type, so onCreateViewHolder receives the same
        // constants that bind switches on.
        return data.get(position).getSubjectType();
    }

    public void setData(List<Subject> subjectList, boolean initData) {
        // A null or empty list is ignored, and the rows already shown stay as they were.
        if (subjectList != null && subjectList.size() > 0) {
            // The diff is computed before data is changed, because the callback holds the live
            // data list as its old list; clearing it first would make every row look new.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SubjectDiffCallback(data, subjectList));

            data.clear();
            data.addAll(subjectList);
            // Updates are dispatched only after the contents have been swapped, so the rebinds
            // that follow read the new subjects; an ad placeholder that is missing from
            // subjectList is removed like any other row.
            diffResult.dispatchUpdatesTo(DayAdapter.this);

            // The ad is requested only on an initialising call, and only if no request has been
            // made before.
            if (initData && !adLoading) {
                setupAd();
            }
        }
    }

    public int[] getMaxEndTime() {
        // Reflects only rows bound so far, for example rows ending at 10:45 and 11:15 give {11,
        // 15}; rows not yet bound are not counted.
        return maxEndHour > -1 && maxEndMinute > -1 ? new int[]{maxEndHour, maxEndMinute} : null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Subject> getData() {
        // Returns the adapter's own list, so changes made through it reach the rows without any
        // notify call.
        return data;
    }

    /**
     * Clicks do nothing while the adapter is disabled. In edit mode any row opens the editor.
     * Otherwise empty rows ignore the click.
     */
    public void itemClick(int position) {
        if (enabled) {
            Subject subject = data.get(position);
            if (PrefCommon.getInstance().isEditMode()) {
                startEdit(position);
            } else if (subject.getSubjectType() != SubjectTemplate.TYPE_EMPTY) {
                note(position);
            }
        }
    }

    private void startDelete(int position) {
        // One listener serves both buttons; only the positive button deletes, and the negative one
        // just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    delete(position);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The position is captured when the dialog is built and used unchanged when the user
        // confirms.
        builder.setMessage(context.getString(R.string.delete_subject, data.get(position).getSubjectName()))
                .setPositiveButton(context.getText(R.string.label_yes), dialogClickListener)
                .setNegativeButton(context.getText(R.string.label_no), dialogClickListener)
                .show();
    }

    private void delete(int position) {
        data.get(position).delete();
        // The counter and the latest end time are reset so that the full rebind triggered below
        // rebuilds them from the remaining rows.
        orderNum = 1;
        maxEndHour = -1;
        maxEndMinute = -1;
        data.remove(position);
        // Rebinds every row instead of signalling a single removal, which the reset counters above
        // depend on.
        notifyDataSetChanged();
    }

    private void startEdit(int position) {
        Subject subject = data.get(position);
        Intent intent = new Intent(context, SubjectActivity.class);
        // A java.util.Calendar day-of-week constant taken from this page's calendar.
        int dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);

        Bundle bundle = new Bundle();
        // The subject travels in serialised form under keySubject, so the editor works on a copy
        // of it.
        bundle.putSerializable("keySubject", subject);
        intent.putExtras(bundle);
        intent.putExtra("dayOfWeek", dayOfWeek);
        intent.putExtra("dayOfWeekName", day.getDayName());
        // Both colours come from the day currently selected in DaysPagerAdapter, not from this
        // adapter's dayColor.
        intent.putExtra("keySelectedDayOfWeekColor", DaysPagerAdapter.getSelectedDayOfWeekColor());
        intent.putExtra("keySelectedDayOfWeekDarkerColor", DaysPagerAdapter.getColorDarker(DaysPagerAdapter.getSelectedDayOfWeek()));
        intent.putExtra("weekCycleNum", weekCycleNum);
        context.startActivity(intent);
    }

    /**
     * The context must be a MainActivity; passing a null note opens the note screen for the
     * subject itself.
     */
    private void note(int position) {
        Subject subject = data.get(position);
        ((MainActivity) context).startNoteActivity(subject, null);
    }

    @SuppressLint("RestrictedApi")
    private void setupAd() {
        // The flag is set before the request goes out, so later initialising setData calls made
        // while it is pending do not start another.
        adLoading = true;

        AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        nativeAd = unifiedNativeAd;

                        // The ad goes at the fixed Res.IN_LIST_AD_POSITION_INDEX, or at the end of
                        // a shorter list; with an index of 3 and two rows it lands at position 2.
                        int adPosition = Res.IN_LIST_AD_POSITION_INDEX;
                        if (data.size() < Res.IN_LIST_AD_POSITION_INDEX) {
                            adPosition = data.size();
                        }
                        // The placeholder goes into the same list setData diffs, so a later
                        // setData without it removes the ad row.
                        data.add(adPosition, getAdSubject());
                        notifyItemInserted(adPosition);
                    }
                })
                .withAdListener(new AdListener() {

                    // AdListener implementation.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure is only logged; adLoading stays true, so no new request is
                        // made.
                        Log.e("DayFragment", "AdFailedToLoad errorCode=" + errorCode);
                    }

                }).build();

        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    private Subject getAdSubject() {
        // The id is set to TYPE_AD_ID so the diff callback can match the placeholder across
        // updates by id.
        Subject subject = new Subject();
        subject.setId(SubjectTemplate.TYPE_AD_ID);
        subject.setSubjectTemplateId(SubjectTemplate.TYPE_AD_ID);
        return subject;
    }

    /**
     * Relies on bind having registered every asset view on adView first, and on nativeAd already
     * being set.
     */
    private void populateNativeAdView(UnifiedNativeAdView adView) {
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // Missing optional assets are hidden with INVISIBLE, which keeps their space in the
        // layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The attribution label uses a darker shade of the day colour, while the headline below
        // uses the day colour itself.
        int darkerColor = ColorUtils.getDarkerColor(dayColor);
        TextView adAttributionView = adView.findViewById(R.id.ad_attribution);
        adAttributionView.setTextColor(darkerColor);

        // Price and store views are checked because findViewById returns null when the inflated
        // banner layout has no view with that id.
        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        TextView textViewHeadline = ((TextView) adView.getHeadlineView());
        textViewHeadline.setTextColor(dayColor);
        textViewHeadline.setText(nativeAd.getHeadline());

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Binds each row and forwards row clicks to itemClick using the row's current adapter
     * position.
     */
    class SubjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;

        SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;

        }

        @SuppressLint("SetTextI18n")
        void bind(Subject subject, int position) {
            if (subject != null) {
                int subjectType = subject.getSubjectType();
                // The subject keeps a reference to the view it is currently shown in.
                subject.setItemView(itemView);

                int defaultColor;
                int darkerColor;
                ImageView ivArrow;

                switch (subjectType) {
                    case SubjectTemplate.TYPE_DAILY_NOTE:
                        itemView.setOnClickListener(this);
                        // An alpha of 21 out of 255 gives a faint wash of the day colour behind
                        // the note.
                        int lightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(dayColor, 21);
                        LinearLayout linearLayout = itemView.findViewById(R.id.llDailyNoteLayout);
                        linearLayout.setBackgroundColor(lightColor);

                        ImageView ivIcon = itemView.findViewById(R.id.ivIcon);
                        ivIcon.setBackgroundTintList(ColorStateList.valueOf(dayColor));
                        ivIcon.setImageTintList(ContextCompat.getColorStateList(context, R.color.subject_daily_note_icon));

                        darkerColor = ColorUtils.getDarkerColor(dayColor);
                        ivArrow = itemView.findViewById(R.id.ivArrow);
                        ivArrow.setImageTintList(ColorStateList.valueOf(darkerColor));

                        TextView textViewDailNote = itemView.findViewById(R.id.tvDailNote);
                        textViewDailNote.setText(subject.getSubjectName());
                        textViewDailNote.setTextColor(dayColor);
                        break;
                    case SubjectTemplate.TYPE_AD:
                        // Each asset view has to be registered with the ad view before
                        // populateNativeAdView can fill it and hand over the ad.
                        UnifiedNativeAdView adView = itemView.findViewById(R.id.ad_view);
                        adView.setMediaView(adView.findViewById(R.id.ad_media));
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_icon));
                        adView.setPriceView(adView.findViewById(R.id.ad_price));
                        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                        adView.setStoreView(adView.findViewById(R.id.ad_store));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                        populateNativeAdView(adView);
                        break;
                    default:
                        // Empty slots also use this branch, but they skip the name and note list
                        // below.
                        itemView.setOnClickListener(this);
                        ImageView ivTypeIcon = itemView.findViewById(R.id.ivTypeIcon);
                        if (ivTypeIcon != null) {
                            // In edit mode the type icon is hidden and the close button further
                            // down is shown instead.
                            if (PrefCommon.getInstance().isEditMode()) {
                                ivTypeIcon.setVisibility(View.GONE);
                            } else {
                                ivTypeIcon.setVisibility(View.VISIBLE);
                                if (subjectType == SubjectTemplate.TYPE_PERSONAL) {
                                    ivTypeIcon.setImageResource(R.drawable.ic_person);
                                } else {
                                    if (ivTypeIcon != null) {
                                        ivTypeIcon.setImageResource(R.drawable.ic_school_subject);
                                    }
                                }
                            }
                        }

                        // Regular rows take their colours from the subject's colour index rather
                        // than the day colour.
                        defaultColor = Res.getArrayColor(subject.getColorIndex()).getDefaultColor();
                        darkerColor = ColorUtils.getDarkerColor(defaultColor);

                        ivArrow = itemView.findViewById(R.id.ivArrow);
                        ivArrow.setImageTintList(ColorStateList.valueOf(darkerColor));

                        if (subjectType != SubjectTemplate.TYPE_EMPTY) {
                            TextView textViewSubjectName = itemView.findViewById(R.id.tvSubjectName);
                            textViewSubjectName.setText(subject.getSubjectName());
                        }

                        TextView textViewSubjectTime = itemView.findViewById(R.id.tvSubjectTime);
                        textViewSubjectTime.setText(
                                Res.formatTime(subject.getStartHour(), subject.getStartMinute()) + " - " +
                                        Res.formatTime(subject.getEndHour(), subject.getEndMinute()));

                        TextView textViewOdrerNum = itemView.findViewById(R.id.tvOrderNum);
                        textViewOdrerNum.setBackgroundTintList(Res.getArrayColor(subject.getColorIndex()));
                        if (subject.getShowOrderNumber()) {
                            // A light subject colour gets the dark text variant, and a dark one
                            // gets the normal colour.
                            textViewOdrerNum.setTextColor(ContextCompat.getColor(context,
                                    !ColorUtils.isColorDark(defaultColor) ? R.color.subject_order_num_dark : R.color.subject_order_num));

                            // A negative stored number means the subject has none yet and takes
                            // the counter value; with the counter at 3 after rows numbered 1 and
                            // 2, the next such row is given 3 and keeps it on the subject.
                            int subjectOrderNum = subject.getOrderNum();
                            if (subjectOrderNum < 0) {
                                subject.setOrderNum(orderNum);
                                subjectOrderNum = orderNum;
                            }
                            textViewOdrerNum.setText(String.valueOf(subjectOrderNum));
                            textViewOdrerNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);
                            textViewOdrerNum.setPadding(0, 0, 0, 0);
                            // The counter stays past the highest number bound, so binding a row
                            // again does not advance it. Only the constructor and delete() reset
                            // it to 1.
                            orderNum = Math.max(orderNum, subjectOrderNum + 1);
                        } else {
                            // Rows without a number show a symbol instead, drawn larger and
                            // shifted up by a negative top padding of 42 pixels.
                            textViewOdrerNum.setText(R.string.no_subject_number_symbol);
                            textViewOdrerNum.setTextColor(ContextCompat.getColor(context,
                                    !ColorUtils.isColorDark(defaultColor) ? R.color.subject_no_num_symbol_dark : R.color.subject_no_num_symbol));
                            textViewOdrerNum.setPadding(0, -42, 0, 0);
                            textViewOdrerNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 77f);
                        }

                        ImageView ivClose = itemView.findViewById(R.id.ivClose);
                        if (PrefCommon.getInstance().isEditMode()) {
                            ivClose.setVisibility(View.VISIBLE);
                            ivClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row's position now, as rows may have moved since it
                                    // was bound.
                                    startDelete(getAdapterPosition());
                                }
                            });
                        } else {
                            ivClose.setVisibility(View.GONE);
                        }

                        // The later end time is found by hour first and then by minute: with 11:15
                        // stored, 11:30 raises the minute to 30, while 10:50 changes nothing.
                        if (subject.getEndHour() > maxEndHour) {
                            maxEndHour = subject.getEndHour();
                            maxEndMinute = subject.getEndMinute();
                        } else if (subject.getEndHour() == maxEndHour && subject.getEndMinute() > maxEndMinute) {
                            maxEndMinute = subject.getEndMinute();
                        }

                        if (subjectType != SubjectTemplate.TYPE_EMPTY) {
                            // getNoteEntries must not return null, since its size is read straight
                            // away.
                            SubjectNoteListView lvNoteEntries = itemView.findViewById(R.id.lvNoteEntries);
                            ArrayList<Note> noteEntries = subject.getNoteEntries();
                            // The note icons are tinted with the default color darkened by 164.
                            int noteIconColor = ColorUtils.getDarkerColor(defaultColor, 164);
                            // A fresh note adapter is set on each bind, and an empty note list
                            // hides the view.
                            if (noteEntries.size() > 0) {
                                lvNoteEntries.setAdapter(new NoteListAdapter(noteEntries, subject, noteIconColor));
                                lvNoteEntries.setVisibility(View.VISIBLE);
                            } else {
                                lvNoteEntries.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the position at click time rather than at bind time, because rows can move
            // after being bound.
            itemClick(getAdapterPosition());
        }

        /**
         * Lists one subject's notes inside its row; clicking a note opens it in MainActivity while
         * the adapter is enabled.
         */
        private class NoteListAdapter extends BaseAdapter {

            private final ArrayList<Note> noteList;
            private final Subject subject;
            private final int subjectColor;

            private NoteListAdapter(ArrayList<Note> noteList, Subject subject, int subjectColor) {
                this.noteList = noteList;
                this.subject = subject;
                this.subjectColor = subjectColor;
            }

            @Override
            public long getItemId(int position) {
                // The note's own id becomes the list item id.
                return noteList.get(position).getId();
            }

            @Override
            public Note getItem(int position) {
                return noteList.get(position);
            }

            @Override
            public int getCount() {
                return noteList.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // Recycled views are reused, but the click listener is attached again each time
                // because the position it captures changes.
                if (view == null) {
                    view = Objects.requireNonNull(layoutInflater)
                            .inflate(R.layout.subject_note_list_item, parent, false);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enabled) {
                            Note note = noteList.get(position);
                            ((MainActivity) context).startNoteActivity(subject, note);
                        }
                    }
                });

                ((ImageView) view.findViewById(R.id.ivIcon)).setImageTintList(ColorStateList.valueOf(subjectColor));
                ((TextView) view.findViewById(R.id.tvDailNote)).setText(getItem(position).getNote());

                return view;
            }
        }
    }

    /**
     * Tells DiffUtil that rows are the same subject when their ids match, and that they need no
     * rebind when the subjects are equal.
     */
    class SubjectDiffCallback extends DiffUtil.Callback {
        private final List<Subject> oldSubjects, newSubjects;

        public SubjectDiffCallback(List<Subject> oldSubjects, List<Subject> newSubjects) {
            this.oldSubjects = oldSubjects;
            this.newSubjects = newSubjects;
        }

        @Override
        public int getOldListSize() {
            return oldSubjects.size();
        }

        @Override
        public int getNewListSize() {
            return newSubjects.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The ad placeholder's fixed id lets it be matched between the old list and the new
            // one.
            return oldSubjects.get(oldItemPosition).getId() == newSubjects.get(newItemPosition).getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Relies on Subject.equals; if it reports a difference, the row is rebound even though
            // the id is the same.
            return oldSubjects.get(oldItemPosition).equals(newSubjects.get(newItemPosition));
        }
    }
}
