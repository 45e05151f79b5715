/*
 * Builds a list of up to ten upcoming dates on which a subject takes place, for an ArrayAdapter.
 * makeDateList asks Subject for the subject's (day of week, week cycle) slots. In the callback it
 * walks a calendar forward day by day and matches it against the slots that getNextEntry hands out
 * in turn from the shared list and listPointer. Each match becomes a DateEntry whose label
 * toString shows. The adapter is filled and the listener told only when the walk ends.
 */
package com.evveza.timetable.content;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.evveza.timetable.R;
import com.evveza.timetable.Res;
import com.evveza.timetable.prefs.PrefWeekCycles;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SubjectDateListAdapter extends ArrayAdapter<SubjectDateListAdapter.DateEntry> {

    private static final int DATE_ENTRIES_SIZE = 10;
    private static final int CONTROL_COUNTER_MAX = 30;

    private final Context context;
    /**
     * Collects the matches during the walk; they reach the adapter in one batch afterwards.
     */
    private final ArrayList<DateEntry> dateEntries;

    /**
     * Slots from the last query and the index of the slot getNextEntry returns next; both are
     * reset in each makeDateList callback.
     */
    private List<Subject.DayOfWeekAndWeekCycleNum> list;
    private int listPointer = 0;

    public SubjectDateListAdapter(Context context, int resource) {
        super(context, resource);

        this.context = context;
        dateEntries = new ArrayList<>();
    }

    /**
     * The caller's today calendar is advanced in place by the walk, and isToday sets its time to
     * midnight. Results arrive asynchronously, so the listener is the signal that the entries were
     * added.
     */
    public void makeDateList(int subjectId, final Calendar today, int todayWeekCycleNum,
                             final SubjectDateListAdapterListener subjectDateListAdapterListener) {

        final int weekCycleNum = todayWeekCycleNum;

        Subject.getDayOfWeekAndWeekCycleNumList(subjectId, new Subject.DayOfWeekAndWeekCycleNumResultSet() {
            @Override
            public void resultSet(List<Subject.DayOfWeekAndWeekCycleNum> result) {
                list = result;
                listPointer = 0;
                // set once the first matching date has been found; from then on the date advances
                // every pass, and before it once every slot has been tried on the date
                boolean matchFound = false;
                int todayWeekCycleNum = weekCycleNum;
                PrefWeekCycles prefWeekCycles = PrefWeekCycles.getInstance();
                int maxWeekCycleNum = prefWeekCycles.getActiveWeekCount();
                int counter = 0;
                boolean isNextTime = false;
                Subject.DayOfWeekAndWeekCycleNum nextSubjectDate = null;
                // Stops at 10 entries, or after 30 days without a match (none without slots). The
                // counter is reset on every match, so the limit only caps the gap between matches.
                while (list.size() > 0 && dateEntries.size() < DATE_ENTRIES_SIZE && counter < CONTROL_COUNTER_MAX) {
                    // Before the first match, a day counts only once every slot has been tried
                    // (pointer back at 0); after it, every pass is one day.
                    if (matchFound || listPointer == 0) counter++;
                    if (!matchFound) {
                        // Before the first match, each pass tries the next slot against the same
                        // day. Afterwards the slot taken after the last match is kept until its
                        // day comes, so slots are then taken in list order.
                        nextSubjectDate = getNextEntry();
                    }
                    // A slot matches only on the same weekday and the same cycle week. The size
                    // guard ensures nextSubjectDate was set, since the first pass always fetches a
                    // slot.
                    if ((nextSubjectDate.dayOfWeek == today.get(Calendar.DAY_OF_WEEK)) && (nextSubjectDate.weekCycleNum == todayWeekCycleNum)) {
                        String title;
                        if (dateEntries.size() == 0 && isToday(today)) {
                            title = context.getString(R.string.label_today);
                        } else {
                            // With one active week no week name is shown. Only the first entry
                            // that is not today gets the next-time label appended after a space.
                            title = (prefWeekCycles.getActiveWeekCount() > 1)?(prefWeekCycles.getWeekName(todayWeekCycleNum)):"";
                            if (!isNextTime) {
                                title += " " + context.getString(R.string.label_next_time);
                                isNextTime = true;
                            }
                        }
                        dateEntries.add(new DateEntry(today, title));
                        matchFound = true;
                        counter = 0;
                        nextSubjectDate = getNextEntry();
                    }
                    if (matchFound || listPointer == 0) {
                        today.add(Calendar.DATE, 1);
                        // The cycle week advances as the walk enters a Monday and wraps past the
                        // active count: with two active weeks, 2 becomes 3 and then 1.
                        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                            todayWeekCycleNum++;
                            if (todayWeekCycleNum > maxWeekCycleNum) {
                                todayWeekCycleNum = 1;
                            }
                        }
                    }
                }
                addAll(dateEntries);

                subjectDateListAdapterListener.finished();
            }
        });
    }

    private boolean isToday(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis() == todayCal.getTimeInMillis();
    }

    /**
     * Returns slots in turn: with three slots and listPointer 2, it returns slot 2 and resets
     * listPointer to 0, which makeDateList reads as one full round done.
     */
    private Subject.DayOfWeekAndWeekCycleNum getNextEntry() {
        Subject.DayOfWeekAndWeekCycleNum result = list.get(listPointer);
        listPointer++;
        if (listPointer == list.size()) {
            listPointer = 0;
        }
        return result;
    }

    public static class DateEntry {
        private final String title;
        private final Calendar date;


        public DateEntry(Calendar date, String title) {
            // Cloned because makeDateList keeps advancing the same instance. The label joins the
            // short date, the day name and the given title.
            this.date = (Calendar) date.clone();
            this.title = Res.formatShortDateWithoutYear(date) +
                    " " + Res.getDayName(date.get(Calendar.DAY_OF_WEEK)) +
                    " " + title;
        }

        @NonNull
        @Override
        public String toString() {
            return title;
        }

        public Calendar getDate() {
            return date;
        }
    }

    /**
     * Called once the date list has been built and added to the adapter.
     */
    public interface SubjectDateListAdapterListener {
        void finished();
    }
}
