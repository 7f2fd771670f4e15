/*
 * Checks that the do-not-disturb switch saves to the backend and then to the local preference. A
 * user is created and signed in directly through UserLoginInfo, and the setting_prevent preference
 * is reset to false. The test then clicks the switch and waits until the preference turns true.
 * The push setting that MeApi reports for TYPE_IM_DND must then be 0.
 */
package com.qy.viso.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.MeApi;
import backend.Store;

/** Turning on do-not-disturb is saved on the backend stand-in and then in the user's preferences. */
@RunWith(RobolectricTestRunner.class)
public class AntiDisturbActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, before the test creates its user in this backend's store.
        BackendServer.start();
    }

    @Test
    public void switchOnIsSavedOnServerThenLocally() throws InterruptedException {
        Store store = BackendServer.store();
        Store.User me = store.create("quiet@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(store.openSession(me));
        // Reset so that a true value left in the preferences cannot end the wait below at once.
        UserLoginInfo.getInstance().getSpUtils().put("setting_prevent", false);

        AntiDisturbActivity activity = Robolectric.buildActivity(AntiDisturbActivity.class).setup().get();
        ViewGroup row = activity.findViewById(R.id.me_settings_switch);
        // The row's last child is its switch image.
        row.getChildAt(row.getChildCount() - 1).performClick();

        // Polls for up to 15 seconds. Each pass runs the main looper's queued tasks, so that a
        // callback posted there can write the preference, and then sleeps 10 ms of real time so
        // that background work can progress.
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(UserLoginInfo.getInstance().getSpUtils().get("setting_prevent", false))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, UserLoginInfo.getInstance().getSpUtils().get("setting_prevent", false));
        // The server side must record the switch as well: MeApi reports 0 for this user and the
        // activity's TYPE_IM_DND constant.
        assertTrue(MeApi.pushSetting(me.uid, AntiDisturbActivity.TYPE_IM_DND) == 0);
    }
}
