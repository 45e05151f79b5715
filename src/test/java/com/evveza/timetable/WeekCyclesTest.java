/*
 * Checks that a second week, switched on, named and chosen as this week on the week-cycles screen,
 * reaches the stored week prefs, the week spinner, the title and the day pages. Two subjects share
 * today's slot and differ only in week, so today's page shows which week is active. The settings
 * screen is built from the intent the menu click produced, while the main activity is paused and
 * stopped. The main activity is then restarted, so it reads the new prefs.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefWeekCycles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** Job 8 (and the week name of job 2): a second week, this week's number, the pages follow. */
@RunWith(AppProcessRunner.class)
public class WeekCyclesTest {

    @Test
    public void aSecondWeekNamedAndChosenDrivesTheDayPagesAndTitle() {
        // Calendar's day numbers run from 1 for Sunday to 7 for Saturday; storing under today puts
        // the subjects on page 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maths and Art differ only in the second argument, 2 against 1, so with week 2 chosen
        // only Maths may appear today.
        TestHost.storeSubject(today, 2, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 3));
        TestHost.storeSubject(today, 1, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Art", 3));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        shadowOf(main.get()).clickMenuItem(R.id.action_week_cycles);
        // The menu click starts nothing under Robolectric; the recorded intent is replayed to
        // build the settings screen by hand.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Stopping the main activity lets the later restart and resume run again after the prefs
        // change.
        main.pause().stop();
        WeekCyclesActivity cycles = Robolectric.buildActivity(WeekCyclesActivity.class, intent).setup().get();
        SwitchCompat week2 = cycles.findViewById(R.id.swWeekCycle_2);
        SwitchCompat week3 = cycles.findViewById(R.id.swWeekCycle_3);
        NumberPicker thisWeek = cycles.findViewById(R.id.npWeekCycleChooser);
        // With only week 1 on, week 3 cannot be switched and the this-week chooser stays hidden.
        assertFalse(week3.isEnabled());
        assertEquals(View.GONE, cycles.findViewById(R.id.weekCycleChooser).getVisibility());
        week2.setChecked(true);
        week3.setChecked(true);
        // The picker's maximum equals the number of weeks switched on, here weeks 1 to 3.
        assertEquals(3, thisWeek.getMaxValue());
        // off for week 2 takes week 3 with it
        week2.setChecked(false);
        assertFalse(week3.isChecked());
        assertFalse(week3.isEnabled());
        week2.setChecked(true);
        assertEquals(View.VISIBLE, cycles.findViewById(R.id.weekCycleChooser).getVisibility());
        // With week 3 cleared, two weeks remain, so the picker offers only 1 and 2.
        assertEquals(2, thisWeek.getMaxValue());
        ((EditText) cycles.findViewById(R.id.etWeekName_2)).setText("B week");
        thisWeek.setValue(2);
        // The prefs are checked only after navigating up has finished the screen.
        cycles.onSupportNavigateUp();
        assertTrue(cycles.isFinishing());

        PrefWeekCycles prefs = PrefWeekCycles.getInstance();
        assertEquals(2, prefs.getActiveWeekCount());
        assertEquals("B week", prefs.getWeekName(2));
        main.restart().resume();
        TestHost.settle();
        // The spinner offers one entry per active week.
        assertEquals(2, main.get().getSpinner().getCount());

        // This click leaves edit mode for the day view, whose title is the week's name.
        shadowOf(main.get()).clickMenuItem(R.id.action_edit_mode);
        TestHost.settle();
        assertEquals("B week", String.valueOf(main.get().getTitle()));
        ViewPager pager = main.get().findViewById(R.id.viewpager);
        DaysPagerAdapter pages = (DaysPagerAdapter) pager.getAdapter();
        RecyclerView todays = TestHost.dayPage(main.get(), 0);
        assertEquals(1, todays.getAdapter().getItemCount());
        assertEquals("Maths", TestHost.text(todays.getChildAt(0), R.id.tvSubjectName));

        // from next Monday on, the pages are in week 1
        int nextMonday = (Calendar.MONDAY + 7 - today) % 7;
        // For example, on a Wednesday (4) this gives (2 + 7 - 4) % 7 = 5, so pages 0 to 4 are week
        // 2 and pages 5 and 6 are week 1. On a Monday the sum is 0; it is changed to 7, so all
        // seven pages stay in week 2.
        if (nextMonday == 0) nextMonday = 7;
        for (int i = 0; i < 7; i++) assertEquals(i < nextMonday ? 2 : 1, pages.getDay(i).getWeekCycleNum());
        // A week-1 page exists only when the next Monday falls within the seven pages.
        if (nextMonday < 7) {
            pager.setCurrentItem(nextMonday, false);
            TestHost.settle();
            assertEquals(prefs.getWeekName(1), String.valueOf(main.get().getTitle()));
        }
    }
}
