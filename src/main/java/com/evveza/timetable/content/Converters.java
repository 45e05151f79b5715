package com.evveza.timetable.content;

import androidx.room.TypeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores a Date as its local calendar day, "yyyy-MM-dd": the text SQLite's
 * date('now', '-1 day', 'localtime') yields, so stored dates compare and sort with it as text,
 * and every Date of one day finds that day's rows. The time of day is not kept; toDate gives the
 * day's local midnight. Null stays null, and so does text that is not such a date.
 */
public class Converters {

    private static final String DAY_FORMAT = "yyyy-MM-dd";

    @TypeConverter
    public static String toString(Date date) {
        return date == null ? null : new SimpleDateFormat(DAY_FORMAT, Locale.US).format(date);
    }

    @TypeConverter
    public static Date toDate(String day) {
        if (day == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DAY_FORMAT, Locale.US).parse(day);
        } catch (ParseException e) {
            return null;
        }
    }
}
