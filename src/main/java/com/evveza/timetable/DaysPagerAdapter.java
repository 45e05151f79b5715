/*
 * Pages a fixed run of days, one DayFragment each, and recolors the main activity for the day
 * shown. fillBuffer builds the days into a static buffer starting today, or Monday in edit mode,
 * and tags each with a week cycle number taken from preferences, from the spinner, or fixed at 1.
 * The days, the current index and the fragment slots are static, so they are shared by every
 * instance and by static helpers such as getSelectedDayOfWeek, which ContactsActivity calls after
 * checking isInit. The switch helpers map a weekday to the resource ids for its colors, gradient
 * and background.
 */
package com.evveza.timetable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evveza.timetable.prefs.PrefCommon;
import com.evveza.timetable.prefs.PrefWeekCycles;

import java.io.Serializable;
import java.util.Calendar;

public class DaysPagerAdapter extends FragmentStatePagerAdapter implements Serializable {
    /**
     * A date plus its week cycle number. weekCycleNum is written only by fillBuffer and stays 0
     * until then.
     */
    public static class Day implements Serializable {
        private final Calendar cal;

        private int weekCycleNum;

        public Day(Calendar cal) {
            this.cal = cal;
        }

        public Calendar getCalendar() {
            return cal;
        }

        public int getWeekCycleNum() {
            return weekCycleNum;
        }

