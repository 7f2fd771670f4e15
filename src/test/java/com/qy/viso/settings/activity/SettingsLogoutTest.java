/*
 * Checks both answers of the log-out confirmation on SettingsActivity. The session is set straight
 * on UserLoginInfo with a uid and a token, which is enough for isLogin to be true. Cancelling must
 * keep the session and start nothing. Confirming, once the main looper runs, must clear the
 * session, start LoginActivity and finish the settings screen.
 */
package com.qy.viso.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log-out from the settings screen: cancel keeps the session; confirming ends it and opens the log-in choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLogoutTest {

    @Test
    public void confirmedLogoutEndsTheSessionAndOpensTheLogInChoice() {
        UserLoginInfo.getInstance().setUid(4242);
        UserLoginInfo.getInstance().setToken("token-4242");
        assertTrue(UserLoginInfo.getInstance().isLogin());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.settings_exit).performClick();
        // getLatestDialog returns the dialog shown most recently, here the confirmation opened by
        // the exit click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_negative_button).performClick();
        assertTrue(UserLoginInfo.getInstance().isLogin());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.settings_exit).performClick();
        // Each exit click opens its own confirmation, so the latest dialog is fetched again rather
        // than reusing the cancelled one.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // Runs any work that the confirm click posted to the main looper before the session and
        // the next screen are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserLoginInfo.getInstance().isLogin());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
