package app.util;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Crash context keys: nested live/call scenes count, and extra exits do not go below zero. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashKeysTest {

    @Test
    public void sceneKeysFollowNestedEntersAndExits() {
        CrashKeys.initCrashKeys(RuntimeEnvironment.getApplication());
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertEquals("launch", crashlytics.getCustomKey("page"));

        CrashKeys.enterState("in_live");
        CrashKeys.enterState("in_live");
        CrashKeys.exitState("in_live");
        assertEquals("true", crashlytics.getCustomKey("in_live"));
        CrashKeys.exitState("in_live");
        CrashKeys.exitState("in_live");
        assertEquals("false", crashlytics.getCustomKey("in_live"));
        // after the extra exit a single enter turns the scene on again
        CrashKeys.enterState("in_live");
        assertEquals("true", crashlytics.getCustomKey("in_live"));
    }
}
