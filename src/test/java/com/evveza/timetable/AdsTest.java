package com.evveza.timetable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.evveza.timetable.content.Subject;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;

/**
 * Job 17: the native ad row asked for on the first day page, and when the interstitial is due.
 * play-services-ads runs for real and loads no ad: its log tells each ad request it got.
 */
@RunWith(AppProcessRunner.class)
public class AdsTest {

    @Test
    public void adRowIsAskedForOnTheFirstDayPageOutsideEditModeOnly() {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            Subject subject = new Subject();
            subject.setId(800 + day);
            subject.setDayOfWeek(day);
            subject.setWeekCycleNum(1);
            Subject.save(List.of(subject), () -> { });
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.settle();
        assertEquals(0, adRequests()); // edit mode

        shadowOf(activity).clickMenuItem(R.id.action_edit_mode);
        TestHost.waitFor(() -> adRequests() > 0);
        TestHost.settle();
        assertEquals(1, adRequests()); // the first page only, though the second is built too
    }

    /** The app counts its own time with the wall clock, which a test cannot move: the count is set. */
    @Test
    public void interstitialIsDueOnceTheAppIsAMonthOldAfterTenMinutesOnTheDayView() {
        PrefCommon prefs = PrefCommon.getInstance();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_edit_mode); // the day view
        counted(11);
        MainActivity.showInterstitialAd();
        assertEquals(11, minutesCounted()); // a new app: not due

        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DATE, -31);
        prefs.setLong(PrefCommon.PREF_KEY_APP_FIRST_START_UP_TIMESTAMP, monthAgo.getTimeInMillis());
        counted(9);
        MainActivity.showInterstitialAd();
        assertEquals(9, minutesCounted()); // ten minutes are needed
        shadowOf(activity).clickMenuItem(R.id.action_edit_mode);
        counted(11);
        MainActivity.showInterstitialAd();
        assertEquals(11, minutesCounted()); // never in edit mode
        shadowOf(activity).clickMenuItem(R.id.action_edit_mode);
        MainActivity.showInterstitialAd();
        assertEquals(0, minutesCounted()); // shown: the count starts again
    }

    private static int adRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.startsWith("This request is sent from a test device")) count++;
        }
        return count;
    }

    private static void counted(int minutes) {
        PrefCommon.getInstance().setLong(PrefCommon.PREF_KEY_INTERSTITIAL_INACTIVE_TIME, minutes * 60_000L);
    }

    private static long minutesCounted() {
        return PrefCommon.getInstance().getLong(PrefCommon.PREF_KEY_INTERSTITIAL_INACTIVE_TIME) / 60_000;
    }
}
