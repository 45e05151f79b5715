/*
 * Stores up to four named weeks of a repeating timetable cycle, each with an on/off state. It also
 * stores an anchor: a date and the week number that date had in the cycle. getWeekCycleNum uses
 * the anchor and the count of active weeks to work out which cycle week any other date falls in,
 * after snapping both dates to the Monday on or before them. The first getInstance call seeds
 * localized default names with only week 1 active. Every switch here treats week numbers other
 * than 2 to 4 as week 1.
 */
package com.evveza.timetable.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evveza.timetable.R;
import com.evveza.timetable.Timetable;

import java.util.Calendar;

public class PrefWeekCycles {

    /**
     * Anchor date in milliseconds, saved together with PREF_KEY_WEEK_NUM_IN_CYCLE by
     * setWeekCycleDate.
     */
    public static final String PREF_KEY_WEEK_CYCLE_DATE = "weekCycleDate";
    public static final String PREF_KEY_WEEK_NUM_IN_CYCLE = "weekNumInCycle";
    private static final String PREF_WEEK_CYCLES = "prefsWeekCycles";
    private static final String PREF_KEY_WEEK1_NAME = "week1Name";
    private static final String PREF_KEY_WEEK1_ACTIVE = "week1Active";
    private static final String PREF_KEY_WEEK2_NAME = "week2Name";
    private static final String PREF_KEY_WEEK2_ACTIVE = "week2Active";
    private static final String PREF_KEY_WEEK3_NAME = "week3Name";
    private static final String PREF_KEY_WEEK3_ACTIVE = "week3Active";
    private static final String PREF_KEY_WEEK4_NAME = "week4Name";
    private static final String PREF_KEY_WEEK4_ACTIVE = "week4Active";

    private static PrefWeekCycles SELF;
    private static SharedPreferences preferences;

    private PrefWeekCycles() {
        preferences = Timetable.getInstance().getApplicationContext().getSharedPreferences(PREF_WEEK_CYCLES, Context.MODE_PRIVATE);
    }

    public static PrefWeekCycles getInstance() {

        if ( SELF == null ) {
            SELF = new PrefWeekCycles();
            SELF.checkPreferences();
        }

        return SELF;
    }

    public String getWeekName( int week ) {
        switch ( week ) {
            case 2:
                return preferences.getString(PREF_KEY_WEEK2_NAME, null);
            case 3:
                return preferences.getString(PREF_KEY_WEEK3_NAME, null);
            case 4:
                return preferences.getString(PREF_KEY_WEEK4_NAME, null);
            default:
                return preferences.getString(PREF_KEY_WEEK1_NAME, null);
        }
    }

    /**
     * A null or empty name stores the localized default for that week instead, so a set never
     * leaves the name empty.
     */
    public void setWeekName( int week, String name ) {
        SharedPreferences.Editor editor = preferences.edit();
        Timetable timetable = Timetable.getInstance();

        switch ( week ) {
            case 2: editor.putString(PREF_KEY_WEEK2_NAME,
                    ((name != null) && (name.length() != 0)) ? name : timetable.getString(R.string.def_week_2_name));
                break;
            case 3: editor.putString(PREF_KEY_WEEK3_NAME,
                    ((name != null) && (name.length() != 0)) ? name : timetable.getString(R.string.def_week_3_name));
                break;
            case 4: editor.putString(PREF_KEY_WEEK4_NAME,
                    ((name != null) && (name.length() != 0)) ? name : timetable.getString(R.string.def_week_4_name));
                break;
            default: editor.putString(PREF_KEY_WEEK1_NAME,
                    ((name != null) && (name.length() != 0)) ? name : timetable.getString(R.string.def_week_1_name));
                break;
        }

        editor.apply();
    }

