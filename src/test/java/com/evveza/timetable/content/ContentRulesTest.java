/*
 * Checks content rules against the database: how a template's type follows from its id, how saving
 * and a type change allot ids, the day text Converters stores, the purge of old notes when one is
 * saved, and the dates SubjectDateListAdapter offers for a subject. DAO calls go through
 * TestHost.db. TestHost.await turns callback APIs into returned values. waitFor is used where a
 * write lands after the call returns.
 */
package com.evveza.timetable.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evveza.timetable.TestHost;
import com.evveza.timetable.host.AppProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Rules under jobs 6 and 7: template ids per type, a subject note's dates, the stored date text, the note and template queries. */
@RunWith(AppProcessRunner.class)
public class ContentRulesTest {

    @Test
    public void templateIdsFollowTheTypeAndMoveWithATypeChange() {
        // Any positive id such as 5 gives the school type, any negative id such as -2 gives
        // personal, and 0 gives empty. The two special ids keep their own types, and TYPE_AD_ID
        // maps to TYPE_AD.
        int[] types = {5, -2, 0, SubjectTemplate.TYPE_DAILY_NOTE, SubjectTemplate.TYPE_AD_ID};
        int[] expected = {SubjectTemplate.TYPE_SCHOOL, SubjectTemplate.TYPE_PERSONAL, SubjectTemplate.TYPE_EMPTY,
                SubjectTemplate.TYPE_DAILY_NOTE, SubjectTemplate.TYPE_AD};
        for (int i = 0; i < types.length; i++) {
            // A fresh template for each id keeps one case's type from carrying into the next.
            SubjectTemplate st = new SubjectTemplate();
            st.setId(types[i]);
            assertEquals(expected[i], st.getType());
        }

        // new ids count up for school, down for personal
        SubjectTemplate a = saved(SubjectTemplate.TYPE_SCHOOL, "A");
        SubjectTemplate b = saved(SubjectTemplate.TYPE_SCHOOL, "B");
        SubjectTemplate c = saved(SubjectTemplate.TYPE_PERSONAL, "C");
        SubjectTemplate d = saved(SubjectTemplate.TYPE_PERSONAL, "D");
        // In an empty table, school ids go 1, 2 and personal ids go -1, -2.
        assertEquals("1 2 -1 -2", a.getId() + " " + b.getId() + " " + c.getId() + " " + d.getId());

        // by name: school templates only
        assertEquals(2, TestHost.db(() -> dao().getBySubjectName("B")).getId());
        assertNull(TestHost.db(() -> dao().getBySubjectName("C")));

        // a type change takes the next id of the new type; its notes follow
        Note note = new Note();
        // The note points at template 1, which is a, so it shows whether notes follow a's new id.
        note.setSubjectTemplateId(1);
        note.setNoteDate(Calendar.getInstance().getTime());
        TestHost.db(() -> DBClient.getInstance().getAppDB().noteDAO().insert(note));
        // a was school id 1. As personal it takes one below the lowest id, -2, so it becomes -3.
        // The highest id stays 2 because b is untouched.
        a.changeType(SubjectTemplate.TYPE_PERSONAL);
        TestHost.waitFor(() -> TestHost.db(() -> dao().findMinId()) == -3);
        assertEquals(2, (int) TestHost.db(() -> dao().findMaxId()));
        TestHost.waitFor(() -> TestHost.db(() -> DBClient.getInstance().getAppDB().noteDAO().getNoteList(note.getNoteDate())).get(0).getSubjectTemplateId() == -3);
    }

