/*
 * Checks the rules that the screens build on. These cover week-cycle numbering from an anchor
 * date, and how Subject.getSubjects folds notes into a day's rows with edit mode on and off. Also
 * covered are Res's input, time and date formatting and ColorUtils' darkness test, darkening and
 * selection tick. Several steps change preferences or a system setting and then read results, so
 * their order inside a test matters. subjects turns the callback query into a direct return
 * through TestHost.await.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import com.evveza.colorpicker.ColorUtils;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.content.SubjectTemplate;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.PrefWeekCycles;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules under jobs 2 to 8: week cycles, note merging, input and time formats, colours. */
@RunWith(AppProcessRunner.class)
public class RulesTest {

    @Test
    public void weekCycleNumCountsWholeMondayWeeksFromTheAnchorRoundTheCycle() {
        PrefWeekCycles prefs = PrefWeekCycles.getInstance();
        // Cycle lengths 2 to 4 are covered by switching on weeks 2 up to the length.
        for (int weeks = 2; weeks <= 4; weeks++) {
            for (int w = 2; w <= weeks; w++) prefs.setWeekState(w, true);
            // anchors on a Monday and on a Sunday (which belongs to the Monday before it)
            for (int anchorDay : new int[]{0, 6}) {
                Calendar monday = Calendar.getInstance();
                // Noon keeps the step back to Monday away from the day's edges.
                monday.set(Calendar.HOUR_OF_DAY, 12);
                while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
                Calendar anchor = (Calendar) monday.clone();
                anchor.add(Calendar.DATE, anchorDay);
                // The anchor's week is set as week 2, so the Monday week where k is 0 must give 2.
                prefs.setWeekCycleDate(anchor, 2);
                // k runs over two whole cycles before and after the anchor week, plus one week.
                for (int k = -2 * weeks; k <= 2 * weeks + 1; k++) {
                    for (int d = 0; d < 7; d++) {
                        Calendar date = (Calendar) monday.clone();
                        date.add(Calendar.DATE, 7 * k + d);
                        // Alternating midnight and 23:00 covers both ends of each day.
                        date.set(Calendar.HOUR_OF_DAY, d % 2 == 0 ? 0 : 23);
                        // Example with 3 weeks: k=0 gives (1%3+3)%3+1 = 2, k=-1 gives 1, k=-2
                        // gives ((-1)%3+3)%3+1 = 3, so earlier weeks wrap backwards round the
                        // cycle.
                        int expected = ((1 + k) % weeks + weeks) % weeks + 1;
                        assertEquals("weeks " + weeks + ", " + k + " weeks on, day " + d,
                                expected, prefs.getWeekCycleNum(date.getTimeInMillis()));
                    }
                }
            }
        }
    }

