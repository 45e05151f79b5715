/*
 * Runs the note screens end to end against the app's database. One Physics template and a subject
 * on today's weekday are stored first, then the main screen is put into edit mode. A subject note
 * is added from the subject's row and a daily note from the floating button, and each save is
 * checked with raw queries on the Note table. The day view is then restarted so its adapter
 * reloads and shows both entries in order. Through the same note screen, the subject note is
 * edited from the row's list and the daily note is deleted with the close button and a
 * confirmation.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.Converters;
import com.evveza.timetable.content.DBClient;
import com.evveza.timetable.content.DayAdapter;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** Job 7: notes for a subject's date and daily notes, shown in the day view, edited and deleted; empty ones are not saved. */
@RunWith(AppProcessRunner.class)
public class NotesTest {

    @Test
    public void subjectAndDailyNotesAreAddedShownEditedAndDeleted() {
        Calendar today = Calendar.getInstance();
        String todayText = Converters.toString(today.getTime());
        SubjectTemplate physics = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Physics", 3);
        // A fixed template id of 1 lets the subject, the first saved row and the edit query all
        // refer to the template as 1.
        physics.setId(1);
        Subject subject = new Subject();
        // Today's weekday with week cycle 1 puts the subject on the first day page, so its first
        // listed note date is today.
        subject.setDayOfWeek(today.get(Calendar.DAY_OF_WEEK));
        subject.setWeekCycleNum(1);
        subject.setSubjectTemplateId(1);
        subject.setStartHour(8);
        subject.setEndHour(9);
        // The template is stored before the subject that points at id 1 is inserted.
        SubjectTemplate.save(java.util.Collections.singletonList(physics), () -> { });
        TestHost.db(() -> {
            DBClient.getInstance().getAppDB().subjectDAO().insert(subject);
            return null;
        });

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestHost.settle();
        shadowOf(main).clickMenuItem(R.id.action_edit_mode);
        TestHost.settle();

        // tap the subject: a note for one of its next dates, the first being today
        row(main, 0).performClick();
        NoteActivity note = TestHost.open(main, NoteActivity.class);
        Spinner dates = note.findViewById(R.id.spSubjectDates);
        TestHost.waitFor(() -> dates.getAdapter() != null);
        // More than one entry shows that the spinner lists several coming dates of the subject;
        // the save below keeps the first, today.
        assertTrue(dates.getAdapter().getCount() > 1);
        save(note, "Bring a calculator");
        TestHost.waitFor(() -> note.isFinishing());
        // Columns come back joined by '|': template 1, today's date in the Converters format, and
        // the subject's UUID.
        assertEquals("1|" + todayText + "|" + subject.getUUId() + "|Bring a calculator",
                TestHost.query("SELECT subjectTemplateId, noteDate, subjectUUId, note FROM Note"));

        // the FAB: a daily note, up to two months ahead; an empty one is not saved
        main.findViewById(R.id.fab).performClick();
        NoteActivity empty = TestHost.open(main, NoteActivity.class);
        // An empty text still closes the screen, so the check right after needs no wait; the later
        // daily-note query looks only for the saved text.
        save(empty, "");
        assertTrue(empty.isFinishing());
        main.findViewById(R.id.fab).performClick();
        NoteActivity daily = TestHost.open(main, NoteActivity.class);
        Calendar max = (Calendar) today.clone();
        max.add(Calendar.MONTH, 2);
        DatePicker picker = daily.findViewById(R.id.dpDailyNoteDate);
        // Both sides go through Converters.toString, so only the date part is compared: today plus
        // two calendar months.
        assertEquals(Converters.toString(max.getTime()), Converters.toString(new java.util.Date(picker.getMaxDate())));
        save(daily, "School trip");
        TestHost.waitFor(() -> daily.isFinishing());
        // A daily note is stored with template id 0 and no subject UUID, which the query reads
        // back as "null"; its date is today because the picker was left untouched.
        assertEquals("0|" + todayText + "|null", TestHost.query("SELECT subjectTemplateId, noteDate, subjectUUId FROM Note WHERE note='School trip'"));

        // back on the day view: the daily note on top, the subject's note under it
        controller.pause().stop().restart().start().resume();
        // Restarting the activity makes the day view load again; the wait covers that load until
        // both entries are in the adapter.
        TestHost.waitFor(() -> adapter(main) != null && adapter(main).getItemCount() == 2);
        assertEquals(SubjectTemplate.TYPE_DAILY_NOTE, adapter(main).getData().get(0).getSubjectType());
        assertEquals("School trip", adapter(main).getData().get(0).getSubjectName());
        assertEquals("Bring a calculator", adapter(main).getData().get(1).getNoteEntries().get(0).getNote());

        // tap the subject's note: edit it
        ListView notes = row(main, 1).findViewById(R.id.lvNoteEntries);
        // Until it is measured and laid out, the ListView inside the row has no child views, so it
        // gets an explicit 480 by 400 size before child 0 is clicked.
        notes.measure(0, 0);
        notes.layout(0, 0, 480, 400);
        notes.getChildAt(0).performClick();
        NoteActivity edit = TestHost.open(main, NoteActivity.class);
        assertEquals("Bring a calculator", ((EditText) edit.findViewById(R.id.etNote)).getText().toString());
        save(edit, "Bring a ruler");
        // The wait polls the database until the note under template 1 reads the new text.
        TestHost.waitFor(() -> "Bring a ruler".equals(TestHost.query("SELECT note FROM Note WHERE subjectTemplateId=1")));

        // tap the daily note: delete it
        row(main, 0).performClick();
        NoteActivity delete = TestHost.open(main, NoteActivity.class);
        delete.findViewById(R.id.ivClose).performClick();
        TestHost.confirm();
        TestHost.waitFor(() -> TestHost.query("SELECT id FROM Note WHERE note='School trip'") == null);
        assertTrue(delete.isFinishing());
    }

    /**
     * Callers whose save finishes later wait for isFinishing themselves.
     */
    private static void save(NoteActivity note, String text) {
        ((EditText) note.findViewById(R.id.etNote)).setText(text);
        note.findViewById(R.id.fabSaveNote).performClick();
        TestHost.settle();
    }

    private static DayAdapter adapter(MainActivity main) {
        RecyclerView page = TestHost.dayPage(main, 0);
        // Returns null while the first day page is not built yet, so waitFor can poll it without
        // throwing.
        return page == null ? null : (DayAdapter) page.getAdapter();
    }

    private static View row(MainActivity main, int position) {
        // Settling first lets the page lay out its rows before one is looked up.
        TestHost.settle();
        return TestHost.row(TestHost.dayPage(main, 0), position);
    }
}
