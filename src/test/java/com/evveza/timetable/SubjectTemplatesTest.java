/*
 * Opens the subjects list from the main menu and drives its templates through the editor row at
 * adapter position 0. Results are read in two places: from the screen's view model through
 * shown(), and from the database through TestHost.query. Both are polled, because saves and
 * deletes finish in the background. A subject tied to the template shows the template's id change
 * after a rename and type change being carried into subject_table, and then its fallback to
 * template 0 when the template is deleted.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.DBClient;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.content.SubjectTemplateViewModel;
import com.evveza.timetable.host.AppProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 6: the "Subjects" menu lists templates; add, refuse a taken name, rename, recolour, change type, swipe-delete with undo. */
@RunWith(AppProcessRunner.class)
public class SubjectTemplatesTest {

    @Test
    public void templatesAreAddedEditedAndSwipedAway() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        shadowOf(main).clickMenuItem(R.id.action_subjects);
        SubjectListActivity list = Robolectric.buildActivity(SubjectListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvSubjects);
        TestHost.settle();

        // add "Maths" (school), then a second "Maths" is refused
        list.getFab().performClick();
        // Spinner position 0 is the type the header calls school, and the first saved template
        // gets id 1.
        edit(list, rv, "Maths", 0);
        TestHost.waitFor(() -> shown(list).startsWith("1|Maths|"));
        list.getFab().performClick();
        // The same name is refused even with another spinner position.
        edit(list, rv, "Maths", 1);
        TestHost.settle();
        EditText name = list.findViewById(R.id.etSubjectName);
        assertEquals("A subject named Maths already exists", String.valueOf(name.getError()));
        // Cancel sits in the editor row at position 0; the wait below shows only the saved Maths
        // row remains.
        TestHost.tap(row(rv, 0), "Cancel");
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 1);

        // a subject of the template, as job 3 stores it
        Subject subject = new Subject();
        subject.setDayOfWeek(2);
        subject.setWeekCycleNum(1);
        subject.setSubjectTemplateId(1);
        TestHost.db(() -> {
            DBClient.getInstance().getAppDB().subjectDAO().insert(subject);
            return null;
        });

        // rename, recolour and make it personal: the subject follows the template to its new id
        row(rv, 0).performClick();
        row(rv, 0).findViewById(R.id.btColor).performClick();
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.gvColorChoices);
        colours.performItemClick(null, 7, 7);
        edit(list, rv, "Algebra", 1);
        // After the type change the template comes back from the view model with id -1, the new
        // name and colour 7.
        TestHost.waitFor(() -> "-1|Algebra|7".equals(shown(list)));
        TestHost.waitFor(() -> "-1".equals(TestHost.query("SELECT subjectTemplateId FROM subject_table")));
        TestHost.waitFor(() -> rv.getAdapter().getItemCount() == 1
                && "Algebra".equals(((TextView) row(rv, 0).findViewById(R.id.tvSubjectName)).getText().toString()));

        // swipe away, undo: kept
        swipe(list, rv);
        assertEquals(0, rv.getAdapter().getItemCount());
        TestHost.tap(list.getWindow().getDecorView(), "Undo");
        // Idling five seconds of looper time lets the snackbar's timeout pass after Undo, so the
        // check shows the undo holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestHost.settle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("-1|Algebra|7", TestHost.query("SELECT id, subjectName, colorIndex FROM subject_templates"));

        // swipe away, snackbar runs out: deleted, its subject becomes empty (template 0)
        swipe(list, rv);
        // With no Undo, running the snackbar's time out lets the delete reach the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestHost.waitFor(() -> TestHost.query("SELECT id FROM subject_templates WHERE id = -1") == null);
        TestHost.waitFor(() -> "0".equals(TestHost.query("SELECT subjectTemplateId FROM subject_table")));
        // The template with id 0 must still be present for the subject to fall back to.
        assertNotNull(TestHost.query("SELECT id FROM subject_templates WHERE id = 0"));
        assertNull(TestHost.query("SELECT UUId FROM subject_table WHERE UUId IS NOT NULL"));
    }

    /** The templates the screen's view model last handed to the list, as "id|name|colour ...". */
    private static String shown(SubjectListActivity list) {
        // getValue() is null before the first load; that case is treated as an empty list and
        // gives an empty string.
        List<SubjectTemplate> templates = ViewModelProviders.of(list).get(SubjectTemplateViewModel.class).getSubjectTemplates().getValue();
        StringBuilder text = new StringBuilder();
        for (SubjectTemplate st : templates == null ? new ArrayList<SubjectTemplate>() : templates) {
            text.append(text.length() > 0 ? " " : "").append(st.getId()).append('|').append(st.getSubjectName()).append('|').append(st.getColorIndex());
        }
        return text.toString();
    }

    /** Fills the editor row (position 0) and taps Save. */
    private static void edit(SubjectListActivity list, RecyclerView rv, String name, int type) {
        View editor = row(rv, 0);
        ((EditText) editor.findViewById(R.id.etSubjectName)).setText(name);
        ((Spinner) editor.findViewById(R.id.spSubjectTypes)).setSelection(type);
        TestHost.tap(editor, "Save");
    }

    private static void swipe(SubjectListActivity list, RecyclerView rv) {
        // The result is not used; the call settles and lays out the list so that
        // findViewHolderForAdapterPosition(0) has a holder. onSwiped is then called directly in
        // place of a touch gesture.
        row(rv, 0);
        list.getSwipeCallback().onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        TestHost.settle();
    }

    private static View row(RecyclerView rv, int position) {
        // Settling first lets pending adapter updates land before the layout looks up the holder.
        TestHost.settle();
        return TestHost.row(rv, position);
    }
}
