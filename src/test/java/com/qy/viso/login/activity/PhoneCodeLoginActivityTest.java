package com.qy.viso.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginManager;
import backend.BackendServer;
import backend.Store;

/** The SMS-code log-in screen: a new number with the code it received signs up and goes on to the profile form. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodeLoginActivityTest {

    @Test
    public void newNumberWithItsCodeSignsUpFromTheScreen() throws InterruptedException {
        BackendServer.start();
        LoginManager.getInstance().logout();
        PhoneCodeLoginActivity screen = Robolectric.buildActivity(PhoneCodeLoginActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.area_code_text)).setText("63");
        String code = BackendServer.store().issueCode(Store.phoneAccount("63", "9170000077"));

        ((EditText) screen.findViewById(R.id.login_phone_input)).setText("9170000077");
        ((EditText) screen.findViewById(R.id.login_password_input)).setText(code);
        screen.findViewById(R.id.login_btn).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(Perfect2DataActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserLoginInfo.getInstance().isLogin());
    }
}
