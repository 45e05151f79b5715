/*
 * Starts MainActivity on an empty app state and checks that it opens in edit mode with seven day
 * tabs from Monday to Sunday. It then prints the title and every visible non-empty text, depth
 * first, to standard output without checking them.
 */
package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 1: the app starts on a fresh install in edit mode with seven day tabs, Monday first. */
@RunWith(AppProcessRunner.class)
public class StartTest {

    @Test
    public void startsInEditModeWithSevenDayTabsMondayFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();

        assertTrue(PrefCommon.getInstance().isEditMode());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Monday", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Sunday", String.valueOf(tabs.getTabAt(6).getText()));

        // what the first screen shows, for the README's start command
        System.out.println("== " + activity.getTitle());
        // The printed lines are output only; nothing here can fail the test.
        print(activity.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree, and a TextView with empty text
     * prints no line.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
