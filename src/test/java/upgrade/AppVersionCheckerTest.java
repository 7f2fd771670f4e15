package upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.chat.moko.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.NewVersionDialog;
import backend.BackendServer;
import backend.MainApi;
import core.AppContext;

/** The main screen's version check: the backend stand-in offers a version, the update pop-up shows it (not its download view). */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void noOffer() {
        // These MainApi fields are static, so without this reset an offer set by one test would
        // still be in place for the next.
        MainApi.latestVersionCode = 0;
        MainApi.forceUpdate = false;
    }

    /** Runs the check on a fresh screen and idles until a dialog shows (or waitMs passed). */
    private static Dialog check(long waitMs) {
        // AppContext stays set between tests in the same process, so it is only initialised when
        // not yet set.
        if (AppContext.get() == null) {
            AppContext.init(RuntimeEnvironment.getApplication());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppVersionChecker().check(activity);
        long end = System.currentTimeMillis() + waitMs;
        // The loop ends at the first dialog seen or once waitMs of wall time has passed; after a
        // time-out the result may be null, which makes the instanceof assertion fail.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerForcedVersionShowsTheUpdateThatCannotBeDismissed() {
        // Integer.MAX_VALUE is above any version code the installed app can have, so the offer
        // always counts as newer.
        MainApi.latestVersionCode = Integer.MAX_VALUE;
        MainApi.latestVersionName = "9.9.9";
        // The Java literal holds a backslash followed by n, not a line break; the assertion below
        // expects a real newline, so the dialog must turn that escape into a line break.
        MainApi.latestVersionNotes = "Faster calls\\nNew gifts";
        MainApi.forceUpdate = true;

        Dialog dialog = check(15000);
        assertTrue(dialog instanceof NewVersionDialog);
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.versionName)).getText().toString().contains("9.9.9"));
        assertEquals("Faster calls\nNew gifts", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        // Only the version, its notes and the update button show until Update is tapped.
        assertTrue(dialog.findViewById(R.id.tips).isShown());
        assertTrue(dialog.findViewById(R.id.updateButton).isShown());
        assertFalse(dialog.findViewById(R.id.progressBar).isShown());
        assertFalse(dialog.findViewById(R.id.retryButton).isShown());
        // forceUpdate is true here, so pressing back must leave the dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
