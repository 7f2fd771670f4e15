/*
 * Walks a phone account through account deletion in two runs of AccountLogoutActivity. The first
 * run is built without extras and takes the password; the second is built from the Intent the
 * first one starts and takes the SMS code. The log-in on PhoneLoginActivity must succeed first and
 * leave getCancer_url non-null in UserLoginInfo. The test reads the code from the backend store
 * rather than from a message. It ends by checking that the store no longer knows the account
 * either by its name or by its uid.
 */
package com.qy.viso.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.login.activity.LoginActivity;
import com.qy.viso.login.activity.PhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.login.LoginManager;
import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * Account deletion: the log-in keeps the help page address; the password step, then the SMS code sent to the
 * bound phone, delete the account, which can no longer sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutActivityTest {

    @Test
    public void deletedAccountCanNoLongerSignIn() {
        BackendServer.start();
        LoginManager.getInstance().logout();
        // The account key comes from Store.phoneAccount for the area code and number. The same key
        // is used later both to read the sent code and to check the deletion.
        String account = Store.phoneAccount("63", "9170000301");
        Store.User user = BackendServer.store().create(account, "secret1");
        user.phone = "9170000301";
        user.areaCode = "63";
        user.sex = 2;
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.area_code_text)).setText("63");
        ((EditText) login.findViewById(R.id.login_phone_input)).setText("9170000301");
        ((EditText) login.findViewById(R.id.login_password_input)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        // As in the later waits, the array holds the Intent once it is found, since each
        // getNextStartedActivity call removes it from the queue.
        assertTrue(Await.until(() -> next[0] != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertNotNull(UserLoginInfo.getInstance().getCancer_url());

        AccountLogoutActivity passwordStep = Robolectric.buildActivity(AccountLogoutActivity.class).setup().get();
        ((EditText) passwordStep.findViewById(R.id.activity_account_logout_input)).setText("secret1");
        passwordStep.findViewById(R.id.activity_account_logout_btn).performClick();
        // Cleared so that the wait below picks up only the Intent started by the password step,
        // not the one started by the log-in.
        next[0] = null;
        assertTrue(Await.until(() -> next[0] != null || (next[0] = shadowOf(passwordStep).getNextStartedActivity()) != null));
        // The password step hands the bound phone number to the next screen as its "phone" extra.
        assertEquals("9170000301", next[0].getStringExtra("phone"));

        // the code step sends the SMS code as it opens
        AccountLogoutActivity codeStep = Robolectric.buildActivity(AccountLogoutActivity.class, next[0]).setup().get();
        // Polls until the backend has recorded a code for this account, which shows that the code
        // step's send request reached it.
        assertTrue(Await.until(() -> BackendServer.store().lastCode(account) != null));
        ((EditText) codeStep.findViewById(R.id.activity_account_logout_input)).setText(BackendServer.store().lastCode(account));
        // taps closer than 800 ms apart are dropped as double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        codeStep.findViewById(R.id.activity_account_logout_btn).performClick();
        next[0] = null;
        assertTrue(Await.until(() -> next[0] != null || (next[0] = shadowOf(codeStep).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // Both lookups must return null: the account name is no longer known and the uid no longer
        // resolves to a user.
        assertNull(BackendServer.store().find(account));
        assertNull(BackendServer.store().user(user.uid));
    }
}
