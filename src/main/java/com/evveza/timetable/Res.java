/*
 * Static helpers shared by the app's screens: day-based theme lookup, locale-aware date and time
 * formatting, input cleanup, device naming, email and share intents, and a persisted on-screen
 * timer that decides when interstitial ads may appear. The timer works as a pair:
 * mainActivityStart records a start moment in a static field, and mainActivityStop adds the
 * elapsed milliseconds to the stored "interstitialInactiveTime" preference.
 * isTimeForInterstitialAd banks the running time this way before comparing the total with the
 * interval, and resetInterstitialTime sets the total back to zero. Most helpers reach app-wide
 * state through the PrefCommon and Timetable singletons instead of taking it as arguments.
 */
package com.evveza.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evveza.timetable.prefs.PrefCommon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Res {

    // true if ads should be displayed
    public static boolean ADS = PrefCommon.getInstance().isAdsVisible();

    public static final String AD_APP_ID = "YOUR_AD_APP_ID";
    public static final String RECYCLE_VIEW_AD_UNIT_ID = "YOUR_RECYCLE_VIEW_AD_UNIT_ID";
    public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Compared in milliseconds with the banked screen time in isTimeForInterstitialAd: 10 * 60 *
     * 1000 = 600000.
     */
    private static final long INTERSTITIAL_TIME_INTERVAL = 10 * 60 * 1000; // 10min
    // Show ads if the items list.size < limit
    public static final int SHOW_BIG_AD_IF_ITEM_COUNT_LESS = 5;
    public static final int IN_LIST_AD_POSITION_INDEX = 3;

    static final int PAGER_DAYS_COUNT = 7;
    static final int SIGN_IN_ID = 1407;
    private static final String EMAIL_TO = "info@timetable-app.example";
    public static final String PRIVACY_POLICY_URL = "http://www.timetable-app.example/timetable/privacy-policy.html";
    public static final String FCM_SERVER_KEY = "YOUR_FCM_SERVER_KEY";

    /**
     * Starts as the locale's short date format; its pattern is rewritten below so the year is
     * dropped.
     */
    private static final SimpleDateFormat SDF_SHORT = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Removes each y or Y along with at most one character on either side, so a pattern such as
     * M/d/yy loses "/yy" and becomes M/d.
     */
    private static final String SHORT_PATTERN = SDF_SHORT.toLocalizedPattern().replaceAll(".?[Yy].?", "");

    static {SDF_SHORT.applyPattern(SHORT_PATTERN);}

    /**
     * Start of the current stretch of screen time in epoch milliseconds, written by
     * mainActivityStart and read by mainActivityStop.
     */
    private static long mainActivityTime = 0;

    public static void closeKeyboard(Activity activity, View v) {
        // keyboard closing
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view is replaced by a new View so the hide call still has an object to take a
        // window token from.
        if (v == null) v = new View(activity);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static String formatShortDateWithoutYear(Calendar cal) {
        // Formats with the year-free pattern, then deletes every space from the result.
        return SDF_SHORT.format(cal.getTime()).replaceAll(" ","");
    }

    public static String formatInput(String text) {
        // Trims the ends, collapses runs of spaces to one, then deletes carriage returns and line
        // feeds; line breaks vanish rather than becoming spaces, so "a\nb" becomes "ab".
        return text.trim()
                .replaceAll(" +", " ")
                .replaceAll("\r", "")
                .replaceAll("\n", "");
    }

    public static String formatTime(int hour, int min) {
        // formats as time according to region time setting
        Calendar cal = Calendar.getInstance();
        // Only the hour and minute are replaced on the current moment; the date is today's, but
        // the time patterns show just hours and minutes.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        return formatTime(cal);
    }

    /**
     * True when both dates fall on the same calendar day in the default time zone: each is cut
     * back to midnight and the millisecond values are compared, so 09:00 and 23:59 of one day
     * match, while 23:59 and 00:01 of the next day do not.
     */
    public static boolean isEqualsDates(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance(); c1.setTime(d1);
        c1.set(Calendar.MILLISECOND, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        Calendar c2 = Calendar.getInstance(); c2.setTime(d2);
        c2.set(Calendar.MILLISECOND, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.HOUR_OF_DAY, 0);

        return c1.getTimeInMillis() == c2.getTimeInMillis();
    }

    public static int getTheme(Context context, int dayOfWeek) {
        // returns style id, switch from one style to another

        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return context.getResources().getIdentifier("AppThemeMon", "style", context.getPackageName());
            case Calendar.TUESDAY:
                return context.getResources().getIdentifier("AppThemeTue", "style", context.getPackageName());
            case Calendar.WEDNESDAY:
                return context.getResources().getIdentifier("AppThemeWed", "style", context.getPackageName());
            case Calendar.THURSDAY:
                return context.getResources().getIdentifier("AppThemeThu", "style", context.getPackageName());
            case Calendar.FRIDAY:
                return context.getResources().getIdentifier("AppThemeFri", "style", context.getPackageName());
            case Calendar.SATURDAY:
                return context.getResources().getIdentifier("AppThemeSat", "style", context.getPackageName());
            // Sunday and any value outside Calendar.MONDAY to SATURDAY end up here; getIdentifier
            // returns 0 if the named style does not exist.
            default:
                return context.getResources().getIdentifier("AppThemeSun", "style", context.getPackageName());
        }
    }

    /**
     * Uses the same day-to-style mapping as getTheme, but for the BigStatus style family;
     * SubjectActivity applies it before inflating its layout.
     */
    public static int getThemeBihStatusBar(Context context, int dayOfWeek) {
        // returns style id

        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return context.getResources().getIdentifier("AppThemeBigStatusMon", "style", context.getPackageName());
            case Calendar.TUESDAY:
                return context.getResources().getIdentifier("AppThemeBigStatusTue", "style", context.getPackageName());
            case Calendar.WEDNESDAY:
                return context.getResources().getIdentifier("AppThemeBigStatusWed", "style", context.getPackageName());
            case Calendar.THURSDAY:
                return context.getResources().getIdentifier("AppThemeBigStatusThu", "style", context.getPackageName());
            case Calendar.FRIDAY:
                return context.getResources().getIdentifier("AppThemeBigStatusFri", "style", context.getPackageName());
            case Calendar.SATURDAY:
                return context.getResources().getIdentifier("AppThemeBigStatusSat", "style", context.getPackageName());
            default:
                return context.getResources().getIdentifier("AppThemeBigStatusSun", "style", context.getPackageName());
        }
    }

    /**
     * True once more than 30 days have passed since the stored first start-up: the 30 days are
     * added to the Calendar returned by PrefCommon, and the result is compared with now.
     */
    public static boolean isAppOverMonthOld() {
        Calendar cal = Calendar.getInstance();
        Calendar firstStartUpTimestamp = PrefCommon.getInstance().getFirstStartUpTimestamp();
        firstStartUpTimestamp.add(Calendar.DATE, 30);
        return firstStartUpTimestamp.before(cal);
    }

    public static String getDeviceName() {
        // this device name
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName;
        // Avoids repeating the maker when the model already starts with it, compared
        // case-insensitively: maker "zed" with model "zed Z5" gives "Zed Z5", and with model "Z5"
        // also gives "Zed Z5".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            deviceName = capitalize(model);
        else
            deviceName = capitalize(manufacturer) + " " + model;

        // truncate deviceName if necessary
        if (deviceName.length() > 64)
            deviceName = deviceName.substring(0, 64);

        return deviceName;
    }

    private static String capitalize(String str) {
        // puts first letter in uppercase
        if (str == null || str.length() == 0) {
            // Null and empty input both give an empty string; otherwise only the first character
            // can change.
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    public static void mainActivityStart() {
        // start time
        if (PrefCommon.getInstance().isEditMode()) return;
        // Nothing is recorded while PrefCommon reports edit mode, and mainActivityStop skips in
        // that case too.
        mainActivityTime = System.currentTimeMillis();
    }

    public static void mainActivityStop() {
        if (PrefCommon.getInstance().isEditMode()) return;
        long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds since the last mainActivityStart, added to the persisted total so
        // screen time adds up across sessions.
        long timeOnScreen = currentTime - Res.mainActivityTime;
        long interstitialInactiveTime = PrefCommon.getInstance().getLong("interstitialInactiveTime");
        PrefCommon.getInstance().setLong("interstitialInactiveTime", interstitialInactiveTime + timeOnScreen);
    }

    public static boolean isTimeForInterstitialAd() {
        // true if the accumulated time on screen exceeds the interstitial interval

        boolean check = false;
        PrefCommon prefs = PrefCommon.getInstance();
        if (prefs.isEditMode())
            return false;

        // Before the first month has passed, the counter is neither banked nor checked.
        if (Res.isAppOverMonthOld()) {
            Res.mainActivityStop(); // Always the first
            // Restarting the clock right after banking keeps the same stretch from being added
            // twice by a later stop or check.
            Res.mainActivityStart();
            long interstitialInactiveTime = prefs.getLong("interstitialInactiveTime");
            // The comparison is strict: a total of exactly 600000 ms still returns false.
            check = (interstitialInactiveTime > INTERSTITIAL_TIME_INTERVAL);
        }
        return check;
    }

    public static void resetInterstitialTime() {
        // Clears the banked screen time, so a new interval starts counting from zero.
        PrefCommon.getInstance().setLong("interstitialInactiveTime", 0);
    }

    public static String getDayName(int dayOfWeek) {
        // returns the localized name of the day of the week
        int id = R.string.sunday; // this is only for eliminating warning
        // Values outside Calendar.SUNDAY to SATURDAY keep the Sunday id set above.
        switch (dayOfWeek) {
            case Calendar.MONDAY: id = R.string.monday; break;
            case Calendar.TUESDAY: id = R.string.tuesday; break;
            case Calendar.WEDNESDAY: id = R.string.wednesday; break;
            case Calendar.THURSDAY: id = R.string.thursday; break;
            case Calendar.FRIDAY: id = R.string.friday; break;
            case Calendar.SATURDAY: id = R.string.saturday; break;
            case Calendar.SUNDAY: id = R.string.sunday; break;
        }

        return Timetable.getInstance().getString(id);
    }

    static void openEmailClient(Activity activity, String subject, String text) {
        // open Email client to send email
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:" + EMAIL_TO;

        intent.setData(Uri.parse(uriText)); // only email app should handle this
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // resolveActivity returns null when no installed app handles mailto; the intent is then
        // dropped instead of starting an activity that does not exist.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    static void inviteFriendToInstallAndSignIn(Activity activity) {
        Resources res = activity.getResources();
        String message = res.getString(R.string.share_text) + " " + res.getString(R.string.app_playstore_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This replaces the ACTION_VIEW given to the constructor, so the intent that is sent is
        // ACTION_SEND with plain text.
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        // A chooser with no title lets the user pick the app to share with.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    static boolean isRegionUse24HourFormat() {
        // Follows the device's 12/24-hour system setting, read through the app context.
        return android.text.format.DateFormat.is24HourFormat(Timetable.getInstance());
    }

    /**
     * 12-hour pattern with an AM/PM marker: 14:05 shows as 02:05 PM in an English locale, while
     * the 24-hour pattern below shows 14:05.
     */
    private static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("hh:mm a");
    private static final SimpleDateFormat SDF_TIME_24 = new SimpleDateFormat("HH:mm");

    static String formatTime(Calendar cal) {
        SimpleDateFormat sdf = isRegionUse24HourFormat() ? SDF_TIME_24 : SDF_TIME;
        return sdf.format(cal.getTime());
    }

    public static ColorStateList getArrayColor(int position) {
        Resources resources = Timetable.getInstance().getResources();
        // The typed array holds the colorPicker resource entries; the color is read before
        // recycle, because the array must not be used after it is recycled.
        final TypedArray typedArray = resources.obtainTypedArray(R.array.colorPicker);
        ColorStateList color = typedArray.getColorStateList(position);
        typedArray.recycle();
        return color;
    }

}
