/*
 * Keeps app-wide settings in one private SharedPreferences file, reached through a lazily created
 * singleton. The first getInstance call opens the file and seeds any missing defaults: the first
 * start-up time, edit mode on, subject duration 45 and default break 5. Later readers therefore
 * find those keys set. The generic typed getters return fixed fallbacks for absent keys (null, 0,
 * false). Every setter writes through its own editor with apply(), which updates the in-memory
 * values at once and writes to disk in the background.
 */
package com.evveza.timetable.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evveza.timetable.Timetable;

import java.util.Calendar;

public class PrefCommon {

	public static final String PREF_KEY_APP_FIRST_START_UP_TIMESTAMP = "firstStarUpTimestamp";
	public static final String PREF_KEY_EDIT_MODE = "editMode";
    public static final String PREF_KEY_USER_PHONE_NUMBER = "userPhoneNumber";
    public static final String PREF_KEY_IS_USER_PHONE_DATA_ON_SERVER = "userPhoneDataOnServer";
    public static final String PREF_KEY_DEVICE_NAME = "deviceName";
    public static final String PREF_KEY_FCM_TOKEN = "FCMToken";
    public static final String PREF_KEY_IS_FCM_TOKEN_ON_SERVER = "FCMTokenOnServer";
    public static final String PREF_KEY_SOME_GROUPS_PAUSED = "pausedGroups";
    public static final String PREF_KEY_LOCALE_COUNTRY_CODE = "localeCountryCode";
    public static final String PREF_KEY_LOCALE_LANGUAGE_CODE = "localeLanguageCode";
    public static final String PREF_KEY_SUBJECT_DURATION = "subDuration";
    public static final String PREF_KEY_SUBJECT_DEFAULT_BREAK = "subBreak";
    public static final String PREF_KEY_USER_COUNTRY_CODE = "userCountryCode";
	private static final String PREF_COMMON = "prefsCommon";
	public static final String PREF_KEY_REMOVE_ADS_PURCHASED = "removeAdsPurchased";
	public static final String PREF_KEY_INTERSTITIAL_INACTIVE_TIME = "interstitialInactiveTime";

	private static PrefCommon SELF;
	private static SharedPreferences preferences;

	private PrefCommon() {
		preferences = Timetable.getInstance().getSharedPreferences(PREF_COMMON, Context.MODE_PRIVATE);
	}

	public static PrefCommon getInstance() {

		if ( SELF == null ) {
			SELF = new PrefCommon();
			// SELF must be assigned before this call, because checkPreferences writes through
			// SELF; swapping the two lines would dereference null.
			SELF.checkPreferences();
		}

		return SELF;
	}

    /**
     * Signed in means both the country code and the phone number are stored; deleting either, as
     * the phone-change flow in settings does, makes this false.
     */
    public boolean isUserSigned() {
        return (getString(PREF_KEY_USER_COUNTRY_CODE) != null) && (getString(PREF_KEY_USER_PHONE_NUMBER) != null);
    }

	/**
	 * Ads show until setRemoveAdsPurchased stores true; an absent key reads as false, so a fresh
	 * install shows ads.
	 */
	public boolean isAdsVisible() {
		return !getBoolean(PREF_KEY_REMOVE_ADS_PURCHASED);
	}

	public void setRemoveAdsPurchased() {
		setBoolean(PREF_KEY_REMOVE_ADS_PURCHASED, true);
	}

	public boolean isEditMode() {
		// Falls back to true, matching the default that checkPreferences seeds.
		return preferences.getBoolean(PREF_KEY_EDIT_MODE, true);
	}

	public void setEditMode( boolean value ) {
		SELF.setBoolean(PREF_KEY_EDIT_MODE, value);
	}

	/**
	 * Reads the time seeded on first start; if the key were absent, the 0 fallback would give the
	 * epoch.
	 */
	public Calendar getFirstStartUpTimestamp() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getLong(PREF_KEY_APP_FIRST_START_UP_TIMESTAMP));

		return cal;
	}

	/**
	 * Same effect as removeKey: deletes the entry under key whatever its type.
	 */
	public void deleteString( String key ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove( key );
		editor.apply();
	}

	public String getString( String key ) {
		return preferences.getString( key, null );
	}

	public int getInt( String key ) {
		return preferences.getInt(key, 0);
	}

	public boolean getBoolean( String key ) {
		return preferences.getBoolean(key, false);
	}

	public long getLong( String key ) {
		return preferences.getLong(key, 0);
	}

	public void setString( String key, String value ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public void removeKey( String key ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove( key );
		editor.apply();
	}

	public void setInt( String key, int value ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt( key, value );
		editor.apply();
	}

	public void setLong( String key, long value ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong( key, value );
		editor.apply();
	}

	public void setBoolean( String key, boolean value ) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( key, value );
		editor.apply();
	}

	private void checkPreferences() {

		// Each default is written only when its key is missing, so user values survive later
		// start-ups and the stamp keeps the time of the very first call.
		if ( ! preferences.contains(PREF_KEY_APP_FIRST_START_UP_TIMESTAMP) ) {
			SELF.setLong(PREF_KEY_APP_FIRST_START_UP_TIMESTAMP, Calendar.getInstance().getTimeInMillis() );
		}

		if ( ! preferences.contains(PREF_KEY_EDIT_MODE) ) {
			SELF.setBoolean(PREF_KEY_EDIT_MODE, true);
		}

		if ( ! preferences.contains(PREF_KEY_SUBJECT_DURATION) ) {
			// Both seeded values are multiples of the settings screen's step of 5, so its seek
			// bars show them without rounding (45 / 5 gives position 9).
			SELF.setInt(PREF_KEY_SUBJECT_DURATION, 45);
		}

		if ( ! preferences.contains(PREF_KEY_SUBJECT_DEFAULT_BREAK) ) {
			SELF.setInt(PREF_KEY_SUBJECT_DEFAULT_BREAK, 5);
		}

	}

}
