package com.evveza.timetable.content;

import androidx.room.TypeConverter;

import java.util.UUID;

/**
 * Stores a UUID as its 36-character text form. Null stays null.
 */
public class UUIDConverter {

    @TypeConverter
    public static String fromUUID(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    @TypeConverter
    public static UUID toUUID(String text) {
        return text == null ? null : UUID.fromString(text);
    }
}
