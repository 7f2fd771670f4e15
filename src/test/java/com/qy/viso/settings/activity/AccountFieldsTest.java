/*
 * Drives a phone log-in through the real screens against the test backend, then checks that
 * opening the Me tab leaves the account fields that the log-in set. The user is created in the
 * backend store and given a phone, an area code and a sex. The test then fills in the log-in
 * screen's fields, clicks its button and hands the Intent it starts to MainActivity. The settings
 * screen is built afresh and reads these fields from the shared UserLoginInfo singleton, so the
 * steps must run in this order.
 */
package com.qy.viso.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.login.activity.PhoneLoginActivity;
import com.qy.viso.login.activity.UpdatePasswordActivity;
import com.qy.viso.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginManager;
import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/** A phone account with a password keeps its phone and "update password" after the Me tab reloads its profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountFieldsTest {

    @Test
    public void meTabKeepsThePhoneAndPasswordOfTheLogIn() {
        BackendServer.start();
        // Starts from a signed-out state, so that the checks below see only the fields written by
        // this log-in.
        LoginManager.getInstance().logout();
        Store.User user = BackendServer.store().create(Store.phoneAccount("63", "9170000201"), "secret1");
        user.phone = "9170000201";
        user.areaCode = "63";
        user.sex = 1;
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.area_code_text)).setText("63");
        ((EditText) login.findViewById(R.id.login_phone_input)).setText("9170000201");
        ((EditText) login.findViewById(R.id.login_password_input)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        // Await.until polls the condition. The one-element array keeps the first Intent found,
        // because getNextStartedActivity takes it off the queue and a second call would return
        // null.
        assertTrue(Await.until(() -> next[0] != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        main.findViewById(R.id.home_my).performClick();
        // the Me tab copies the profile's account fields (cardType among them) over the log-in's
        assertTrue(Await.until(() -> UserLoginInfo.getInstance().getCardType() != null));
        // The expected values are those a phone account with a password ends up with: card type
        // "0", bindphone 1, and appuser made of "+", the area code, a space and the number.
        assertEquals("0", UserLoginInfo.getInstance().getCardType());
        assertEquals(1, UserLoginInfo.getInstance().getBindphone());
        assertEquals("+63 9170000201", UserLoginInfo.getInstance().getAppuser());

        ComSettingsActivity settings = Robolectric.buildActivity(ComSettingsActivity.class).setup().get();
        // The password row must be visible while the fields above are in place, and a click on it
        // must start UpdatePasswordActivity.
        assertTrue(settings.findViewById(R.id.settings_modify_password).isShown());
        settings.findViewById(R.id.settings_modify_password).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
