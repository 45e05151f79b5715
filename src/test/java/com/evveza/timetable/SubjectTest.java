/*
 * Covers adding, editing and deleting subjects on Monday's page in edit mode, with SubjectActivity
 * built from the intents the main screen starts. Rows are stored through TestHost, read back
 * through the subject DAO on a background thread, and matched by id, UUId and template id. A new
 * subject's start time is checked after the day's last subject plus the default break, both on a
 * running screen and after state restored through a Parcel. Editing to a known name must reuse
 * that template, whether or not the name field lost focus first. The close icon on a row asks for
 * confirmation before it deletes.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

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

/** Jobs 3 to 5: add, edit and delete a subject in edit mode; the first page is Monday. */
@RunWith(AppProcessRunner.class)
public class SubjectTest {

    @Test
    public void fabAddsASubjectAfterTheDaysLastOneAndRefusesAnEmptyName() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        SubjectActivity add = openFromFab(main);
        // The surrounding spaces are there to show that the stored name is trimmed to "Maths".
        setName(add, "  Maths  ");
        ((Spinner) add.findViewById(R.id.spSubjectTypes)).setSelection(SubjectTemplate.TYPE_PERSONAL);
        add.findViewById(R.id.btColor).performClick();
        GridView colors = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.gvColorChoices);
        // A real item view from the grid's adapter is passed for position 5, and colour index 5 is
        // what gets stored.
        colors.performItemClick(colors.getAdapter().getView(5, null, colors), 5, 5);
        TimePicker time = add.findViewById(R.id.tpSubjectTimePicker);
        time.setHour(8);
        time.setMinute(0);
        add.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(add::isFinishing);
        // openFromFab stopped the main screen, so it is restarted and resumed to reload Monday's
        // page.
        main.restart().resume();
        TestHost.settle();

        List<Subject> stored = TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(1, stored.size());
        Subject maths = stored.get(0);
        assertEquals("Maths", maths.getSubjectName());
        assertEquals(SubjectTemplate.TYPE_PERSONAL, maths.getSubjectType());
        assertEquals(5, maths.getColorIndex());
        // The duration is read from the preferences and not written as a number, so the test holds
        // for any default.
        int duration = PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DURATION);
        assertEquals(duration, maths.getDuration());
        // With a 45 min default, for example, 8:00 plus 45 min ends at 8:45, which is 525 minutes
        // on both sides.
        assertEquals(8 * 60 + duration, maths.getEndHour() * 60 + maths.getEndMinute());
        assertEquals("Maths", TestHost.text(TestHost.dayPage(main.get(), 0).getChildAt(0), R.id.tvSubjectName));

        // the next one starts after Maths plus the default break; an empty name stays unsaved
        SubjectActivity next = openFromFab(main);
        time = next.findViewById(R.id.tpSubjectTimePicker);
        // The start is the previous end plus the default break: with 45 and a 5 min break, 480 +
        // 45 + 5 = 530, that is 8:50.
        int start = 8 * 60 + duration + PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DEFAULT_BREAK);
        assertEquals(start, time.getHour() * 60 + time.getMinute());
        // A name of spaces only must give the name error, leave the screen open and keep the count
        // at one.
        setName(next, "   ");
        next.findViewById(R.id.fabSubject).performClick();
        TestHost.settle();
        EditText name = next.findViewById(R.id.etSubjectName);
        assertEquals(next.getString(R.string.error_subject_name), String.valueOf(name.getError()));
        assertFalse(next.isFinishing());
        assertEquals(1, TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjectsCount()).intValue());
        // as an empty slot it needs no name
        ((SwitchCompat) next.findViewById(R.id.swEmpty)).setChecked(true);
        next.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(next::isFinishing);
        stored = TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(2, stored.size());
        assertEquals(SubjectTemplate.TYPE_EMPTY, stored.get(1).getSubjectType());
        assertEquals(start, stored.get(1).getStartHour() * 60 + stored.get(1).getStartMinute());
    }

    @Test
    public void tappingASubjectEditsItsRowAndAKnownNameReusesItsTemplate() {
        // Maths is stored for 8:00 to 8:45 with colour 2, and a separate Physics template with
        // colour 7 is saved; await blocks until the save callbacks run.
        Subject maths = TestHost.storeSubject(Calendar.MONDAY, 1, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 2));
        SubjectTemplate physics = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Physics", 7);
        TestHost.<Boolean>await(done -> physics.saveNew(() -> done.accept(true)));
        // The row id is taken now, so the edit can be shown to update this row and not insert a
        // new one.
        int row = TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1)).get(0).getId();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        SubjectActivity edit = editFirstRow(main);
        EditText name = edit.findViewById(R.id.etSubjectName);
        TimePicker time = edit.findViewById(R.id.tpSubjectTimePicker);
        assertEquals("Maths", name.getText().toString());
        assertEquals(8, time.getHour());
        // setName clears the field's focus, then the start hour moves from 8 to 9.
        setName(edit, "Physics");
        time.setHour(9);
        edit.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(edit::isFinishing);
        TestHost.settle();

        List<Subject> stored = TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(1, stored.size());
        assertEquals(row, stored.get(0).getId());
        assertEquals(maths.getUUId(), stored.get(0).getUUId());
        // The subject must take the existing Physics template's id, and with it colour 7 in place
        // of the 2 it had.
        assertEquals(physics.getId(), stored.get(0).getSubjectTemplateId());
        assertEquals("Physics", stored.get(0).getSubjectName());
        assertEquals(7, stored.get(0).getColorIndex());
        assertEquals(9, stored.get(0).getStartHour());
        // no second Physics template was made
        List<SubjectTemplate> templates = TestHost.await(c -> SubjectTemplate.getSchoolSubjectTemplates(c::accept));
        // Exactly one Physics template may remain, so the save reused it and did not add one.
        assertEquals(1, templates.stream().filter(t -> t.getSubjectName().equals("Physics")).count());
    }

    @Test
    public void savedRightAfterTypingAKnownNameTheSubjectTakesThatTemplate() {
        TestHost.storeSubject(Calendar.MONDAY, 1, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 2));
        SubjectTemplate physics = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Physics", 7);
        TestHost.<Boolean>await(done -> physics.saveNew(() -> done.accept(true)));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        SubjectActivity edit = editFirstRow(main);

        EditText name = edit.findViewById(R.id.etSubjectName);
        // The field keeps its focus when Save is tapped, unlike in setName, so the template lookup
        // must still happen at save time.
        name.requestFocus();
        name.setText("Physics");
        edit.findViewById(R.id.fabSubject).performClick();
        TestHost.waitFor(edit::isFinishing);
        TestHost.settle();

        Subject stored = TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1)).get(0);
        assertEquals(physics.getId(), stored.getSubjectTemplateId());
        assertEquals("Physics", stored.getSubjectName());
    }

    @Test
    public void restoredByTheSystemTheScreenStillStartsANewSubjectAfterTheLastOne() {
        TestHost.storeSubject(Calendar.MONDAY, 1, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 2));
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();
        Bundle state = new Bundle();
        // The state is saved while the screen is paused, and then the activity is destroyed.
        before.pause().saveInstanceState(state).stop().destroy();
        // the process was gone, so the state comes back through a Parcel
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // setup(restored) hands the Bundle to the new activity as saved state.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup(restored);
        TestHost.settle();

        TimePicker time = openFromFab(main).findViewById(R.id.tpSubjectTimePicker);
        // storeSubject makes Maths last 45 min from 8:00, so the expected start is 8:45 plus the
        // default break.
        assertEquals(8 * 60 + 45 + PrefCommon.getInstance().getInt(PrefCommon.PREF_KEY_SUBJECT_DEFAULT_BREAK),
                time.getHour() * 60 + time.getMinute());
    }

    @Test
    public void closeButtonAsksAndThenDeletesTheRow() {
        TestHost.storeSubject(Calendar.MONDAY, 1, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 2));
        Subject art = TestHost.storeSubject(Calendar.MONDAY, 1, 10, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Art", 4));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.settle();

        // The first row is Maths at 8:00; its close icon must be visible, since the app starts in
        // edit mode.
        View close = TestHost.dayPage(main.get(), 0).getChildAt(0).findViewById(R.id.ivClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message is the delete_subject string formatted with the subject's name.
        assertEquals(main.get().getString(R.string.delete_subject, "Maths"),
                String.valueOf(((TextView) ask.findViewById(android.R.id.message)).getText()));
        TestHost.confirm();

        List<Subject> stored = TestHost.db(() -> DBClient.getInstance().getAppDB().subjectDAO().getSubjects(Calendar.MONDAY, 1));
        assertEquals(1, stored.size());
        assertEquals(art.getUUId(), stored.get(0).getUUId());
        // The page's adapter drops to one row as well, so the screen updates without a reload.
        assertEquals(1, TestHost.dayPage(main.get(), 0).getAdapter().getItemCount());
    }

    /**
     * Taps the main screen's button, checks that the intent targets SubjectActivity for Monday,
     * and stops the main screen as if it were covered. It builds the editor straight from that
     * intent, so a later restart() on the controller is a valid lifecycle step.
     */
    private static SubjectActivity openFromFab(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Calendar.MONDAY, intent.getIntExtra(SubjectActivity.BUNDLE_KEY_DAY_OF_WEEK, 0));
        main.pause().stop();
        return Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
    }

    /** The user taps the first row of Monday's page; its editor opens. */
    private static SubjectActivity editFirstRow(ActivityController<MainActivity> main) {
        TestHost.dayPage(main.get(), 0).getChildAt(0).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Stopping the main screen matches the state it is in while the editor covers it.
        main.pause().stop();
        return Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
    }

    /** Typing into the name field, then a tap elsewhere takes its focus. */
    private static void setName(SubjectActivity activity, String text) {
        EditText name = activity.findViewById(R.id.etSubjectName);
        name.requestFocus();
        name.setText(text);
        name.clearFocus();
        // Settling lets any work started by the lost focus finish before the caller goes on.
        TestHost.settle();
    }
}
