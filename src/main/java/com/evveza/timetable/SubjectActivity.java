/*
 * Screen for creating or editing one timetable entry on a given day and week cycle: the user
 * enters a name, picks a color, a type, a start time and a duration in five-minute steps, or marks
 * the slot as empty. onCreate wires the views and listeners, then setValues fills them from the
 * launching Intent, either from a serialized Subject being edited or from an optional start hour
 * and minute for a new one. Each change of time or duration recomputes the end time into the
 * shared Calendar field, which save later reads for the end hour and minute. When the name field
 * loses focus with text in it, a template with that name is looked up and, if one is found, it
 * fixes the color and locks the type. save either creates a new Subject, using that template or a
 * new one, or updates the edited Subject, and finishes the activity from the callback.
 */
package com.evveza.timetable;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evveza.colorpicker.ColorDialog;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.content.SubjectTypeSpinnerAdapter;
import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.PrefWeekCycles;

import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

public class SubjectActivity extends AppCompatActivity {

    /**
     * Minutes per seek bar step; the progress is multiplied by this to get the duration.
     */
    public static final int DURATION_STEP = 5;
    /**
     * Seek bar maximum in steps: 72 * 5 = 360 minutes.
     */
    public static final int DURATION_MULTY = 72;

    public static final String BUNDLE_KEY_DAY_OF_WEEK = "dayOfWeek";
    public static final String BUNDLE_KEY_DAY_OF_WEEK_NAME = "dayOfWeekName";
    public static final String BUNDLE_KEY_WEEK_CYCLE_NUM = "weekCycleNum";
    public static final String BUNDLE_KEY_START_MINUTE = "keyStartMinute";
    public static final String BUNLDE_KEY_START_HOUR = "keyStartHour";
    public static final String BUNDLE_KEY_SUBJECT = "keySubject";
    public static final String BUNDLE_KEY_SELECTED_DAY_OF_WEEK_COLOR = "keySelectedDayOfWeekColor";
    public static final String BUNDLE_KEY_SELECTED_DAY_OF_WEEK_DARKER_COLOR =
            "keySelectedDayOfWeekDarkerColor";