    /**
     * Both anchor values go through one editor, so they are applied together.
     */
    public void setWeekCycleDate( Calendar calendar, int weekNumInCycle ) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong( PREF_KEY_WEEK_CYCLE_DATE, calendar.getTimeInMillis() );
        editor.putInt( PREF_KEY_WEEK_NUM_IN_CYCLE, weekNumInCycle );
        editor.apply();
    }

    /**
     * -1 means no anchor was saved; getWeekCycleNum instead falls back to 0 (the epoch) and week
     * 1.
     */
    public long getWeekCycleDate() {
        return preferences.getLong(PREF_KEY_WEEK_CYCLE_DATE, -1);
    }

    public int getWeekNumInCycle() {
        return preferences.getInt(PREF_KEY_WEEK_NUM_IN_CYCLE, -1);
    }

    public int getWeekCycleNum( long millis ) {

        long oldMillis = preferences.getLong( PREF_KEY_WEEK_CYCLE_DATE, 0 );
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTimeInMillis( oldMillis );
        oldCal = setMonday( oldCal );
        long oldMillis2 = oldCal.getTimeInMillis();

        Calendar weekCal = Calendar.getInstance();
        weekCal.setTimeInMillis( millis );
        weekCal = setMonday( weekCal );
        long weekMillis2 = weekCal.getTimeInMillis();

        // number of weeks between the stored cycle start and the given date
        long diffMillis = weekMillis2 - oldMillis2;
        // Divides by one week in milliseconds (604,800,000, which still fits in an int). A clock
        // change between the two Mondays leaves a fraction, which the rounding below absorbs. The
        // +1 makes the anchor's own week count as week 1.
        double numberWeeks = (double) diffMillis / (double) (1000 * 60 * 60 * 24 * 7);
        numberWeeks++;

        int numCurrentWeeksInCycle = getActiveWeekCount();
        // The fractional part of numberWeeks / active count, scaled back up, is the offset into
        // the cycle. Example with 2 active weeks and anchor week 1: the same week gives 1 / 2 =
        // 0.5, offset 1; currentWeek 1 - 1 = 0 wraps to 2, plus 1 is 3, minus 2 gives week 1.
        // Three weeks later gives 4 / 2 = 2.0, offset 0, so the result stays 2.
        double numberCycles = numberWeeks / numCurrentWeeksInCycle;
        double modulo = ((numberCycles - (int) numberCycles) * numCurrentWeeksInCycle);
        modulo = Math.round( modulo );
        // a date before the anchor gives a negative remainder; it counts back from the cycle's end
        if ( modulo < 0 ) { modulo += numCurrentWeeksInCycle; }

        // Steps back to the week before the anchor's week (0 wraps to the last week), so that
        // adding the offset lands in the range 1 to count.
        int currentWeek = (preferences.getInt( PREF_KEY_WEEK_NUM_IN_CYCLE, 1 ));

        currentWeek--;

        if ( currentWeek == 0 ) { currentWeek = numCurrentWeeksInCycle; }

        if ( modulo > 0 ) {

            currentWeek = (int) (currentWeek + modulo);

            if ( currentWeek > numCurrentWeeksInCycle ) { currentWeek -= numCurrentWeeksInCycle; }
        }

        return currentWeek;
    }

    public boolean getWeekState( int week ) {
        switch ( week ) {
            case 2:
                return preferences.getBoolean(PREF_KEY_WEEK2_ACTIVE, false);
            case 3:
                return preferences.getBoolean(PREF_KEY_WEEK3_ACTIVE, false);
            case 4:
                return preferences.getBoolean(PREF_KEY_WEEK4_ACTIVE, false);
            default:
                // Only week 1 defaults to active, so with no saved states the cycle has one week.
                return preferences.getBoolean(PREF_KEY_WEEK1_ACTIVE, true);
        }
    }

    /**
     * Counts the weeks 1 to 4 whose state is on; getWeekCycleNum uses this as the cycle length.
     */
    public int getActiveWeekCount() {
        int activeWeeks = 0;

        for ( int i = 0; i < 4; i++ ) {
            if ( getWeekState( i + 1 ) ) {
                activeWeeks++;
            }
        }

        return activeWeeks;
    }

    public void setWeekState( int week, boolean active ) {
        SharedPreferences.Editor editor = preferences.edit();

        switch ( week ) {
            case 2: editor.putBoolean(PREF_KEY_WEEK2_ACTIVE, active);
                break;
            case 3: editor.putBoolean(PREF_KEY_WEEK3_ACTIVE, active);
                break;
            case 4: editor.putBoolean(PREF_KEY_WEEK4_ACTIVE, active);
                break;
            default: editor.putBoolean(PREF_KEY_WEEK1_ACTIVE, active);
                break;
        }

        editor.apply();
    }

    /**
     * Clears the time of day, steps back one day, then picks Monday within a Sunday-first week.
     * This yields the Monday on or before the date. A Sunday becomes the previous Monday, because
     * the day before it is Saturday, which ends its Sunday-first week. A Monday stays itself,
     * because the day before is the Sunday that starts its week. The given Calendar is modified
     * and returned.
     */
    private static Calendar setMonday(Calendar calendar ) {

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        return calendar;
    }

    private void checkPreferences() {
        // A missing week 1 name marks a first run; all names and states are then written together.
        if ( getWeekName( 1 ) == null ) {
            initWeekNames();
        }
    }

    private void initWeekNames() {
        SharedPreferences.Editor editor = preferences.edit();
        Timetable timetable = Timetable.getInstance();

        editor.putString(PREF_KEY_WEEK1_NAME, timetable.getString(R.string.def_week_1_name));
        editor.putBoolean(PREF_KEY_WEEK1_ACTIVE, true);
        editor.putString(PREF_KEY_WEEK2_NAME, timetable.getString(R.string.def_week_2_name));
        editor.putBoolean(PREF_KEY_WEEK2_ACTIVE, false);
        editor.putString(PREF_KEY_WEEK3_NAME, timetable.getString(R.string.def_week_3_name));
        editor.putBoolean(PREF_KEY_WEEK3_ACTIVE, false);
        editor.putString(PREF_KEY_WEEK4_NAME, timetable.getString(R.string.def_week_4_name));
        editor.putBoolean(PREF_KEY_WEEK4_ACTIVE, false);
        editor.apply();
    }

}
