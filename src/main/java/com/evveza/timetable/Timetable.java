/*
 * The application object keeps a static reference to itself for global access, and at startup it
 * checks the FCM token and sets up the server client.
 */
package com.evveza.timetable;

import android.app.Application;

import com.evveza.timetable.fcm.FCMHandler;
import com.evveza.timetable.net.ServerClient;

public class Timetable extends Application {
    private static Timetable instance;

    public Timetable() {
        instance = this;
    }

    public static Timetable getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FCMHandler.checkFCMToken();
        ServerClient.initServerClient();
    }
}
