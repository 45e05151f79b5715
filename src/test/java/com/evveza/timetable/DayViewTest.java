package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evveza.timetable.content.Note;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

/** Job 2: leaving edit mode shows seven days from today, each with its subjects and notes. */
@RunWith(AppProcessRunner.class)
public class DayViewTest {

    @Test
    public void leavingEditModeShowsTheNextSevenDaysWithSubjectsAndNotes() {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Subject maths = store(today.get(Calendar.DAY_OF_WEEK), "Maths", 8);
        store(tomorrow.get(Calendar.DAY_OF_WEEK), "Art", 9);
        note(today, maths, "Homework p. 12");
        note(today, null, "Bring lunch");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        shadowOf(activity).clickMenuItem(R.id.action_edit_mode);
        TestHost.settle();

        assertFalse(PrefCommon.getInstance().isEditMode());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(7, tabs.getTabCount());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            assertEquals(Res.getDayName(day.get(Calendar.DAY_OF_WEEK)) + " " + Res.formatShortDateWithoutYear(day),
                    String.valueOf(tabs.getTabAt(i).getText()));
            day.add(Calendar.DATE, 1);
        }
        assertEquals(activity.getString(R.string.app_name), String.valueOf(activity.getTitle()));

        // today: the daily note on top, then the subject with its note, time and order number
        RecyclerView today0 = page(activity, 0);
        List<Subject> rows = ((com.evveza.timetable.content.DayAdapter) today0.getAdapter()).getData();
        assertEquals(2, rows.size());
        assertEquals(SubjectTemplate.TYPE_DAILY_NOTE, rows.get(0).getSubjectType());
        assertEquals("Bring lunch", text(today0.getChildAt(0), R.id.tvDailNote));
        View row = today0.getChildAt(1);
        assertEquals("Maths", text(row, R.id.tvSubjectName));
        assertEquals(Res.formatTime(8, 0) + " - " + Res.formatTime(8, 45), text(row, R.id.tvSubjectTime));
        assertEquals("1", text(row, R.id.tvOrderNum));
        assertEquals(1, rows.get(1).getNoteEntries().size());
        assertEquals("Homework p. 12", rows.get(1).getNoteEntries().get(0).getNote());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lvNoteEntries).getVisibility());

        // tomorrow's page holds tomorrow's subject only
        RecyclerView page1 = page(activity, 1);
        assertEquals(1, page1.getAdapter().getItemCount());
        assertEquals("Art", text(page1.getChildAt(0), R.id.tvSubjectName));
    }

    private static RecyclerView page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        DayFragment fragment = ((DaysPagerAdapter) pager.getAdapter()).getFragmentList()[index];
        return fragment.requireView().findViewById(R.id.day_recyclerview);
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static Subject store(int dayOfWeek, String name, int hour) {
        Subject subject = new Subject();
        subject.setDayOfWeek(dayOfWeek);
        subject.setWeekCycleNum(1);
        subject.setStartHour(hour);
        subject.setDuration(45);
        subject.setEndHour(hour);
        subject.setEndMinute(45);
        subject.setShowOrderNumber(true);
        subject.setSubjectTemplate(SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, name, 3));
        boolean[] done = {false};
        subject.save(() -> done[0] = true);
        TestHost.waitFor(() -> done[0]);
        return subject;
    }

    private static void note(Calendar date, Subject subject, String text) {
        Note note = new Note();
        note.generateUUId();
        note.setNoteDate(date.getTime());
        note.setNote(text);
        if (subject != null) {
            note.setSubjectTemplateId(subject.getSubjectTemplateId());
            note.setSubjectUUId(subject.getUUId());
        }
        boolean[] done = {false};
        note.save(() -> done[0] = true);
        TestHost.waitFor(() -> done[0]);
    }
}
