/*
 * Lets the user name and turn on up to four rotating weeks, then pick which week the current date
 * falls in. Week 1 is always on. Each switch for weeks 2 to 4 enables its name field and the next
 * switch, and turning one off clears all later weeks, so the checked weeks always form an unbroken
 * run from week 1. The picker appears only when week 2 is on, and its maximum follows the highest
 * checked week. Everything is written to PrefWeekCycles only when the user navigates up.
 */
package com.evveza.timetable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evveza.timetable.prefs.PrefWeekCycles;

import java.util.Calendar;
import java.util.Objects;

public class WeekCyclesActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat sw1, sw2, sw3, sw4;
    private EditText et1, et2, et3, et4;
    private LinearLayout llWeekChooser;
    private NumberPicker npWeekChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Res.getTheme(this, DaysPagerAdapter.getSelectedDayOfWeek()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_cycles);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setTitle(R.string.label_week_cycle);
        actionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(this, DaysPagerAdapter.getSelectedDayOfWeekColor())));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // This must run before setValues, which reads the switch fields, and npWeekChooser must
        // also be found before setValues because each setSwitchStates call ends in
        // setWeekCyclesChooser.
        setSwitchListeners();

        et1 = findViewById(R.id.etWeekName_1);
        et2 = findViewById(R.id.etWeekName_2);
        et3 = findViewById(R.id.etWeekName_3);
        et4 = findViewById(R.id.etWeekName_4);

        llWeekChooser = findViewById(R.id.weekCycleChooser);
        npWeekChooser = findViewById(R.id.npWeekCycleChooser);
        npWeekChooser.setMinValue(1);

        setValues();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // This is the path that saves the settings in the shown code.
        finishAndClose();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Week 1's switch is disabled and has no listener, so only weeks 2 to 4 arrive here.
        switch (buttonView.getId()) {
            case R.id.swWeekCycle_2:
                setSwitchStates(2, isChecked);
                break;
            case R.id.swWeekCycle_3:
                setSwitchStates(3, isChecked);
                break;
            case R.id.swWeekCycle_4:
                setSwitchStates(4, isChecked);
                break;
        }
    }

    private void setValues() {
        PrefWeekCycles prefs = PrefWeekCycles.getInstance();
        et1.setText(prefs.getWeekName(1));
        sw1.setChecked(true);
        et2.setText(prefs.getWeekName(2));
        boolean state = prefs.getWeekState(2);
        sw2.setChecked(state);
        // setChecked fires the listener only when the state changes, so the explicit call makes
        // sure the enabled states are applied even when the stored state equals the layout's
        // default.
        setSwitchStates(2, state);
        et3.setText(prefs.getWeekName(3));
        state = prefs.getWeekState(3);
        sw3.setChecked(state);
        setSwitchStates(3, state);
        et4.setText(prefs.getWeekName(4));
        state = prefs.getWeekState(4);
        sw4.setChecked(state);
        setSwitchStates(4, state);
    }

    private void setSwitchStates(int weekNum, boolean state) {
        if (state) {
            switch (weekNum) {
                case 2:
                    sw3.setEnabled(true);
                    et2.setEnabled(true);
                    break;
                case 3:
                    sw4.setEnabled(true);
                    et3.setEnabled(true);
                    break;
                case 4:
                    et4.setEnabled(true);
                    break;
            }
        } else {
            // Turning off a week also turns off every later week
            switch (weekNum) {
                // Case 2 has no break and falls into case 3, so turning off week 2 also unchecks
                // and disables weeks 3 and 4. Unchecking sw3 fires onCheckedChanged again, which
                // reruns this method for week 3.
                case 2:
                    sw3.setChecked(false);
                    sw3.setEnabled(false);
                    et2.setEnabled(false);
                case 3:
                    sw4.setChecked(false);
                    sw4.setEnabled(false);
                    et3.setEnabled(false);
                    et4.setEnabled(false);
                    break;
                case 4:
                    et4.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
        // This runs after every change, so the picker's range and visibility match the switches.
        setWeekCyclesChooser();
    }

    private void setWeekCyclesChooser() {
        if (sw2.isChecked()) {
            llWeekChooser.setVisibility(View.VISIBLE);
            // The maximum is set before the value because NumberPicker clamps the value to its
            // range. For example, with weeks 2 and 3 on and 4 off, the maximum is 3 and a stored
            // week 4 would show as 3.
            npWeekChooser.setMaxValue(getWeekChooserMax());
            npWeekChooser.setValue(PrefWeekCycles.getInstance().getWeekCycleNum(Calendar.getInstance().getTimeInMillis()));
        } else {
            // With week 2 off there is no cycle, so the value is reset to 1, and finishAndClose
            // saves that 1.
            npWeekChooser.setValue(1);
            llWeekChooser.setVisibility(View.GONE);
        }
    }

    /**
     * This checks from the top down, which is valid because checked weeks are always a prefix, so
     * the highest checked switch equals the number of active weeks.
     */
    private int getWeekChooserMax() {
        if (sw4.isChecked())
            return 4;
        else if (sw3.isChecked())
            return 3;
        else if (sw2.isChecked())
            return 2;
        else
            return 1;
    }

    private void finishAndClose() {
        PrefWeekCycles prefs = PrefWeekCycles.getInstance();
        prefs.setWeekName(1, et1.getText().toString());
        prefs.setWeekState(1, sw1.isChecked());
        prefs.setWeekName(2, et2.getText().toString());
        prefs.setWeekState(2, sw2.isChecked());
        prefs.setWeekName(3, et3.getText().toString());
        prefs.setWeekState(3, sw3.isChecked());
        prefs.setWeekName(4, et4.getText().toString());
        prefs.setWeekState(4, sw4.isChecked());
        // The picker value is stored against today's date, so it records which cycle week today
        // is.
        prefs.setWeekCycleDate(Calendar.getInstance(), npWeekChooser.getValue());
        finish();
    }

    private void setSwitchListeners() {
        sw1 = findViewById(R.id.swWeekCycle_1);
        sw1.setChecked(true);
        sw1.setEnabled(false);
        // Colorizing switch
        int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int colors[] = {Color.BLACK, ContextCompat.getColor(this, DaysPagerAdapter.getSelectedDayOfWeekColor())};
        DrawableCompat.setTintList(DrawableCompat.wrap(sw1.getThumbDrawable()), new ColorStateList(states, colors));

        sw2 = findViewById(R.id.swWeekCycle_2);
        sw2.setOnCheckedChangeListener(this);
        sw3 = findViewById(R.id.swWeekCycle_3);
        sw3.setOnCheckedChangeListener(this);
        sw4 = findViewById(R.id.swWeekCycle_4);
        sw4.setOnCheckedChangeListener(this);
    }
}
