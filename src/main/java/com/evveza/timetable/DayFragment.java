/*
 * One pager page: a list of the subjects for the Day it receives in its arguments, drawn with that
 * weekday's background and darker color. DaysPagerAdapter creates it with its position, the Day, a
 * week cycle number and a static destroy listener. The page reports its own destruction back
 * through that listener so the pager's slot is cleared.
 */
package com.evveza.timetable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.content.CustomItemAnimator;
import com.evveza.timetable.content.DayAdapter;
import com.evveza.timetable.content.Subject;
import com.evveza.timetable.prefs.PrefCommon;

import java.util.Calendar;
import java.util.List;

public class DayFragment extends Fragment {
    static final String KEY_POSITION = "keyIndex";
    static final String KEY_DAY = "keyDay";
    static final String KEY_FRAGMENT_DESTROY_LISTENER = "keyFragmentDestroyListener";
    static final String KEY_WEEK_CYCLE_NUM = "keyWeekCycleNum";

    public static final String TAG = "DayFragment";

    private DayAdapter adapter;
    private int position;
    private DaysPagerAdapter.Day day;
    private DaysPagerAdapter.DayFragmentDestroyListener dayFragmentDestroyListener;

    /**
     * All state comes from the arguments the pager sets before the fragment is added. Subjects
     * load through a callback that fills the adapter when they arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_day, container, false);
        RecyclerView rv = v.findViewById(R.id.day_recyclerview);

        Bundle dayBundle = getArguments();
        position = dayBundle.getInt(KEY_POSITION);
        day = (DaysPagerAdapter.Day) dayBundle.getSerializable(KEY_DAY);
        dayFragmentDestroyListener = (DaysPagerAdapter.DayFragmentDestroyListener) dayBundle.getSerializable(KEY_FRAGMENT_DESTROY_LISTENER);

        rv.setBackgroundResource(DaysPagerAdapter.getBackgroundResource(day.getCalendar().get(Calendar.DAY_OF_WEEK)));
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new CustomItemAnimator());
        rv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // The ad row is requested only for page 0, only outside edit mode, and only when Res.ADS
        // is on.
        final boolean showAd = Res.ADS && !PrefCommon.getInstance().isEditMode() && position == 0;
        int weekCycleNum = dayBundle.getInt(KEY_WEEK_CYCLE_NUM);
        adapter = new DayAdapter(getContext(), ContextCompat.getColor(getContext(), DaysPagerAdapter.getColorDarker(day.getCalendar().get(Calendar.DAY_OF_WEEK))), day, weekCycleNum);
        rv.setAdapter(adapter);

        // The subjects query uses the Day's own week cycle, while the adapter was given the cycle
        // number from the arguments.
        Subject.getSubjects(day.getCalendar(), day.getWeekCycleNum(), new Subject.SubjectResultSet() {
            @Override public void subjects(List<Subject> subjects) {
                adapter.setData(subjects, showAd);
            }
        });

        return v;
    }

    /**
     * Under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, so only its
     * adapter is enabled; pages swiped away are paused and disabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.setEnabled(false);
    }

    /**
     * Clears this page's slot in the pager's fragment list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dayFragmentDestroyListener.fragmentDestroyed(position);
    }

    DaysPagerAdapter.Day getDay() {
        return day;
    }

    DayAdapter getAdapter() {
        return adapter;
    }

    /**
     * Null until onCreateView has built the adapter.
     */
    public int[] getSubjectsMaxEndTime() {
        return adapter != null ? adapter.getMaxEndTime() : null;
    }

}
