/*
 * Robolectric tests of the day pages. Each test stores subjects and notes through TestHost, starts
 * MainActivity, lets background work settle, then reads the tabs and the RecyclerView pages. The
 * first test leaves edit mode and checks the seven tab labels, the row order and content of
 * today's page, and tomorrow's page. The second stays in edit mode and scrolls a long Monday list
 * back and forth, checking that reused rows show the order number of their own position.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
        // Maths goes on today's weekday at hour 8 and Art on tomorrow's at hour 9; the 3 given to
        // the template is the colour index the order-number badge must be tinted with.
        Subject maths = TestHost.storeSubject(today.get(Calendar.DAY_OF_WEEK), 1, 8,
                SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 3));
        TestHost.storeSubject(tomorrow.get(Calendar.DAY_OF_WEEK), 1, 9,
                SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Art", 3));
        // One note is tied to Maths by its template id and UUID; the other has template id 0 and
        // no UUID, making it a note for the whole day, which must become the first row.
        TestHost.storeNote(today, maths.getSubjectTemplateId(), maths.getUUId(), "Homework p. 12");
        TestHost.storeNote(today, 0, null, "Bring lunch");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        // The activity starts in edit mode, so one click leaves it; settling again lets the seven
        // day pages load before they are read.
        shadowOf(activity).clickMenuItem(R.id.action_edit_mode);
        TestHost.settle();

        assertFalse(PrefCommon.getInstance().isEditMode());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(7, tabs.getTabCount());
        // Tab i must read the weekday name and short date of today plus i days: tab 0 is today,
        // tab 6 is six days ahead.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            assertEquals(Res.getDayName(day.get(Calendar.DAY_OF_WEEK)) + " " + Res.formatShortDateWithoutYear(day),
                    String.valueOf(tabs.getTabAt(i).getText()));
            day.add(Calendar.DATE, 1);
        }
        assertEquals(activity.getString(R.string.app_name), String.valueOf(activity.getTitle()));

        // today: the daily note on top, then the subject with its note, time and order number
        RecyclerView today0 = TestHost.dayPage(activity, 0);
        List<Subject> rows = ((com.evveza.timetable.content.DayAdapter) today0.getAdapter()).getData();
        assertEquals(2, rows.size());
        assertEquals(SubjectTemplate.TYPE_DAILY_NOTE, rows.get(0).getSubjectType());
        assertEquals("Bring lunch", TestHost.text(today0.getChildAt(0), R.id.tvDailNote));
        View row = today0.getChildAt(1);
        assertEquals("Maths", TestHost.text(row, R.id.tvSubjectName));
        // A subject stored at hour 8 must show the span 8:00 to 8:45.
        assertEquals(Res.formatTime(8, 0) + " - " + Res.formatTime(8, 45), TestHost.text(row, R.id.tvSubjectTime));
        assertEquals("1", TestHost.text(row, R.id.tvOrderNum));
        assertEquals(Res.getArrayColor(3).getDefaultColor(), row.findViewById(R.id.tvOrderNum).getBackgroundTintList().getDefaultColor());
        assertEquals(1, rows.get(1).getNoteEntries().size());
        assertEquals("Homework p. 12", rows.get(1).getNoteEntries().get(0).getNote());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lvNoteEntries).getVisibility());

        // tomorrow's page holds tomorrow's subject only
        RecyclerView page1 = TestHost.dayPage(activity, 1);
        assertEquals(1, page1.getAdapter().getItemCount());
        assertEquals("Art", TestHost.text(page1.getChildAt(0), R.id.tvSubjectName));
    }

    @Test
    public void rowsScrolledAwayAndBackKeepTheCountOfOrderNumbers() {
        SubjectTemplate maths = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 3);
        // Sixteen rows, hours 6 to 21, give Monday more rows than fit on the page, so scrolling
        // reuses row views.
        for (int hour = 6; hour < 22; hour++) TestHost.storeSubject(Calendar.MONDAY, 1, hour, maths);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();

        RecyclerView monday = TestHost.dayPage(activity, 0); // edit mode starts on Monday
        int row = monday.getChildAt(0).getHeight();
        // Down six rows, back up, then down sixteen; the last scroll stops at the end of the list,
        // so most visible rows have been rebound from reused views.
        monday.scrollBy(0, 6 * row);
        monday.scrollBy(0, -6 * row);
        monday.scrollBy(0, 16 * row);
        for (int i = 0; i < monday.getChildCount(); i++) {
            View child = monday.getChildAt(i);
            // Each visible row's badge must show its adapter position plus one, e.g. position 12
            // shows "13".
            assertEquals(String.valueOf(monday.getChildAdapterPosition(child) + 1), TestHost.text(child, R.id.tvOrderNum));
        }
    }
}
