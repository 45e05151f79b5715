package com.evveza.timetable.content;

import androidx.room.Room;

import com.evveza.timetable.Timetable;

/**
 * Holds the app's one Room database of AppDB, in the file "timetable.db" of the application's
 * databases folder. It is opened on first use; the entity tasks call it from their background
 * threads. A new Timetable instance (a new process, or a new application under a test host) gets
 * its own database.
 */
public class DBClient {

    private static DBClient instance;

    private final Timetable app;

    private final AppDB appDB;

    private DBClient(Timetable app) {
        this.app = app;
        appDB = Room.databaseBuilder(app, AppDB.class, "timetable.db").build();
    }

    public static synchronized DBClient getInstance() {
        Timetable app = Timetable.getInstance();
        if (instance == null || instance.app != app) {
            instance = new DBClient(app);
        }
        return instance;
    }

    public AppDB getAppDB() {
        return appDB;
    }
}
