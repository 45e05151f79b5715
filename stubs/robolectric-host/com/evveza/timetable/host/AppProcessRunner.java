/*
 * Stands in for Android's start of the app's process, the host's part under Robolectric: Android
 * creates the content providers the manifest declares (FirebaseInitProvider, which starts
 * Firebase, and MobileAdsInitProvider) before Application.onCreate, and Timetable.onCreate relies
 * on it (FCMHandler.checkFCMToken -> FirebaseInstanceId.getInstance()). Robolectric 4.18.1 does
 * this too, but only when its AndroidTestEnvironment is told to (setInstallContentProviders, no
 * public switch); this runner tells it before each test's application is made. A new process
 * also starts with the app's static state unset, while Robolectric keeps one class loader for
 * many tests: the runner clears the app's process-wide singletons and flags before each test.
 *
 * Use: @RunWith(AppProcessRunner.class) instead of RobolectricTestRunner. Test source root.
 */
package com.evveza.timetable.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

public class AppProcessRunner extends RobolectricTestRunner {

    private static final String[][] PROCESS_STATE = {
            {"com.evveza.timetable.prefs.PrefCommon", "SELF"},
            {"com.evveza.timetable.prefs.PrefWeekCycles", "SELF"},
            {"com.evveza.timetable.content.DBClient", "instance"},
            {"com.evveza.timetable.GroupInfoActivity", "onFront"},
    };
    // FCMHandler's class initialisation reads the application's strings: cleared once it exists
    private static final String[][] PROCESS_STATE_AFTER_APPLICATION = {
            {"com.evveza.timetable.fcm.FCMHandler", "waitingTTDataPart1"},
            {"com.evveza.timetable.fcm.FCMHandler", "waitingTTDataPart2"},
    };

    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        clear(sandbox, PROCESS_STATE);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        clear(sandbox, PROCESS_STATE_AFTER_APPLICATION);
    }

    private static void clear(Sandbox sandbox, String[][] state) throws Exception {
        for (String[] item : state) {
            Field field = Class.forName(item[0], false, sandbox.getRobolectricClassLoader()).getDeclaredField(item[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
    }
}
