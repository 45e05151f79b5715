package com.evveza.timetable.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evveza.timetable.MainActivity;
import com.evveza.timetable.TestHost;
import com.evveza.timetable.content.GroupInfo;
import com.evveza.timetable.host.AppProcessRunner;
import com.evveza.timetable.prefs.PrefCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 1 (registration of the token) and 16 (a new token): the backend is told, groups are left. */
@RunWith(AppProcessRunner.class)
public class TokenTest {

    @Test
    public void firstTokenIsRegisteredWithTheBackend() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String token = "first-" + System.nanoTime();

        TestHost.newToken(token);

        TestHost.waitFor(() -> TestHost.backend("GET", "/backend/devices").contains("\"" + token + "\""));
        assertEquals(token, PrefCommon.getInstance().getString(PrefCommon.PREF_KEY_FCM_TOKEN));
    }

    @Test
    public void newTokenIsToldToTheBackendAndTheGroupsAreLeft() {
        String oldToken = "old-" + System.nanoTime();
        String newToken = "new-" + System.nanoTime();
        String admin = "admin-" + System.nanoTime();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.newToken(oldToken);
        PrefCommon prefs = PrefCommon.getInstance(); // signed in
        prefs.setString(PrefCommon.PREF_KEY_USER_COUNTRY_CODE, "47");
        prefs.setString(PrefCommon.PREF_KEY_USER_PHONE_NUMBER, "41234567");
        group(admin);
        group(oldToken); // the user's own group: nobody to tell

        TestHost.newToken(newToken);

        List<Map<String, String>> told = new ArrayList<>();
        TestHost.waitFor(() -> told.addAll(TestHost.messagesTo(admin)));
        assertEquals(1, told.size());
        assertEquals(FCMHandler.CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP, told.get(0).get(FCMHandler.COMMAND_KEY));
        assertEquals(oldToken, told.get(0).get("mKeySenderFCMToken"));
        String devices = TestHost.backend("GET", "/backend/devices");
        assertTrue(devices.contains("\"" + newToken + "\""));
        assertFalse(devices.contains("\"" + oldToken + "\""));
        assertFalse(prefs.isUserSigned());
    }

    private static void group(String adminToken) {
        GroupInfo group = new GroupInfo();
        group.setAdminFCMToken(adminToken);
        group.setAdminName("Mr Dahl");
        group.setGroupName("Class 7b");
        group.setGroupStatus(GroupInfo.STATUS_ACTIVE);
        group.save();
        TestHost.settle();
    }
}
