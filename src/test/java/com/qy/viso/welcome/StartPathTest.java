/*
 * Follows the app's start path through the real screens against the test backend. One test checks
 * that a signed-out WelcomeActivity goes to LoginActivity. The other chooses email on
 * LoginActivity, signs an existing account in on EmailLoginActivity and opens MainActivity from
 * the Intent that the log-in starts. Both begin with LoginManager.logout, so state left by the
 * other test cannot change the path. The awaitNext helper waits for each screen to start the next
 * one.
 */
package com.qy.viso.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.login.activity.EmailLoginActivity;
import com.qy.viso.login.activity.LoginActivity;
import com.qy.viso.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginManager;
import backend.BackendServer;
import backend.Store;

/**
 * The start path as a user takes it, against the backend stand-in: the splash of a signed-out start
 * opens the log-in choice; email log-in of an existing account opens the main screen with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; both tests use this backend.
        BackendServer.start();
    }

    /**
     * Polls for up to 15 seconds for the activity's next started Intent. Each pass idles the main
     * looper by 200 ms of simulated time, so delayed posts can fire, and sleeps 20 ms of real time
     * for background requests. If nothing has started by then, the test fails with the activity's
     * simple name.
     */
    private static Intent awaitNext(Activity activity) {
        long end = System.currentTimeMillis() + 15000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no next screen from " + activity.getClass().getSimpleName(), next);
        return next;
    }

    @Test
    public void signedOutSplashOpensTheLogInChoice() {
        LoginManager.getInstance().logout();
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitNext(splash).getComponent().getClassName());
    }

    @Test
    public void emailLogInOpensTheMainScreen() {
        LoginManager.getInstance().logout();
        Store.User user = BackendServer.store().create("start@mail.example", "secret1");
        // The email field is set to match the account name the user was created with.
        user.email = "start@mail.example";
        user.sex = 1;

        Activity choice = Robolectric.buildActivity(LoginActivity.class).setup().get();
        choice.findViewById(R.id.login_choice_email).performClick();
        Intent toEmail = awaitNext(choice);
        assertEquals(EmailLoginActivity.class.getName(), toEmail.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(EmailLoginActivity.class, toEmail).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_input)).setText("start@mail.example");
        ((EditText) login.findViewById(R.id.login_password_input)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        Intent toMain = awaitNext(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The log-in must also leave the shared UserLoginInfo signed in before the main screen is
        // built.
        assertTrue(UserLoginInfo.getInstance().isLogin());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Idling lets the main screen add its fragments before they are counted; at least one must
        // be present.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().getFragments().size() > 0);
    }
}
