/*
 * Shows subject templates in a RecyclerView and lets the user add, edit and swipe-delete them in
 * place. Editing reuses row 0: addNew and startEdit put the template there with edit set, so
 * getItemViewType gives that row the form layout, and save or cancelEdit leave that mode.
 * stForDeleteOrEdit and deleteOrEditPosition hold the template being edited or deleted and its
 * former row, shared by the edit, delete and undo paths. While a form or a delete snackbar is
 * open, swiping and the floating button are off, switched through the SubjectListActivity that
 * context must be.
 */
package com.evveza.timetable.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evveza.colorpicker.ColorDialog;
import com.evveza.timetable.DaysPagerAdapter;
import com.evveza.timetable.R;
import com.evveza.timetable.Res;
import com.evveza.timetable.SubjectListActivity;

import java.util.ArrayList;
import java.util.List;

public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectTemplateViewHolder>
        implements SwipeCallback.SwipeCallbackListener {

    private static final int VIEW_TYPE_LIST = 0;
    private static final int VIEW_TYPE_EDIT = 1;

    private final Context context;
    /**
     * True while row 0 holds the edit form; only then does position 0 get VIEW_TYPE_EDIT.
     */
    private boolean edit;
    /**
     * Set by the snackbar's undo action so that onDismissed skips deleting the swiped template.
     */
    private boolean undo;
    /**
     * Template being edited or swiped away, together with its former row below; null and -1 when
     * nothing is pending. A null value makes save treat the form as a new template.
     */
    private SubjectTemplate stForDeleteOrEdit;
    private int deleteOrEditPosition;
    private final LayoutInflater layoutInflater;
    private List<SubjectTemplate> data;
    private final RecyclerView recyclerView;

    public SubjectListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;

        data = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        edit = false;
    }

    @NonNull
    @Override
    public SubjectTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView;
        if (viewType == VIEW_TYPE_LIST) {
            itemView = layoutInflater.inflate(R.layout.subject_list_item, parent, false);
        } else {
            itemView = layoutInflater.inflate(R.layout.subject_list_edit_item, parent, false);
        }
        return new SubjectTemplateViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final SubjectTemplateViewHolder holder, int position) {
        // A tap starts an edit only while swiping is enabled, which is off during an edit or a
        // pending delete. The list scrolls to the top because the form opens in row 0.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((SubjectListActivity)context).getSwipeCallback().isSwipeEnabled()) {
                    recyclerView.scrollToPosition(0);
                    // getAdapterPosition gives the row at click time rather than the position this
                    // holder was bound at.
                    startEdit(holder.getAdapterPosition());
                }
            }
        });
        holder.bind(data.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // With edit true, row 0 gets VIEW_TYPE_EDIT and row 1 onward VIEW_TYPE_LIST.
        if (edit && position == 0) {
            return VIEW_TYPE_EDIT;
        }
        return VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<SubjectTemplate> newData) {
        if (data != null) {
            // The diff is computed before data is cleared because the callback reads the current
            // list in place. Rows are matched by id and compared with equals.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SubjectListDiffCallback(data, newData));
            data.clear();
            data.addAll(newData);
            diffResult.dispatchUpdatesTo(this);
        } else {
            // first initialization
            data = newData;
        }
    }

    /**
     * Disables swiping and hides the button, then inserts the template at row 0 as the edit form.
     */
    public void addNew(SubjectTemplate subjectTemplate) {
        setSwiping(false);
        edit = true;
        data.add(0, subjectTemplate);
        notifyItemInserted(0);
    }

    /**
     * Removes the form row. When the form held an existing template (non-zero id), its colour is
     * restored from getOldColorIndex if that is above -1, and it goes back to its former row. For
     * a template added through addNew alone, stForDeleteOrEdit is null and only the form row goes.
     */
    public void cancelEdit() {
        edit = false;
        EditText etSubjectName = ((Activity) context).findViewById(R.id.etSubjectName);
        etSubjectName.setError(null);
        Res.closeKeyboard((Activity) context, etSubjectName);
        data.remove(0);
        notifyItemRemoved(0);
        if (stForDeleteOrEdit != null && stForDeleteOrEdit.getId() != 0) {
            if (stForDeleteOrEdit.getOldColorIndex() > -1) {
                stForDeleteOrEdit.setColorIndex(stForDeleteOrEdit.getOldColorIndex());
            }
            data.add(deleteOrEditPosition, stForDeleteOrEdit);
            notifyItemInserted(deleteOrEditPosition);
            stForDeleteOrEdit = null;
            deleteOrEditPosition = -1;
        }
        setSwiping(true);
    }

    public boolean isOnEdit() {return edit;}

    public void save() {
        final EditText etSubjectName = ((Activity) context).findViewById(R.id.etSubjectName);
        // The name is normalised by Res.formatInput and written back before the empty check, so
        // input that formats to empty is rejected with an error.
        etSubjectName.setText(Res.formatInput(etSubjectName.getText().toString()));
        if (TextUtils.isEmpty(etSubjectName.getText())) {
            etSubjectName.setError(context.getString(R.string.error_subject_name));
            etSubjectName.requestFocus();
            return;
        }

        final String name = etSubjectName.getText().toString();
        if (stForDeleteOrEdit != null) {
            // edit
            saveEdited(name);
        } else {
            // new
            saveNew(name);
        }
    }

    @Override
    public void itemSwiped(int position) {
        undo = false;
        setSwiping(false);
        stForDeleteOrEdit = data.get(position);
        deleteOrEditPosition = position;
        data.remove(position);
        notifyItemRemoved(position);
        showUndoSnacbar(stForDeleteOrEdit.getSubjectName());
    }

    @Override
    public boolean isSwipeAllowed(int position) {
        return true;
    }

    /**
     * Moves the tapped template to row 0 as the edit form. For example, tapping row 3 removes it
     * there and inserts it at 0, and cancelEdit puts it back at 3.
     */
    private void startEdit(int position) {
        stForDeleteOrEdit = data.get(position);
        deleteOrEditPosition = position;
        data.remove(position);
        notifyItemRemoved(position);
        addNew(stForDeleteOrEdit);
    }

    /**
     * An unchanged name skips the lookup. Otherwise the asynchronous lookup decides: no match
     * renames and continues, and a match with another id shows the exists error. A match with the
     * same id does nothing.
     */
    private void saveEdited(final String name) {
        if (isChangedName(stForDeleteOrEdit, name)) {
            // name check
            SubjectTemplate.getSubjectTemplateByName(name, result -> {
                if (result == null) {
                    stForDeleteOrEdit.updateName(name);
                    checkColorAndType();
                } else if (result.getId() != stForDeleteOrEdit.getId()){
                    setErrorAlreadyExists(name);
                }
            });
        } else {
            checkColorAndType();
        }
    }

    /**
     * The colour is written only when it differs from getOldColorIndex, and the type only when the
     * spinner position differs. The spinner position is used directly as the type value, as in
     * bind's setSelection.
     */
    private void checkColorAndType() {
        if (isChangedColor(stForDeleteOrEdit)) {
            stForDeleteOrEdit.updateColorIndex(null);
        }
        Spinner spSubjectTypes = ((Activity) context).findViewById(R.id.spSubjectTypes);
        int selectedType = spSubjectTypes.getSelectedItemPosition();
        if (isChangedType(stForDeleteOrEdit, selectedType)) {
            stForDeleteOrEdit.changeType(selectedType);
        }
        // Runs even when nothing changed, so the form always closes.
        subjectTemplateSaved(stForDeleteOrEdit);
    }

    private boolean isChangedName(SubjectTemplate subjectTemplate, String newName) {
        return !subjectTemplate.getSubjectName().equals(newName);
    }

    private boolean isChangedType(SubjectTemplate subjectTemplate, int newType) {
        return subjectTemplate.getType() != newType;
    }

    private boolean isChangedColor(SubjectTemplate subjectTemplate) {
        return subjectTemplate.getColorIndex() != subjectTemplate.getOldColorIndex();
    }

    private void setErrorAlreadyExists(String name) {
        EditText etSubjectName = ((Activity) context).findViewById(R.id.etSubjectName);
        etSubjectName.setError(context.getString(R.string.error_exists_subject_name, name));
        etSubjectName.requestFocus();
    }

    /**
     * The snackbar shows for 3000 ms, because setDuration replaces LENGTH_LONG.
     */
    private void showUndoSnacbar(String name) {
        Snackbar.make(((Activity) context).findViewById(R.id.clMainSubjectListLayout)
                , context.getString(R.string.snack_delete_subject, name)
                , Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_undo, v -> undoDelete())
                .setActionTextColor(ContextCompat.getColor(context, R.color.color_accent))
                .setDuration(3000)
                .addCallback(new Snackbar.Callback() {
                    // Runs on every dismissal, including after undo. It restores swiping and
                    // clears the pending template, so a later swipe or edit starts fresh.
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        if (!undo) {
                            stForDeleteOrEdit.delete();
                        }
                        setSwiping(true);
                        stForDeleteOrEdit = null;
                        deleteOrEditPosition = -1;
                    }
                })
                .show();
    }

    /**
     * Requires context to be a SubjectListActivity, or the cast fails. The button is shown only
     * while swiping is on.
     */
    private void setSwiping(boolean value) {
        ((SubjectListActivity)context).getSwipeCallback().swipeEnabled(value);
        if (value) {
            ((SubjectListActivity) context).getFab().show();
        } else {
            ((SubjectListActivity) context).getFab().hide();
        }
    }

    /**
     * Reinserts the template at the row it was swiped from; onDismissed later clears the pending
     * state.
     */
    private void undoDelete() {
        undo = true;
        data.add(deleteOrEditPosition, stForDeleteOrEdit);
        notifyItemInserted(deleteOrEditPosition);
    }

    /**
     * Fills in the template already in row 0 from the form and saves it. subjectTemplateSaved runs
     * only from saveNew's callback, and a name that any existing template uses is refused.
     */
    private void saveNew(final String name) {
        SubjectTemplate.getSubjectTemplateByName(name, result -> {
            if (result == null) {
                SubjectTemplate newSubjectTemplate = data.get(0);
                Spinner spSubjectTypes = ((Activity) context).findViewById(R.id.spSubjectTypes);
                newSubjectTemplate.setSubjectName(name);
                newSubjectTemplate.setType(spSubjectTypes.getSelectedItemPosition());
                newSubjectTemplate.saveNew(() -> subjectTemplateSaved(newSubjectTemplate));
            } else {
                setErrorAlreadyExists(name);
            }
        });
    }

    /**
     * Puts the saved template in row 0 and reports the row as changed. Because edit is already
     * false, the row rebinds with the list layout.
     */
    private void subjectTemplateSaved(SubjectTemplate subjectTemplate) {
        edit = false;
        data.remove(0);
        EditText etSubjectName = ((Activity) context).findViewById(R.id.etSubjectName);
        Res.closeKeyboard((Activity) context, etSubjectName);
        data.add(0, subjectTemplate);
        notifyItemChanged(0);
        setSwiping(true);
        stForDeleteOrEdit = null;
        deleteOrEditPosition = -1;
    }

    /**
     * Both layouts share this holder. btColor must exist in both because the constructor styles
     * it; the other lookups are used only by the branch of bind that matches the view type.
     */
    class SubjectTemplateViewHolder extends RecyclerView.ViewHolder {
        private final int viewType;
        private final LinearLayout itemLayout;
        private final Button circle;
        private final TextView tvSubjectName;
        private final ImageView ivIcon;
        private final TextView tvTypeDesc;
        private final EditText etSubjectName;
        private final Spinner spSubjectTypes;

        SubjectTemplateViewHolder(View itemView, int viewType) {
            super(itemView);

            this.viewType = viewType;
            itemLayout = itemView.findViewById(R.id.llSubjectItemLayout);
            circle = itemView.findViewById(R.id.btColor);
            circle.setBackgroundResource(R.drawable.rounded_corner_button);
            tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
            ivIcon = itemView.findViewById(R.id.ivTypeIcon);
            tvTypeDesc = itemView.findViewById(R.id.tvTypeDesc);
            etSubjectName = itemView.findViewById(R.id.etSubjectName);
            spSubjectTypes = itemView.findViewById(R.id.spSubjectTypes);
        }

        void bind(SubjectTemplate subjectTemplate) {
            if (viewType == VIEW_TYPE_EDIT) {
                etSubjectName.setText(subjectTemplate.getSubjectName());
                spSubjectTypes.setAdapter(new SubjectTypeSpinnerAdapter(context));
                spSubjectTypes.setPopupBackgroundResource(DaysPagerAdapter.getColorDarker(DaysPagerAdapter.getSelectedDayOfWeek()));
                spSubjectTypes.setSelection(subjectTemplate.getType());
                circle.setBackgroundTintList(Res.getArrayColor(subjectTemplate.getColorIndex()));
                // The picker writes the chosen index straight into the template, so cancelEdit and
                // checkColorAndType depend on getOldColorIndex to detect or undo the change.
                ColorDialog.Builder builder = new ColorDialog.Builder(context, n -> {
                    subjectTemplate.setColorIndex(n);
                    circle.setBackgroundTintList(Res.getArrayColor(subjectTemplate.getColorIndex()));
                });
                builder.setColorChoices(R.array.colorPicker);
                circle.setOnClickListener(v ->
                        builder.setSelectedColorIndex(subjectTemplate.getColorIndex()).show()
                );
            } else {
                // TYPE_SCHOOL gets a white row. TYPE_PERSONAL gets the person icon and label, and any
                // other type the school subject ones.
                itemLayout.setBackgroundColor(subjectTemplate.getType() == SubjectTemplate.TYPE_SCHOOL ?
                        Color.WHITE : ContextCompat.getColor(context, R.color.def_bright_back));
                circle.setBackgroundTintList(Res.getArrayColor(subjectTemplate.getColorIndex()));
                tvSubjectName.setText(subjectTemplate.getSubjectName());
                ivIcon.setImageResource(subjectTemplate.getType() == SubjectTemplate.TYPE_PERSONAL ? R.drawable.ic_person : R.drawable.ic_school_subject);
                tvTypeDesc.setText(subjectTemplate.getType() == SubjectTemplate.TYPE_PERSONAL ? R.string.subject_type_1 : R.string.subject_type_0);
            }
        }
    }

    /**
     * Rows count as the same item when their ids match, and as unchanged when equals holds.
     */
    class SubjectListDiffCallback extends DiffUtil.Callback {

        private final List<SubjectTemplate> oldSubjects;
        private final List<SubjectTemplate> newSubjects;

        SubjectListDiffCallback(List<SubjectTemplate> oldSubjects, List<SubjectTemplate> newSubjects) {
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
            return oldSubjects.get(oldItemPosition).getId() == newSubjects.get(newItemPosition).getId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldSubjects.get(oldItemPosition).equals(newSubjects.get(newItemPosition));
        }
    }
}
