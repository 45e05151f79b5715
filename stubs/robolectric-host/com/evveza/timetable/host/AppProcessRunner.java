/*
 * Stands in for Android's start of the app's process, the host's part under Robolectric: Android
 * creates the content providers the manifest declares (FirebaseInitProvider, which starts
 * Firebase, and MobileAdsInitProvider) before Application.onCreate, and Timetable.onCreate relies
 * on it (FCMHandler.checkFCMToken -> FirebaseInstanceId.getInstance()). Robolectric 4.18.1 does
 * this too, but only when its AndroidTestEnvironment is told to (setInstallContentProviders, no
 * public switch); this runner tells it before each test's application is made.
 *
 * Use: @RunWith(AppProcessRunner.class) instead of RobolectricTestRunner. Test source root.
 */
package com.evveza.timetable.host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

public class AppProcessRunner extends RobolectricTestRunner {

    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
