/*
 * Checks that InstallReferrerReporter, once scheduled, sends nothing until eight seconds of
 * main-looper time pass, then sends one report for the logged-in user with status ok, the referrer
 * string and the package name. It also checks that the user is recorded as done after one attempt
 * in the install_referrer preferences.
 */
package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qy.viso.common.bean.UserLoginInfo;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.ReferrerApi;
import backend.Store;

/** The install referrer, read through the Play stand-in 8 s after start, reaches the backend once per user. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReporterTest {

    @Test
    public void reportsTheReferrerAndMarksTheUserDone() throws InterruptedException {
        BackendServer.start();
        Store.User user = BackendServer.store().create("referrer.user@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(user.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
        Context context = RuntimeEnvironment.getApplication();

        InstallReferrerReporter.scheduleReferrerReport(context);
        // Right after scheduling the backend holds no report; only advancing the main looper's
        // clock by 8 s lets the delayed work run.
        assertEquals(null, ReferrerApi.reportOf(user.uid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        android.content.SharedPreferences prefs = context.getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
        // The send finishes asynchronously, so the done flag is polled for up to 15 s, idling the
        // looper on each pass to run callbacks posted back to it.
        long end = System.currentTimeMillis() + 15000;
        while (!prefs.getBoolean("done_" + user.uid, false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Map<String, String> report = ReferrerApi.reportOf(user.uid);
        assertNotNull("no report reached the backend", report);
        assertEquals("ok", report.get("status"));
        assertEquals("utm_source=(not%20set)&utm_medium=(not%20set)", report.get("referrer"));
        assertEquals(context.getPackageName(), report.get("app"));
        assertTrue(prefs.getBoolean("done_" + user.uid, false));
        // One attempt means the first send succeeded; the done and attempts keys end in the uid,
        // so each user is tracked on its own.
        assertEquals(1, prefs.getInt("attempts_" + user.uid, 0));
    }
}