    @Test
    public void storedDatesAreLocalDaysAndOldNotesArePurged() {
        // A time of 23:59, forty days ahead, checks that the stored text keeps the local calendar
        // day.
        Calendar late = Calendar.getInstance();
        late.add(Calendar.DATE, 40);
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        // The format gives the four-digit year, two-digit month and two-digit day, joined by
        // hyphens.
        String day = String.format("%tY-%<tm-%<td", late);
        assertEquals(day, Converters.toString(late.getTime()));
        Calendar midnight = (Calendar) late.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Parsing the day text gives local midnight of that day, with seconds and milliseconds at
        // zero.
        assertEquals(midnight.getTime(), Converters.toDate(day));
        assertNull(Converters.toString(null));
        assertNull(Converters.toDate(null));
        // Text that does not parse yields null rather than an exception.
        assertNull(Converters.toDate("tomorrow"));

        // saving a note purges those dated before yesterday; a day's notes are found by any time of it
        for (int daysAgo = 2; daysAgo >= 0; daysAgo--) {
            // Notes from two days ago, yesterday and today go in through the DAO's insert, which
            // runs no purge. Each takes its days-ago count as its template id.
            Note old = new Note();
            old.setNote("ago " + daysAgo);
            old.setSubjectTemplateId(daysAgo);
            Calendar when = Calendar.getInstance();
            when.add(Calendar.DATE, -daysAgo);
            old.setNoteDate(when.getTime());
            TestHost.db(() -> DBClient.getInstance().getAppDB().noteDAO().insert(old));
        }
        Note today = new Note();
        today.setNote("new");
        today.setSubjectTemplateId(-1);
        today.setNoteDate(Calendar.getInstance().getTime());
        // Saving through Note.save, unlike insert, removes notes dated before yesterday.
        TestHost.<Boolean>await(done -> today.save(() -> done.accept(true)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday's note survives the purge and the one from two days ago is gone.
        assertEquals(1, TestHost.db(() -> DBClient.getInstance().getAppDB().noteDAO().getNoteList(yesterday.getTime())).size());
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        assertEquals(0, TestHost.db(() -> DBClient.getInstance().getAppDB().noteDAO().getNoteList(twoDaysAgo.getTime())).size());
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 23);
        // A query at 23:00 still finds both of today's notes, the saved one listed first.
        List<Note> todays = TestHost.db(() -> DBClient.getInstance().getAppDB().noteDAO().getNoteList(evening.getTime()));
        assertEquals("new ago 0", todays.get(0).getNote() + " " + todays.get(1).getNote());
    }

    @Test
    public void aSubjectNoteOffersTheSubjectsNextDates() {
        Calendar today = Calendar.getInstance();
        List<Subject> subjects = new ArrayList<>();
        // slots stored out of the week's order: today, +4, +2
        for (int offset : new int[]{0, 4, 2}) {
            // Each slot stores only the weekday, with template 5 and week 1, so the dates must be
            // worked out from the week.
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DATE, offset);
            Subject subject = new Subject();
            subject.setSubjectTemplateId(5);
            subject.setWeekCycleNum(1);
            subject.setDayOfWeek(day.get(Calendar.DAY_OF_WEEK));
            subjects.add(subject);
        }
        TestHost.db(() -> {
            DBClient.getInstance().getAppDB().subjectDAO().insert(subjects);
            return null;
        });

        // from today: today, +2, +4, +7, +9, ... ten dates
        SubjectDateListAdapter fromToday = dates((Calendar) today.clone());
        assertEquals(10, fromToday.getCount());
        int[] offsets = {0, 2, 4, 7, 9, 11, 14};
        for (int i = 0; i < offsets.length; i++) {
            Calendar expected = (Calendar) today.clone();
            expected.add(Calendar.DATE, offsets[i]);
            assertEquals(Converters.toString(expected.getTime()), Converters.toString(fromToday.getItem(i).getDate().getTime()));
        }
        // Only the first date, today, is labelled Today; the one after it is marked as the next
        // time.
        assertTrue(fromToday.getItem(0).toString().endsWith("Today"));
        assertTrue(fromToday.getItem(1).toString().endsWith("(next time)"));

        // from a later page: its own date comes first, as the next time
        Calendar in2 = (Calendar) today.clone();
        in2.add(Calendar.DATE, 2);
        SubjectDateListAdapter fromLater = dates((Calendar) in2.clone());
        // Starting from two days ahead, that day comes first and is marked as the next time, not
        // as Today.
        assertEquals(Converters.toString(in2.getTime()), Converters.toString(fromLater.getItem(0).getDate().getTime()));
        assertTrue(fromLater.getItem(0).toString().endsWith("(next time)"));
    }

    /**
     * Fills an adapter with the application context and waits for makeDateList. Its arguments 5
     * and 1 match the template id and week of the stored subjects.
     */
    private static SubjectDateListAdapter dates(Calendar from) {
        SubjectDateListAdapter adapter = new SubjectDateListAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_spinner_item);
        TestHost.<Boolean>await(done -> adapter.makeDateList(5, from, 1, () -> done.accept(true)));
        return adapter;
    }

    /**
     * saveNew allots the id, so the returned template carries its stored id.
     */
    private static SubjectTemplate saved(int type, String name) {
        SubjectTemplate st = SubjectTemplate.initSubjectTemplate(type, name, 1);
        TestHost.<Boolean>await(done -> st.saveNew(() -> done.accept(true)));
        return st;
    }

    private static SubjectTemplateDAO dao() {
        return DBClient.getInstance().getAppDB().subjectTemplateDAO();
    }
}
