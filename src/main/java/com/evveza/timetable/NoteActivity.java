/*
 * Creates or edits one note, either a daily note when the intent carries no subject or a note tied
 * to a subject. onCreate themes the screen and calls setSubject, which reads the intent extras and
 * fills the shared fields subject, calendar, editNoteId, onStartNoteText and noteUUId. Saving runs
 * save, then saveValues, then Note.update or Note.save, then shareNote, and the activity finishes
 * only at the end of that chain or from a dialog. An editNoteId of -1 marks a new note, and any
 * value of 0 or more marks an existing one.
 */
package com.evveza.timetable;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.evveza.colorpicker.ColorUtils;
import com.evveza.timetable.content.FinishListener;
import com.evveza.timetable.content.GroupMember;
import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectDateListAdapter;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.fcm.FCMHandler;

import java.util.Calendar;
import java.util.Objects;

public class NoteActivity extends AppCompatActivity {
    /**
     * Intent extra keys; the subject itself is read under the literal key "keySubject" in
     * setSubject.
     */
    public static final String
            BUNDLE_KEY_EDIT_NOTE_ID = "editNoteId",
            BUNDLE_KEY_EDIT_NOTE = "editDailyNote",
            BUNDLE_KEY_NOTE_UUID = "noteUUId",
            BUNDLE_KEY_DAY = "keyDay";

