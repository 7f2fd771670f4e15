/*
 * Checks that resuming any activity starts an attribution session tagged with the Google Play
 * store, polling the SDK's recorded events because the session may be reported after setup
 * returns.
 */
package app.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galdelia.android.GaldeliaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;

/** The app's screens drive the attribution session: a screen's resume starts it (MOKOApplication's callbacks). */
@RunWith(RobolectricTestRunner.class)
public class AttributionSessionTest {

    @Test
    public void aScreenResumeStartsTheAttributionSession() {
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Await.until(() -> GaldeliaSDK.recordedEvents().stream()
                .anyMatch(e -> e.startsWith("session ") && e.contains("store=googleplay"))));
    }
}
