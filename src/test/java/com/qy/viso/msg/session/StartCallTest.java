/*
 * Checks where a call from a bare activity leads, depending on the caller's coin balance. The call
 * helper creates both accounts, signs the caller in, and starts a video call. It then polls for up
 * to five seconds for the next started intent on either the activity or the application. With 500
 * coins the intent must open the call screen, which marks the call state; with none it must open
 * the pay dialog.
 */
package com.qy.viso.msg.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.pay.activity.PayDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

/**
 * Calling another user from a screen: with coins, the server's check lets the call out and the call
 * screen opens; with none, the recharge sheet opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCallTest {

    private static Intent call(int coins) throws InterruptedException {
        BackendServer.start();
        // The coin amount is part of the email, so the two tests create different accounts.
        Store.User caller = BackendServer.store().create("caller" + coins + "@mail.example", "secret1");
        Store.User host = BackendServer.store().create("host" + coins + "@mail.example", "secret1");
        caller.coins = coins;
        UserLoginInfo.getInstance().setUid(caller.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(caller));
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        SessionHelper.startCall(screen, String.valueOf(host.uid), null, "Host", AgoraAVChatType.VIDEO);
        Intent next = null;
        long end = System.currentTimeMillis() + 5000;
        while (next == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs the posted main-thread work, such as the callback that
            // starts the next activity.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // The intent is looked for on the activity's queue first and then on the
                // application's, since the shown code may start it from either.
                next = shadowOf(app).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        // If nothing started within 5000 ms this is null, and each test asserts that it is not.
        return next;
    }

    @Test
    public void callWithCoinsOpensTheCallScreen() throws InterruptedException {
        Intent next = call(500);
        assertNotNull(next);
        assertEquals(AgoraChatCallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AgoraAVChatManager.getInstance().isCallActive());
        ActivityController<AgoraChatCallActivity> callScreen = Robolectric.buildActivity(AgoraChatCallActivity.class, next).setup();
        // Only after setup do the screen's static flag and the crash-report key "in_call" read as
        // set.
        assertTrue(AgoraChatCallActivity.inCallScreen);
        assertEquals("true", FirebaseCrashlytics.getInstance().getCustomKey("in_call"));
        // The call is hung up and the screen is torn down through pause, stop and destroy before
        // the test ends.
        callScreen.get().hangUpCall();
        callScreen.pause().stop().destroy();
    }

    @Test
    public void callWithoutCoinsOffersTheRechargeSheetInstead() throws InterruptedException {
        Intent next = call(0);
        assertNotNull(next);
        assertEquals(PayDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