    @Test
    public void subjectsTakeTheirDaysNotesOutsideEditModeOnly() {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        int day = today.get(Calendar.DAY_OF_WEEK);
        PrefCommon.getInstance().setEditMode(false);
        Subject maths1 = TestHost.storeSubject(day, 1, 8, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 1));
        SubjectTemplate mathsTemplate = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_SCHOOL, "Maths", 1);
        mathsTemplate.setId(maths1.getSubjectTemplateId());
        // Both Maths subjects share one template, so a note can reach one of them only through its
        // UUID.
        Subject maths2 = TestHost.storeSubject(day, 1, 10, mathsTemplate);
        Subject gym = TestHost.storeSubject(day, 1, 12, SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_PERSONAL, "Gym", 2));
        SubjectTemplate empty = SubjectTemplate.initSubjectTemplate(SubjectTemplate.TYPE_EMPTY, null, -1);
        empty.setEmpty(true);
        TestHost.storeSubject(day, 1, 14, empty);
        TestHost.storeNote(today, maths2.getSubjectTemplateId(), maths2.getUUId(), "Test");
        // With no UUID, the Gym note is tied to the template, not to one subject.
        TestHost.storeNote(today, gym.getSubjectTemplateId(), null, "Shoes");
        // Template id 0 marks daily notes, which come back as rows of their own.
        TestHost.storeNote(today, 0, null, "Lunch");
        TestHost.storeNote(today, 0, null, "Trip");
        // A note on another date must not show up on today's rows.
        TestHost.storeNote(tomorrow, maths1.getSubjectTemplateId(), maths1.getUUId(), "Not today");

        List<Subject> rows = subjects(today);
        // Six rows: two daily notes plus the four stored subjects.
        assertEquals(6, rows.size());
        Set<String> daily = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            assertEquals(SubjectTemplate.TYPE_DAILY_NOTE, rows.get(i).getSubjectType());
            daily.add(rows.get(i).getSubjectName());
        }
        assertEquals(Set.of("Lunch", "Trip"), daily);
        assertEquals(maths1.getUUId(), rows.get(2).getUUId());
        assertEquals(SubjectTemplate.TYPE_SCHOOL, rows.get(2).getSubjectType());
        // The first Maths gets no note, since "Test" belongs to the second Maths' UUID.
        assertTrue(rows.get(2).getNoteEntries().isEmpty());
        assertEquals("Test", rows.get(3).getNoteEntries().get(0).getNote());
        assertEquals(SubjectTemplate.TYPE_PERSONAL, rows.get(4).getSubjectType());
        assertEquals("Shoes", rows.get(4).getNoteEntries().get(0).getNote());
        assertEquals(SubjectTemplate.TYPE_EMPTY, rows.get(5).getSubjectType());
        assertTrue(rows.get(5).getNoteEntries().isEmpty());
        Subject ad = new Subject();
        // A subject whose template id is TYPE_AD_ID reports the ad type.
        ad.setSubjectTemplateId(SubjectTemplate.TYPE_AD_ID);
        assertEquals(SubjectTemplate.TYPE_AD, ad.getSubjectType());

        PrefCommon.getInstance().setEditMode(true);
        rows = subjects(today);
        // In edit mode the two daily notes are left out and none of the four subjects carries
        // notes.
        assertEquals(4, rows.size());
        for (Subject row : rows) assertTrue(row.getNoteEntries().isEmpty());
    }

    @Test
    public void resFormatsInputTimesAndDays() {
        // Runs of spaces and line breaks become one space and the ends are trimmed, but a lone tab
        // between letters is kept.
        assertEquals("Maths and Physics", Res.formatInput("  Maths   and\r\n  Physics  "));
        assertEquals("a\tb", Res.formatInput("a\tb"));

        // 12-hour clock (the locale's) in both halves of the day, then the 24-hour setting
        assertEquals("02:05 PM", Res.formatTime(14, 5));
        // Midnight shows as 12 AM on the 12-hour clock.
        assertEquals("12:00 AM", Res.formatTime(0, 0));
        assertEquals("09:30 AM", Res.formatTime(9, 30));
        // From here on, the system's 24-hour setting switches the format.
        Settings.System.putString(Timetable.getInstance().getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("14:05", Res.formatTime(14, 5));
        assertEquals("00:00", Res.formatTime(0, 0));

        Calendar early = Calendar.getInstance();
        early.set(Calendar.HOUR_OF_DAY, 0);
        early.set(Calendar.MINUTE, 1);
        Calendar late = (Calendar) early.clone();
        late.set(Calendar.HOUR_OF_DAY, 23);
        // Only the calendar day counts, so 00:01 and 23:01 of one day are equal, and the next day
        // is not.
        assertTrue(Res.isEqualsDates(early.getTime(), late.getTime()));
        late.add(Calendar.DATE, 1);
        assertFalse(Res.isEqualsDates(early.getTime(), late.getTime()));

        // the tab date has no year: month/day in the test's en-US locale
        assertEquals((early.get(Calendar.MONTH) + 1) + "/" + early.get(Calendar.DAY_OF_MONTH),
                Res.formatShortDateWithoutYear(early));
    }

    @Test
    public void colourDarknessDarkeningAndTheTick() {
        assertTrue(ColorUtils.isColorDark(Color.RED));
        // Grey is dark up to 192 per channel and light from 193.
        assertTrue(ColorUtils.isColorDark(Color.rgb(192, 192, 192)));
        assertFalse(ColorUtils.isColorDark(Color.rgb(193, 193, 193)));
        assertFalse(ColorUtils.isColorDark(Color.WHITE));
        // The result is opaque even though alpha 128 came in; each channel is scaled to three
        // quarters, so 200, 100, 40 gives 150, 75, 30.
        assertEquals(Color.rgb(150, 75, 30), ColorUtils.getDarkerColor(Color.argb(128, 200, 100, 40)));
        // The given factor fits channel times factor over 256: 200·164/256 ≈ 128 and 100·164/256 ≈
        // 64.
        assertEquals(Color.rgb(128, 64, 0), ColorUtils.getDarkerColor(Color.rgb(200, 100, 0), 164));

        ImageView view = new ImageView(Timetable.getInstance());
        GradientDrawable circle = new GradientDrawable();
        view.setImageDrawable(circle);
        ColorUtils.setColorViewValue(view, Color.BLUE, false);
        // Without the tick, the view keeps its own drawable.
        assertSame(circle, view.getDrawable());
        ColorUtils.setColorViewValue(view, Color.BLUE, true);
        // With the tick, the view gets a two-layer drawable.
        assertEquals(2, ((LayerDrawable) view.getDrawable()).getNumberOfLayers());

        // SubjectActivity draws a random colour of the first 20
        assertTrue(Timetable.getInstance().getResources().getIntArray(R.array.colorPicker).length >= 20);
    }

    private static List<Subject> subjects(Calendar day) {
        // Week cycle 1 is passed, matching the cycle the subjects were stored under.
        return TestHost.await(c -> Subject.getSubjects(day, 1, c::accept));
    }
}
