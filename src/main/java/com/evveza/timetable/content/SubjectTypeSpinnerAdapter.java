/*
 * Supplies a Spinner with one row per subject type, each an icon beside a label. The constructor
 * fills the adapter's list with the label strings. The closed view and the drop-down rows are both
 * drawn by one binding method, which takes the icon from the same position as the label.
 */
package com.evveza.timetable.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evveza.timetable.R;

/**
 * The two subject types for a Spinner. The position is the type: 0 school, 1 personal, so
 * getSelectedItemPosition() and setSelection(type) need no mapping.
 */
public class SubjectTypeSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The two arrays are read at the same position, so each label needs an icon at the same index,
     * or bind throws for a position past the end of TYPE_ICONS.
     */
    private static final int[] TYPE_LABELS = {R.string.subject_type_0, R.string.subject_type_1};
    private static final int[] TYPE_ICONS = {R.drawable.ic_school_subject, R.drawable.ic_person};

    private final LayoutInflater layoutInflater;

    public SubjectTypeSpinnerAdapter(Context context) {
        super(context, R.layout.subject_type_spinner_item);
        // Labels are added in array order, so the item count is the label count and position 0
        // holds the first label.
        for (int label : TYPE_LABELS) {
            add(context.getString(label));
        }
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.subject_type_spinner_item);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return bind(position, convertView, parent, R.layout.subject_type_spinner_dropdown_item);
    }

    /**
     * The two layouts hold the same ids; a view is reused only by the method that inflated it.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is refilled in place; only when there is none is the layout passed in
        // inflated.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layout, parent, false);
        }
        ImageView ivTypeIcon = convertView.findViewById(R.id.ivSubjectTypeIcon);
        ivTypeIcon.setImageResource(TYPE_ICONS[position]);
        TextView tvTypeName = convertView.findViewById(R.id.tvSubjectTypeName);
        tvTypeName.setText(getItem(position));
        return convertView;
    }
}