    private EditText etSubjectName;
    private SwitchCompat swEmpty;
    private Button btColorPicker;
    private TimePicker timePicker;
    private SeekBar seekBar;
    private TextView tvMinDuration;
    private TextView tvEndTime;
    private Calendar cal;
    private int dayOfWeek;
    private int weekCycleNum;
    /**
     * Set after the first global layout pass, so the initial fab visibility is decided only once.
     */
    private boolean fabSet = false;
    private Subject subject;
    /**
     * Template found by name or created in save; it is cleared whenever the name field gains
     * focus.
     */
    private SubjectTemplate st;
    private Spinner spSubjectTypes;
    /**
     * Index into the colorPicker color array, kept in step with the color button's tint.
     */
    private int colorIndex;
    private ColorDialog.Builder colorPicker;
    private SwitchCompat swOrderNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set the correct theme, with new colors according to the day of the week
        Intent intent = getIntent();
        int dayOfWeek = intent.getIntExtra(BUNDLE_KEY_DAY_OF_WEEK, 0);
        // The theme must be set before super.onCreate and setContentView so inflated views use it;
        // the default 0 selects the Sunday style.
        setTheme(Res.getThemeBihStatusBar(this, dayOfWeek));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject);

        cal = Calendar.getInstance();

        // The action bar must exist here; it takes the color of the selected day.
        Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(this, DaysPagerAdapter.getSelectedDayOfWeekColor())));

        final FloatingActionButton fab = findViewById(R.id.fabSubject);
        fab.setOnClickListener(v -> save());

        final NestedScrollView nsv = findViewById(R.id.nsvSubjectScroll);
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // show fab only when the bottom of the screen is reached
                    final View child = v.getChildAt(0);
                    // scrollY equals the content height minus the viewport height only at the very
                    // bottom, so any other position hides the fab.
                    if (scrollY == child.getMeasuredHeight() - v.getMeasuredHeight())
                        fab.show();
                    else
                        fab.hide();
                });

        swEmpty = findViewById(R.id.swEmpty);
        swEmpty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // switch visibility
                LinearLayout llContentSubject = findViewById(R.id.llContentSubject);
                // An empty slot hides the name, color and type fields.
                llContentSubject.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        etSubjectName = findViewById(R.id.etSubjectName);

        etSubjectName.setOnFocusChangeListener((v, hasFocus) -> {
            // Gaining focus drops any earlier template, so a renamed subject does not keep it.
            if (hasFocus) SubjectActivity.this.st = null;

            // checkSubjectName is true for an empty field, so the lookup runs only for a non-empty
            // name, and its result arrives through setSubjectTemplate.
            if (!hasFocus)
                if (!checkSubjectName())
                    SubjectTemplate.getSubjectTemplateByName(
                            etSubjectName.getText().toString(), SubjectActivity.this::setSubjectTemplate);
        });

        // color picker
        colorPicker = new ColorDialog.Builder(this, new ColorDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int position) {
                        // The chosen position becomes the subject's color index and tints the
                        // button at once.
                        SubjectActivity.this.colorIndex = position;
                        SubjectActivity.this.btColorPicker.setBackgroundTintList(Res.getArrayColor(colorIndex));
                    }
                });
        colorPicker.setColorChoices(R.array.colorPicker);

        // button to set the color of the subject
        btColorPicker = findViewById(R.id.btColor);
        btColorPicker.setBackgroundResource(R.drawable.rounded_corner_button);
        // The dialog opens with the current color already selected.
        btColorPicker.setOnClickListener(v ->
                colorPicker.setSelectedColorIndex(colorIndex).show());

        timePicker = findViewById(R.id.tpSubjectTimePicker);
        // The picker follows the same 12/24-hour setting that Res.formatTime uses for the end time
        // text.
        timePicker.setIs24HourView(Res.isRegionUse24HourFormat());
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            setEndTime();
            // Clearing focus from the name field also triggers its template lookup.
            etSubjectName.clearFocus();
        });

        seekBar = findViewById(R.id.sbDuration);
        // The stored default duration in minutes is turned into steps, so 45 gives progress 9;
        // setMax on the next line then clamps any progress above 72.
        seekBar.setProgress(PrefCommon.getInstance().getInt("subDuration") / DURATION_STEP);
        seekBar.setMax(DURATION_MULTY); // 5 min step subject duration max 6 hours
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step change refreshes both the minute label and the end time.
                setEndTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // TextView for the duration in minutes
        tvMinDuration = findViewById(R.id.tvMinDuration);

        // textView for subject end time
        tvEndTime = findViewById(R.id.tvEndTime);

        // shows end time
        setEndTime();

        // the main linear layout in this activity
        final LinearLayout llSubjectMainLayout = findViewById(R.id.llSubjectMainLayout);

        llSubjectMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // If the whole layout fits inside the scroll view, there is no scrolling and the
            // bottom check above would never show the fab, so it is shown here on the first
            // layout.
            if (!fabSet)
                if (llSubjectMainLayout.getHeight() <= nsv.getHeight()) {
                    fab.show();
                } else fab.hide();
            fabSet = true;
        });

        // sets the appropriate values to spinner adapter and tells which subject type this is
        spSubjectTypes = findViewById(R.id.spSubjectTypes);
        // The adapter lists the subject types; the dropdown background set below is a resource id
        // from the Intent, or 0 when it is absent.
        spSubjectTypes.setAdapter(new SubjectTypeSpinnerAdapter(SubjectActivity.this));

        // select the appropriate background for dropdown menu
        spSubjectTypes.setPopupBackgroundResource(
                intent.getIntExtra(BUNDLE_KEY_SELECTED_DAY_OF_WEEK_DARKER_COLOR, 0));

        swOrderNum = findViewById(R.id.swOrderNum);

        setValues();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // A touch down outside the focused EditText clears its focus and hides the keyboard; the
        // event is still passed on afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    Res.closeKeyboard(this, v);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    private void setValues() {

        // Starts with no template; for an edited subject it stays null unless a name lookup sets
        // one.
        st = null;

        // Unlike onCreate, a missing day defaults to -1 here, and the week cycle defaults to 1.
        Intent intent = getIntent();
        // transfer data from main activity
        dayOfWeek = intent.getIntExtra(BUNDLE_KEY_DAY_OF_WEEK, -1);
        String dayName = intent.getStringExtra(BUNDLE_KEY_DAY_OF_WEEK_NAME);
        Objects.requireNonNull(getSupportActionBar()).setTitle(dayName);

        weekCycleNum = intent.getIntExtra(BUNDLE_KEY_WEEK_CYCLE_NUM, 1);
        // The subtitle with the week name and number appears only when more than one week cycle is
        // active.
        if (PrefWeekCycles.getInstance().getActiveWeekCount() > 1) {
            String subtitle = PrefWeekCycles.getInstance().getWeekName(weekCycleNum) +
                    " <small><i>(" + getResources().getString(R.string.label_week_cycle) +
                    " " + weekCycleNum + ")</i></small>";
            getSupportActionBar().setSubtitle(Html.fromHtml(subtitle));
        }

        subject = (Subject)intent.getSerializableExtra(BUNDLE_KEY_SUBJECT);


        if (subject != null) {

            // A non-empty subject fills in its name, color and type, and the type cannot be
            // changed while editing.
            if (subject.getSubjectType() != SubjectTemplate.TYPE_EMPTY) {
                etSubjectName.setText(subject.getSubjectName());
                colorIndex = subject.getColorIndex();
                spSubjectTypes.setSelection(subject.getSubjectType());
                spSubjectTypes.setEnabled(false);
            }
            else {
                swEmpty.setChecked(true);
                // An empty subject has no color of its own, so a random index from 0 to 19 is
                // used.
                colorIndex = new Random().nextInt(20);
            }
            timePicker.setHour(subject.getStartHour());
            timePicker.setMinute(subject.getStartMinute());
            swOrderNum.setChecked(subject.getShowOrderNumber());
            // Stored minutes are turned back into steps, so 90 minutes gives progress 18.
            seekBar.setProgress(subject.getDuration() / DURATION_STEP);
            setEndTime();
        }
        else {
            final int startHour = intent.getIntExtra(BUNLDE_KEY_START_HOUR, -1);
            final int startMinute = intent.getIntExtra(BUNDLE_KEY_START_MINUTE, -1);

            // The start time is applied only when both hour and minute were passed; otherwise the
            // picker keeps its current time.
            if (startHour > -1 && startMinute > -1) {
                timePicker.setHour(startHour);
                timePicker.setMinute(startMinute);
                seekBar.setProgress(PrefCommon.getInstance().getInt("subDuration") / DURATION_STEP);
                setEndTime();
            }
            // A new subject starts with a random color index from 0 to 19.
            colorIndex = new Random().nextInt(20);
        }

        btColorPicker.setBackgroundTintList(Res.getArrayColor(colorIndex));
    }

    private void setEndTime() {
        // the subject duration in minutes
        final int duration = seekBar.getProgress() * DURATION_STEP;
        // get the set start time
        cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        cal.set(Calendar.MINUTE, timePicker.getMinute());

        // Adding to the shared field can roll past midnight: 23:30 plus 60 minutes gives hour 0
        // and minute 30, which save stores as the end time.
        cal.add(Calendar.MINUTE, duration);

        tvMinDuration.setText(getString(R.string.label_minutes, duration));

        // display end time
        tvEndTime.setText(getString(R.string.end_time, Res.formatTime(cal)));
    }

    /**
     *
     * @return true if subjectName is empty, otherwise false
     */
    private boolean checkSubjectName() {
        return TextUtils.isEmpty(etSubjectName.getText());
    }

    private void save() {

        boolean isEmpty = swEmpty.isChecked();
        if (!isEmpty) {
            etSubjectName.clearFocus();

            // remove unnecessary gaps from the subject name
            etSubjectName.setText(Res.formatInput(etSubjectName.getText().toString()));
            // The name is checked after cleanup, so a name made only of spaces is rejected and
            // focus returns to the field.
            if (checkSubjectName()) {
                etSubjectName.setError(getString(R.string.error_subject_name));
                etSubjectName.requestFocus();
                return;
            }
        }

        boolean isEditMode = true;
        // When the Intent carried no Subject, this is a new entry; otherwise the edited Subject is
        // changed in place.
        if (subject == null) {
            subject = new Subject();
            isEditMode = false;
        }

        if (!isEditMode) {
            // A template found by name is reused; otherwise a new one is built from the selected
            // type position, the name and the color.
            if (st == null) {
                st = SubjectTemplate.initSubjectTemplate(spSubjectTypes.getSelectedItemPosition(),
                        etSubjectName.getText().toString(), colorIndex);
                st.setColorIndex(colorIndex);
                st.setEmpty(isEmpty);
            }
        }

        if (isEditMode) {
            // this can always be updated
            subject.setSubjectName(etSubjectName.getText().toString());
            subject.setColorIndex(colorIndex);
        }

        subject.setDayOfWeek(dayOfWeek);
        subject.setWeekCycleNum(weekCycleNum);

        subject.setSubjectTemplate(st);

        subject.setStartHour(timePicker.getHour());
        subject.setStartMinute(timePicker.getMinute());

        // Duration and end time come from the seek bar and from the Calendar filled by setEndTime,
        // which the time and seek bar listeners keep current.
        subject.setDuration(seekBar.getProgress() * DURATION_STEP);
        subject.setEndHour(cal.get(Calendar.HOUR_OF_DAY));
        subject.setEndMinute(cal.get(Calendar.MINUTE));
        subject.setShowOrderNumber(swOrderNum.isChecked());

        // save the subject
        if (!isEditMode) {
            // A new subject is saved, and the activity finishes in the callback.
            subject.save(this::finish);
        } else {
            // An empty subject takes TYPE_EMPTY; otherwise the spinner position is the type.
            int type;
            if (isEmpty)
                type = SubjectTemplate.TYPE_EMPTY;
            else
                type = spSubjectTypes.getSelectedItemPosition();

            // An edited subject is updated with the chosen type, and the activity finishes in the
            // callback.
            subject.update(type, this::finish);
        }
    }

    private void setSubjectTemplate(SubjectTemplate st) {
        // a found template sets the color and locks the subject type
        this.st = st;

        // Only a found template changes the color.
        if (st != null) {
            colorIndex = st.getColorIndex();
            btColorPicker.setBackgroundTintList(Res.getArrayColor(colorIndex));
        }

        // The type spinner is enabled only when no template matched.
        spSubjectTypes.setEnabled(st == null);
    }

}
