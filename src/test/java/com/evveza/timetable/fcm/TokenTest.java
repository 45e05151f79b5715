/*
 * Checks the FCM token lifecycle. The first token is registered with the backend and stored in
 * PrefCommon. A later token arrives while the user is in two active groups. It makes the app tell
 * the other group's admin that the user left, move the backend entry to the new token, and sign
 * the user out.
 */
package com.evveza.timetable.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evveza.timetable.MainActivity;
import com.evveza.timetable.TestHost;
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
    public void tokensAreRegisteredAndANewOneLeavesTheGroups() {
        String oldToken = "old-" + System.nanoTime();
        String newToken = "new-" + System.nanoTime();
        String admin = "admin-" + System.nanoTime();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.newToken(oldToken); // job 1: the first token is registered and kept
        // Registration runs in the background, so the test waits until the backend's device list
        // holds the token.
        TestHost.waitFor(() -> TestHost.backend("GET", "/backend/devices").contains("\"" + oldToken + "\""));
        PrefCommon prefs = PrefCommon.getInstance();
        assertEquals(oldToken, prefs.getString(PrefCommon.PREF_KEY_FCM_TOKEN));
        TestHost.signIn(oldToken);
        TestHost.activeGroup(admin);
        TestHost.activeGroup(oldToken); // the user's own group: nobody to tell

        TestHost.newToken(newToken);

        List<Map<String, String>> told = new ArrayList<>();
        // The queue drains on each read, so every poll adds whatever arrived to told, and the wait
        // ends once addAll reports a change.
        TestHost.waitFor(() -> told.addAll(TestHost.messagesTo(admin)));
        assertEquals(1, told.size());
        assertEquals(FCMHandler.CMD_SEND_MEMBER_REMOVED_YOURSELF_FROM_GROUP, told.get(0).get(FCMHandler.COMMAND_KEY));
        // The leave notice carries the old token as its sender, since that is the token the admin
        // knows.
        assertEquals(oldToken, told.get(0).get("mKeySenderFCMToken"));
        String devices = TestHost.backend("GET", "/backend/devices");
        assertTrue(devices.contains("\"" + newToken + "\""));
        assertFalse(devices.contains("\"" + oldToken + "\""));
        assertFalse(prefs.isUserSigned());
    }
}
