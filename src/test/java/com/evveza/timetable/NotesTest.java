package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Job 7: notes for a subject's date and daily notes, shown in the day view, edited and deleted; empty ones are not saved. */
@RunWith(AppProcessRunner.class)
public class NotesTest {

    @Test
    public void subjectAndDailyNotesAreAddedShownEditedAndDeleted() {
        Calendar today = Calendar.getInstance();
        String todayText = Converters.toString(today.getTime());
        SubjectTemplate physics = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Physics", 3);
        physics.setId(1);
        Subject subject = new Subject();
        subject.setDayOfWeek(today.get(Calendar.DAY_OF_WEEK));
        subject.setWeekCycleNum(1);
        subject.setSubjectTemplateId(1);
        subject.setStartHour(8);
        subject.setEndHour(9);
        SubjectTemplate.save(java.util.Collections.singletonList(physics), () -> { });
        onDb(() -> DBClient.getInstance().getAppDB().subjectDAO().insert(subject));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestHost.settle();
        shadowOf(main).clickMenuItem(R.id.action_edit_mode);
        TestHost.settle();

        // tap the subject: a note for one of its next dates, the first being today
        row(main, 0).performClick();
        NoteActivity note = note(main);
        Spinner dates = note.findViewById(R.id.spSubjectDates);
        TestHost.waitFor(() -> dates.getAdapter() != null);
        assertTrue(dates.getAdapter().getCount() > 1);
        save(note, "Bring a calculator");
        TestHost.waitFor(() -> note.isFinishing());
        assertEquals("1|" + todayText + "|" + subject.getUUId() + "|Bring a calculator",
                query("SELECT subjectTemplateId, noteDate, subjectUUId, note FROM Note"));

        // the FAB: a daily note, up to two months ahead; an empty one is not saved
        main.findViewById(R.id.fab).performClick();
        NoteActivity empty = note(main);
        save(empty, "");
        assertTrue(empty.isFinishing());
        main.findViewById(R.id.fab).performClick();
        NoteActivity daily = note(main);
        Calendar max = (Calendar) today.clone();
        max.add(Calendar.MONTH, 2);
        DatePicker picker = daily.findViewById(R.id.dpDailyNoteDate);
        assertEquals(Converters.toString(max.getTime()), Converters.toString(new java.util.Date(picker.getMaxDate())));
        save(daily, "School trip");
        TestHost.waitFor(() -> daily.isFinishing());
        assertEquals("0|" + todayText + "|null", query("SELECT subjectTemplateId, noteDate, subjectUUId FROM Note WHERE note='School trip'"));

        // back on the day view: the daily note on top, the subject's note under it
        controller.pause().stop().restart().start().resume();
        TestHost.waitFor(() -> adapter(main) != null && adapter(main).getItemCount() == 2);
        assertEquals(SubjectTemplate.TYPE_DAILY_NOTE, adapter(main).getData().get(0).getSubjectType());
        assertEquals("School trip", adapter(main).getData().get(0).getSubjectName());
        assertEquals("Bring a calculator", adapter(main).getData().get(1).getNoteEntries().get(0).getNote());

        // tap the subject's note: edit it
        ListView notes = row(main, 1).findViewById(R.id.lvNoteEntries);
        notes.measure(0, 0);
        notes.layout(0, 0, 480, 400);
        notes.getChildAt(0).performClick();
        NoteActivity edit = note(main);
        assertEquals("Bring a calculator", ((EditText) edit.findViewById(R.id.etNote)).getText().toString());
        save(edit, "Bring a ruler");
        TestHost.waitFor(() -> "Bring a ruler".equals(query("SELECT note FROM Note WHERE subjectTemplateId=1")));

        // tap the daily note: delete it
        row(main, 0).performClick();
        NoteActivity delete = note(main);
        delete.findViewById(R.id.ivClose).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> query("SELECT id FROM Note WHERE note='School trip'") == null);
        assertTrue(delete.isFinishing());
    }

    private static void save(NoteActivity note, String text) {
        ((EditText) note.findViewById(R.id.etNote)).setText(text);
        note.findViewById(R.id.fabSaveNote).performClick();
        TestHost.settle();
    }

    private static NoteActivity note(Activity main) {
        // the host's part: the intent reaches the new activity as a copy, as across Binder
        Intent started = shadowOf(main).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        TestHost.settle();
        return note;
    }

    private static DayAdapter adapter(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        DayFragment page = ((DaysPagerAdapter) pager.getAdapter()).getFragmentList()[0];
        return page == null ? null : page.getAdapter();
    }

    private static View row(MainActivity main, int position) {
        TestHost.settle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        RecyclerView rv = ((DaysPagerAdapter) pager.getAdapter()).getFragmentList()[0].getView().findViewById(R.id.day_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String query(String sql) {
        try (android.database.Cursor c = DBClient.getInstance().getAppDB().getOpenHelper().getReadableDatabase().query(sql)) {
            if (!c.moveToFirst()) return null;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
            return row.toString();
        }
    }

    private static void onDb(Runnable work) {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            thread.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            thread.shutdown();
        }
    }
}