        public String getDayName() {
            return Res.getDayName(cal.get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * Static, so the buffer outlives one adapter, and a new adapter's fillBuffer replaces it for
     * all users.
     */
    private static transient Day[] days;
    /**
     * Index into days of the page last passed to showDay; it starts at 0.
     */
    private static int currentDayIndex;

    private static DayFragment[] fragmentList;
    private final transient MainActivity mainActivity;
    // Static, so a page's arguments carry no adapter or activity; a restored page clears the
    // slot of the adapter that holds it now.
    private static final DayFragmentDestroyListener dayFragmentDestroyListener = new DayFragmentDestroyListener() {
        @Override public void fragmentDestroyed(int position) {
            fragmentList[position] = null;
        }
    };

    public DaysPagerAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mainActivity = (MainActivity) context;
        // One slot per page. instantiateItem fills it and the destroy listener clears it, so
        // entries can be null.
        fragmentList = new DayFragment[Res.PAGER_DAYS_COUNT];
        fillBuffer();
    }

    @Override
    public int getCount() {
        return Res.PAGER_DAYS_COUNT;
    }

    /**
     * The week cycle passed here is the spinner's position plus one, so the first entry gives 1;
     * without a spinner it is 1.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt(DayFragment.KEY_POSITION, position);
        args.putSerializable(DayFragment.KEY_DAY, getDay(position));
        args.putSerializable(DayFragment.KEY_FRAGMENT_DESTROY_LISTENER, dayFragmentDestroyListener);
        args.putInt(DayFragment.KEY_WEEK_CYCLE_NUM, (mainActivity.getSpinner() != null ? mainActivity.getSpinner().getSelectedItemPosition() + 1 : 1));

        DayFragment fragment = new DayFragment();
        fragment.setArguments(args);
        fragmentList[position] = fragment;
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // a page restored from saved state comes back here without getItem
        fragmentList[position] = (DayFragment) super.instantiateItem(container, position);
        return fragmentList[position];
    }

    /**
     * In edit mode the days stand for a generic week, so only the name is shown; otherwise the
     * short date is appended.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String dayName = getDay(position).getDayName();
        if (PrefCommon.getInstance().isEditMode()) return dayName;
        else return dayName + " " + Res.formatShortDateWithoutYear(days[position].cal);
    }

    DayFragment[] getFragmentList() {
        return fragmentList;
    }

    /**
     * With more than one active week, the title is the week name of this day's cycle, or empty in
     * edit mode. With one week it is the app name.
     */
    void showDay(int index) {
        currentDayIndex = index;
        setColors(days[index].cal.get(Calendar.DAY_OF_WEEK));
        if (PrefWeekCycles.getInstance().getActiveWeekCount() > 1) {
            if (PrefCommon.getInstance().isEditMode()) mainActivity.setTitle(null);
            else mainActivity.setTitle(PrefWeekCycles.getInstance().getWeekName(days[index].weekCycleNum));
        } else mainActivity.setTitle(R.string.app_name);
    }

    /**
     * Refills the buffer lazily when it is null.
     */
    Day getDay(int index) {
        if (days == null) fillBuffer();
        return days[index];
    }

    static boolean isInit() {
        return days != null ;
    }

    static int getDayOfWeek(int index) {
        return days[index].cal.get(Calendar.DAY_OF_WEEK);
    }

    public static int getSelectedDayOfWeek() {
        return getDayOfWeek(currentDayIndex);
    }

    public static int getSelectedDayOfWeekColor() {
        return getColor(getSelectedDayOfWeek());
    }

    /**
     * In date mode a cycle number is looked up for the first day and for each Monday, and the
     * other days copy the last number looked up. Starting on a Thursday, Thursday looks it up,
     * Friday to Sunday copy it, and the next Monday looks it up again.
     */
    private void fillBuffer() {
        days = new Day[Res.PAGER_DAYS_COUNT]; //clear buffer

        boolean useWeekCycles = PrefWeekCycles.getInstance().getActiveWeekCount() > 1;
        int lastDayOfWeekCycleNum = -1;
        for (int i = 0; i < Res.PAGER_DAYS_COUNT; i++) {
            Day day = new Day(getDate(i));
            if (useWeekCycles) { //use week cycles
                if (PrefCommon.getInstance().isEditMode()) { //if edit mode, take selected from spinner week cycle
                    if (mainActivity.getSpinner() != null) {
                        day.weekCycleNum = mainActivity.getSpinner().getSelectedItemPosition() + 1;
                    } else day.weekCycleNum = 1;
                } else { //else if is default mode, set week cycle according to the date
                    //Calendar.MONDAY - start of a following week; lastDayOfWeekCycleNum < 0 - start of the first week
                    if (lastDayOfWeekCycleNum >= 0 && day.cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                        day.weekCycleNum = lastDayOfWeekCycleNum;
                    } else {
                        day.weekCycleNum = PrefWeekCycles.getInstance().getWeekCycleNum(day.cal.getTimeInMillis());
                        lastDayOfWeekCycleNum = day.weekCycleNum;
                    }
                }
            } else { //not use week cycles
                day.weekCycleNum = 1;
            }
            days[i] = day;
        }
    }

    /**
     * In edit mode the date is first moved to Monday of the current week as the Calendar counts
     * it, so index 0 is that Monday and index 7 the next one; otherwise index 0 is today. Adding
     * to DAY_OF_WEEK moves the date by whole days across week boundaries.
     */
    private static Calendar getDate(int index) {
        Calendar date = Calendar.getInstance();
        if (PrefCommon.getInstance().isEditMode()) date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        date.add(Calendar.DAY_OF_WEEK, index);
        return date;
    }

    /**
     * Sets the theme, colors the status bar with the day's base color, and colors the spinner
     * popup, tabs and button with its darker color. The action bar gets the gradient.
     */
    private void setColors(int dayOfWeek) {
        mainActivity.setTheme(Res.getTheme(mainActivity, dayOfWeek));
        mainActivity.getWindow().setStatusBarColor(ContextCompat.getColor(mainActivity, getColor(dayOfWeek)));
        if (mainActivity.getSpinner() != null) mainActivity.getSpinner().setPopupBackgroundResource(getColorDarker(dayOfWeek));
        mainActivity.getSupportActionBar().setBackgroundDrawable(getGradient(dayOfWeek));
        mainActivity.findViewById(R.id.sliding_tabs).setBackgroundResource(getColorDarker(dayOfWeek));
        mainActivity.findViewById(R.id.fab).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mainActivity, getColorDarker(dayOfWeek))));
    }

    /**
     * Any value other than Monday to Saturday falls to the Sunday resource; the three static
     * mappers below follow the same rule.
     */
    Drawable getGradient(int dayOfWeek) {
        int id;
        switch (dayOfWeek) {
            case Calendar.MONDAY:    id = R.drawable.gradient_mon; break;
            case Calendar.TUESDAY:   id = R.drawable.gradient_tue; break;
            case Calendar.WEDNESDAY: id = R.drawable.gradient_wed; break;
            case Calendar.THURSDAY:  id = R.drawable.gradient_thu; break;
            case Calendar.FRIDAY:    id = R.drawable.gradient_fri; break;
            case Calendar.SATURDAY:  id = R.drawable.gradient_sat; break;
            default:                 id = R.drawable.gradient_sun; break;
        }
        return ContextCompat.getDrawable(mainActivity, id);
    }


    static int getBackgroundResource(int dayOfWeek) {
        int id;
        switch (dayOfWeek) {
            case Calendar.MONDAY:    id = R.drawable.back_mon; break;
            case Calendar.TUESDAY:   id = R.drawable.back_tue; break;
            case Calendar.WEDNESDAY: id = R.drawable.back_wed; break;
            case Calendar.THURSDAY:  id = R.drawable.back_thu; break;
            case Calendar.FRIDAY:    id = R.drawable.back_fri; break;
            case Calendar.SATURDAY:  id = R.drawable.back_sat; break;
            default:                 id = R.drawable.back_sun; break;
        }
        return id;
    }


    /**
     * Returns a color resource id, not a color value; callers resolve it with
     * ContextCompat.getColor.
     */
    static int getColor(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY:    return R.color.mon_start;
            case Calendar.TUESDAY:   return R.color.tue_start;
            case Calendar.WEDNESDAY: return R.color.wed_start;
            case Calendar.THURSDAY:  return R.color.thu_start;
            case Calendar.FRIDAY:    return R.color.fri_start;
            case Calendar.SATURDAY:  return R.color.sat_start;
            default:                 return R.color.sun_start;
        }
    }

    public static int getColorDarker(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY:    return R.color.mon_end;
            case Calendar.TUESDAY:   return R.color.tue_end;
            case Calendar.WEDNESDAY: return R.color.wed_end;
            case Calendar.THURSDAY:  return R.color.thu_end;
            case Calendar.FRIDAY:    return R.color.fri_end;
            case Calendar.SATURDAY:  return R.color.sat_end;
            default:                 return R.color.sun_end;
        }
    }

    /**
     * Serializable so an instance can go into fragment arguments through putSerializable.
     */
    interface DayFragmentDestroyListener extends Serializable {
        void fragmentDestroyed(int position);
    }
}
