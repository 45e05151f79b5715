package com.evveza.timetable.content;

import androidx.room.Room;

import com.evveza.timetable.Timetable;

/**
 * Holds the app's one Room database of AppDB, in the file "timetable.db" of the application's
 * databases folder. It is opened on first use; the entity tasks call it from their background
 * threads.
 */
public class DBClient {

    private static DBClient instance;

    private final AppDB appDB;

    private DBClient() {
        appDB = Room.databaseBuilder(Timetable.getInstance(), AppDB.class, "timetable.db").build();
    }

    public static synchronized DBClient getInstance() {
        if (instance == null) {
            instance = new DBClient();
        }
        return instance;
    }

    public AppDB getAppDB() {
        return appDB;
    }
}