    private Subject subject;
    private Calendar calendar;
    /**
     * Stays -1 for a new note; setSubject stores the edited note's id here, and save, saveValues
     * and deleteNote branch on it.
     */
    private int editNoteId;
    /**
     * onStartNoteText holds the text loaded for editing so saveValues can skip an update when
     * nothing changed; noteUUId is that note's id for sharing and delete messages.
     */
    private String onStartNoteText, noteUUId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // the selected day's colours.
        setTheme(Res.getTheme(this, DaysPagerAdapter.getSelectedDayOfWeek()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(R.string.aciton_add_note);
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, DaysPagerAdapter.getSelectedDayOfWeekColor())));
        actionBar.setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fabSaveNote);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(false);
            }
        });


        onStartNoteText = "";

        setSubject();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns false because save decides when to finish, either directly, after the dialog or
        // after the asynchronous save, so the framework's own up navigation is not used.
        save(true);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as up, so a back press on a new note with text asks whether
        // to save instead of leaving.
        onSupportNavigateUp();
    }

    private void setSubject() {
        Intent intent = getIntent();
        editNoteId = -1;
        subject = (Subject) intent.getSerializableExtra("keySubject");
        final Spinner spSubjectDates = findViewById(R.id.spSubjectDates);
        // The day extra must be present; its calendar is the start date, the date picker writes
        // into it, and a daily note is saved with it.
        DaysPagerAdapter.Day day = (DaysPagerAdapter.Day) intent.getSerializableExtra(BUNDLE_KEY_DAY);
        calendar = day.getCalendar();
        String subjectNameStr;
        SubjectDateListAdapter subjectDateListAdapter;
        DatePicker datePicker = null;
        ColorStateList subjectDateColor = null;
        if (subject == null) { // daily note
            subjectNameStr = getString(R.string.label_daily_note);
            spSubjectDates.setVisibility(View.GONE);
            datePicker = findViewById(R.id.dpDailyNoteDate);
            datePicker.setMinDate(calendar.getTimeInMillis()); // can't enter past date
            Calendar tmpCal = (Calendar) calendar.clone();
            // Calendar.add clamps the day of month, so a start of 31 December allows dates up to
            // the end of February.
            tmpCal.add(Calendar.MONTH, 2); // date can be picked up to two months ahead
            datePicker.setMaxDate(tmpCal.getTimeInMillis());
            final TextView tvDay = findViewById(R.id.tvDay);
            datePicker.init(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int month, int day) {
                            // The picker writes the chosen date back into the shared calendar,
                            // which saveValues later reads for a daily note's date.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DATE, day);
                            tvDay.setText(Res.getDayName(calendar.get(Calendar.DAY_OF_WEEK)));
                        }
                    });
            tvDay.setText(Res.getDayName(calendar.get(Calendar.DAY_OF_WEEK)));
        } else { // subject note
            subjectNameStr = subject.getSubjectName();
            subjectDateColor = Res.getArrayColor(subject.getColorIndex());
            LinearLayout llDailyDatePicker = findViewById(R.id.llDailyDatePicker);
            llDailyDatePicker.setVisibility(View.GONE);
            subjectDateListAdapter = new SubjectDateListAdapter(this, android.R.layout.simple_spinner_item);
            // The date list is built asynchronously, and the spinner gets its adapter only in
            // finished, so it stays empty until then.
            subjectDateListAdapter.makeDateList(subject.getSubjectTemplateId(), calendar, day.getWeekCycleNum(),
                    new SubjectDateListAdapter.SubjectDateListAdapterListener() {
                        @Override
                        public void finished() {
                            spSubjectDates.setAdapter(subjectDateListAdapter);
                            subjectDateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        }
                    });
        }
        editNoteId = intent.getIntExtra(BUNDLE_KEY_EDIT_NOTE_ID, -1);
        String editNote = intent.getStringExtra(BUNDLE_KEY_EDIT_NOTE);
        // Edit mode needs both a valid id and the note text; the date controls are then locked, so
        // editing changes only the text.
        if (editNoteId > -1 && editNote != null) {
            if (datePicker != null) {
                datePicker.setEnabled(false);
            }
            spSubjectDates.setEnabled(false);
            noteUUId = intent.getStringExtra(BUNDLE_KEY_NOTE_UUID);
            EditText editText = findViewById(R.id.etNote);
            onStartNoteText = editNote;
            editText.setText(editNote);
        }
        // The close icon is hidden for a new note, since there is nothing stored to delete yet.
        if (editNoteId < 0) {
            ImageView imageView = findViewById(R.id.ivClose);
            imageView.setVisibility(View.GONE);
        }
        ImageView ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setBackgroundResource(R.drawable.rounded_corner_button);
        // A daily note's icon uses the selected day's colour, and a subject note's icon uses the
        // subject's palette colour.
        ivIcon.setBackgroundTintList(subject == null ?
                ContextCompat.getColorStateList(this, DaysPagerAdapter.getSelectedDayOfWeekColor()) : subjectDateColor);
        // On a light subject colour the icon tint switches to the dark resource so the icon stays
        // readable.
        if (subject != null && !ColorUtils.isColorDark(subjectDateColor.getDefaultColor())) {
            ivIcon.setImageTintList(ContextCompat.getColorStateList(this, R.color.subject_order_num_dark));
        }
        TextView tvSubjectName = findViewById(R.id.tvSubjectName);
        tvSubjectName.setText(subjectNameStr);
        // sharing is offered for daily notes and school subjects when the group has active members
        if (subject == null || subject.getSubjectType() == SubjectTemplate.TYPE_SCHOOL) {
            GroupMember.getActiveMembersCount(new GroupMember.MembersCountResponse() {
                @Override
                public void memberCount(int count) {
                    // The share switch is shown and pre-checked only when the group has at least
                    // one active member, with the count in its label; shareNote and deleteNote
                    // read its checked state.
                    if (count > 0) {
                        Switch swShare = findViewById(R.id.swShare);
                        swShare.setVisibility(View.VISIBLE);
                        swShare.setText(getString(R.string.switch_label, count));
                        swShare.setChecked(true);
                    }
                }
            });

        }
    }

    private void save(boolean navigateUpClicked) {
        EditText etNote = findViewById(R.id.etNote);
        final String noteStr = etNote.getText().toString();
        // For an up or back press on a new note with text, the user is asked first. Otherwise any
        // non-empty text is saved, and empty text finishes without saving. For example, clearing
        // an edited note's text and pressing the button closes the screen and leaves the stored
        // note as it was.
        if (navigateUpClicked && noteStr.length() > 0 && editNoteId < 0) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            saveValues();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                }
            };
            // Yes saves and No discards and finishes; dismissing the dialog any other way keeps
            // the activity open.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_save_a_note)
                    .setPositiveButton(android.R.string.yes, onClickListener)
                    .setNegativeButton(android.R.string.no, onClickListener)
                    .show();
        } else if (noteStr.length() > 0) {
            saveValues();
        } else {
            finish();
        }
    }

    private void saveValues() {

        EditText etNote = findViewById(R.id.etNote);
        final String noteStr = etNote.getText().toString();
        if (editNoteId > -1) {
            // Unchanged text finishes at once, with no update and no share.
            if (!noteStr.equals(onStartNoteText)) {
                Note.update(editNoteId, noteStr, new FinishListener() {
                    @Override
                    public void finished() {
                        shareNote(noteUUId);
                    }
                });
            } else {
                finish();
            }
        } else {
            final Note note = new Note();
            // The UUID is created before saving so shareNote can send it after the save completes.
            note.generateUUId();
            Spinner spinner = findViewById(R.id.spSubjectDates);
            if (subject != null) {
                // A subject note takes its date from the entry selected in the spinner.
                note.setNoteDate(((SubjectDateListAdapter.DateEntry) spinner.getAdapter().getItem(spinner.getSelectedItemPosition())).getDate().getTime());
                note.setSubjectTemplateId(subject.getSubjectTemplateId());
                note.setSubjectUUId(subject.getUUId());
            } else { // daily note
                // A daily note uses the calendar as last set by the date picker, or the passed day
                // if the date was never changed.
                note.setNoteDate(calendar.getTime());
                note.setSubjectUUId(null);
            }
            note.setNote(noteStr);
            note.save(new FinishListener() {
                @Override
                public void finished() {
                    shareNote(note.getNoteUUId());
                }
            });
        }
    }

    private void shareNote(String uuId) {
        Switch swShare = findViewById(R.id.swShare);
        // When sharing, the save button is disabled so it cannot start a second save, and the
        // activity finishes once the share snackbar is dismissed; without sharing it finishes
        // right away.
        if (swShare.isChecked()) {
            FloatingActionButton fab = findViewById(R.id.fabSaveNote);
            fab.setEnabled(false);
            FCMHandler.shareNote(this, uuId, new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Public and taking a View so it can serve as a click handler; only the positive button goes
     * on to delete.
     */
    public void deleteNote(View view) {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    deleteNote();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_note))
                .setPositiveButton(getText(R.string.label_yes), dialogListener)
                .setNegativeButton(getText(R.string.label_no), dialogListener)
                .show();
    }

    private void deleteNote() {
        // Only an existing note can be deleted. When the share switch is checked, a delete message
        // carrying the note's UUID is sent first.
        if (editNoteId > -1) {
            Switch swShare = findViewById(R.id.swShare);
            if (swShare.isChecked()) {
                FCMHandler.sendDeleteNote(noteUUId);
            }

            // No listener is passed, so the activity finishes without waiting for the delete to
            // complete.
            Note.deleteId(editNoteId, null);

            finish();
        }
    }
}
