package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evveza.timetable.content.DBClient;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Jobs 3 to 5: add, edit and delete a subject in edit mode; the first page is Monday. */
@RunWith(AppProcessRunner.class)
public class SubjectTest {

    @Test
    public void fabAddsASubjectAfterTheDaysLastOneAndRefusesAnEmptyName() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        SubjectActivity add = openFromFab(main);
        setName(add, "  Maths  ");
        ((Spinner) add.findViewById(R.id.spSubjectTypes)).setSelection(SubjectTemplate.TYPE_PERSONAL);
        add.findViewById(R.id.btColor).performClick();
        GridView colors = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gvColorChoices);
        colors.performItemClick(colors.getAdapter().getView(5, null, colors), 5, 5);
        TimePicker time = add.findViewById(R.id.tpSubjectTimePicker);
        time.setHour(8);
        time.setMinute(0);
        add.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(add::isFinishing);
        main.restart().resume();
        TestHost.settle();

        List<Subject> stored = query(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(1, stored.size());
        Subject maths = stored.get(0);
        assertEquals("Maths", maths.getSubjectName());
        assertEquals(SubjectTemplate.TYPE_PERSONAL, maths.getSubjectType());
        assertEquals(5, maths.getColorIndex());
        int duration = PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DURATION);
        assertEquals(duration, maths.getDuration());
        assertEquals(8 * 60 + duration, maths.getEndHour() * 60 + maths.getEndMinute());
        assertEquals("Maths", text(page(main.get()).getChildAt(0), R.id.tvSubjectName));

        // the next one starts after Maths plus the default break; an empty name stays unsaved
        SubjectActivity next = openFromFab(main);
        time = next.findViewById(R.id.tpSubjectTimePicker);
        int start = 8 * 60 + duration + PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DEFAULT_BREAK);
        assertEquals(start, time.getHour() * 60 + time.getMinute());
        setName(next, "   ");
        next.findViewById(R.id.fabSubject).performClick();
        TestHost.settle();
        EditText name = next.findViewById(R.id.etSubjectName);
        assertEquals(next.getString(R.string.error_subject_name), String.valueOf(name.getError()));
        assertFalse(next.isFinishing());
        assertEquals(1, query(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjectsCount()).intValue());
        // as an empty slot it needs no name
        ((SwitchCompat) next.findViewById(R.id.swEmpty)).setChecked(true);
        next.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(next::isFinishing);
        stored = query(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(2, stored.size());
        assertEquals(SubjectTemplate.TYPE_EMPTY, stored.get(1).getSubjectType());
        assertEquals(start, stored.get(1).getStartHour() * 60 + stored.get(1).getStartMinute());
    }

    @Test
    public void tappingASubjectEditsItsRowAndAKnownNameReusesItsTemplate() {
        Subject maths = store("Maths", 2, 8);
        SubjectTemplate physics = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Physics", 7);
        boolean[] saved = {false};
        physics.saveNew(() -> saved[0] = true);
        TestHost.waitFor(() -> saved[0]);
        int row = query(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1)).get(0).getId();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        page(main.get()).getChildAt(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        SubjectActivity edit = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.etSubjectName);
        TimePicker time = edit.findViewById(R.id.tpSubjectTimePicker);
        assertEquals("Maths", name.getText().toString());
        assertEquals(8, time.getHour());
        setName(edit, "Physics");
        time.setHour(9);
        edit.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(edit::isFinishing);
        TestHost.settle();

        List<Subject> stored = query(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(1, stored.size());
        assertEquals(row, stored.get(0).getId());
        assertEquals(maths.getUUId(), stored.get(0).getUUId());
        assertEquals(physics.getId(), stored.get(0).getSubjectTemplateId());
        assertEquals("Physics", stored.get(0).getSubjectName());
        assertEquals(7, stored.get(0).getColorIndex());
        assertEquals(9, stored.get(0).getStartHour());
        // no second Physics template was made
        List<List<SubjectTemplate>> templates = new java.util.ArrayList<>();
        SubjectTemplate.getSchoolSubjectTemplates(templates::add);
        TestHost.waitFor(() -> !templates.isEmpty());
        assertEquals(1, templates.get(0).stream().filter(t -> t.getSubjectName().equals("Physics")).count());
    }

    @Test
    public void closeButtonAsksAndThenDeletesTheRow() {
        store("Maths", 2, 8);
        Subject art = store("Art", 4, 10);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        View close = page(main.get()).getChildAt(0).findViewById(R.id.ivClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.delete_subject, "Maths"),
                String.valueOf(((TextView) ask.findViewById(android.R.id.message)).getText()));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();

        List<Subject> stored = query(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(1, stored.size());
        assertEquals(art.getUUId(), stored.get(0).getUUId());
        assertEquals(1, page(main.get()).getAdapter().getItemCount());
    }

    private static SubjectActivity openFromFab(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Calendar.MONDAY, intent.getIntExtra(SubjectActivity.BUNDLE_KEY_DAY_OF_WEEK, 0));
        main.pause().stop();
        return Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
    }

    /** Typing into the name field, then a tap elsewhere takes its focus. */
    private static void setName(SubjectActivity activity, String text) {
        EditText name = activity.findViewById(R.id.etSubjectName);
        name.requestFocus();
        name.setText(text);
        name.clearFocus();
        TestHost.settle();
    }

    private static RecyclerView page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        DayFragment fragment = ((DaysPagerAdapter) pager.getAdapter()).getFragmentList()[0];
        return fragment.requireView().findViewById(R.id.day_recyclerview);
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static Subject store(String name, int colorIndex, int hour) {
        Subject subject = new Subject();
        subject.setDayOfWeek(Calendar.MONDAY);
        subject.setWeekCycleNum(1);
        subject.setStartHour(hour);
        subject.setDuration(45);
        subject.setEndHour(hour);
        subject.setEndMinute(45);
        subject.setSubjectTemplate(SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, name, colorIndex));
        boolean[] done = {false};
        subject.save(() -> done[0] = true);
        TestHost.waitFor(() -> done[0]);
        return subject;
    }

    /** Room refuses the main thread. */
    private static <T> T query(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
