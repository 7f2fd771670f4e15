/*
 * Runs LoginManager's email and phone sign-in against the test backend and checks, through a
 * recording LoginView, which activity is started, whether the task is cleared and what
 * UserLoginInfo holds afterwards. The backend starts once for the class and each test begins by
 * logging out, so no session carries over. Each test blocks in awaitReply until hideLoading has
 * been called.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

import backend.BackendServer;
import backend.Store;

/**
 * Sign-in jobs through LoginManager against the backend stand-in: where each outcome sends the
 * log-in screen, and what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /** The log-in screen's side of LoginManager: records the loading state and the next screen. */
    static class ScreenView implements LoginManager.LoginView {
        /**
         * The intent passed to startActivity2; stays null when a flow starts no screen.
         */
        Intent started;
        /**
         * The isFinish flag of that call; the tests read true as the main screen opening over a
         * cleared task.
         */
        boolean clearTask;
        boolean firstLogin;
        boolean loading;
        boolean replied;

        @Override
        public void onFirstLogin() {
            firstLogin = true;
        }

        @Override
        public void showLoading() {
            loading = true;
        }

        @Override
        public void hideLoading() {
            loading = false;
            // hideLoading is taken as the sign that the backend answered, on success and failure
            // alike, so awaitReply stops on it.
            replied = true;
        }

        @Override
        public void startActivity2(Intent intent, boolean isFinish) {
            started = intent;
            clearTask = isFinish;
        }

        @Override
        public WeakReference getActivityRef() {
            // No activity exists in these tests, so the reference holds the application context.
            return new WeakReference<>(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh recording view.
     */
    private final ScreenView view = new ScreenView();

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void loggedOut() {
        // Clears any session a previous test left, so isLogin starts false.
        LoginManager.getInstance().logout();
    }

    /**
     * Polls for up to 15 s, idling the main looper between 10 ms sleeps so callbacks posted to it
     * run; a final idle runs anything queued right after the reply, and the test fails if no reply
     * came.
     */
    private void awaitReply() {
        long end = System.currentTimeMillis() + 15000;
        while (!view.replied && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no reply from the backend stand-in", view.replied);
    }

    @Test
    public void emailLogInOfAFinishedAccountOpensTheMainScreenOverAClearedTask() {
        Store.User ann = BackendServer.store().create("ann@mail.example", "secret1");
        ann.email = "ann@mail.example";
        // With email and sex set the account counts as finished, and the getSex check shows sex 2
        // is copied into UserLoginInfo.
        ann.sex = 2;

        LoginManager.getInstance().loginByEmailPassword(view, "ann@mail.example", "secret1");
        // Loading is shown before the reply arrives, straight from the call.
        assertTrue(view.loading);
        awaitReply();

        assertEquals("com.qy.viso.main.activity.MainActivity", view.started.getComponent().getClassName());
        assertTrue(view.clearTask);
        assertTrue(UserLoginInfo.getInstance().isLogin());
        assertEquals(ann.uid, UserLoginInfo.getInstance().getUid());
        assertEquals(2, UserLoginInfo.getInstance().getSex());
    }

    @Test
    public void smsLogInOfANewNumberSignsUpAndGoesToTheShortProfileForm() {
        // A code issued for a number with no account makes phone sign-in register it, which sets
        // firstLogin and opens the short profile form without clearing the task.
        String code = BackendServer.store().issueCode(Store.phoneAccount("63", "9170000001"));

        LoginManager.getInstance().loginOrRegisterByPhone(view, "9170000001", code, "63");
        awaitReply();

        assertEquals("com.qy.viso.login.activity.Perfect2DataActivity", view.started.getComponent().getClassName());
        assertFalse(view.clearTask);
        assertTrue(view.firstLogin);
        assertTrue(UserLoginInfo.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServerReasonAndStaysLoggedOut() {
        BackendServer.store().create("bob@mail.example", "secret1");

        LoginManager.getInstance().loginByEmailPassword(view, "bob@mail.example", "secret2");
        awaitReply();

        assertNull(view.started);
        assertFalse(UserLoginInfo.getInstance().isLogin());
        // The toast shows the server's reason, and no screen is started.
        assertEquals("Incorrect account or password", ShadowToast.getTextOfLatestToast());
    }
}
