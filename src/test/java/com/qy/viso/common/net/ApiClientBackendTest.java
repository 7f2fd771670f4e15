/*
 * Drives the app's HTTP client against the in-process backend, which is started once per class.
 * call posts through ApiClient.postWithBuvid and pumps the Robolectric main looper until the JSON
 * handler records a reply or an error, and params builds the form fields from key/value pairs. One
 * test registers through an emailed code and then reads the start config as the new user. The
 * other registers and then logs in with a wrong password. Both tests share the backend's store and
 * the UserLoginInfo singleton, so each uses its own email to keep its user apart.
 */
package com.qy.viso.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.login.LoginResponse;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import core.AppContext;

/** Sign-up, start config and a refused log-in, sent through ApiClient to the backend stand-in. */
// The app's MOKOApplication is not in the build yet; a plain Application holds the context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientBackendTest {

    @BeforeClass
    public static void startBackend() {
        // Started before any test, so every request in the class has a server to reach.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        // The application context is given to AppContext only when none is held yet, so later
        // tests in the same run do not init it again.
        if (AppContext.get() == null) {
            AppContext.init(RuntimeEnvironment.getApplication());
        }
    }

    /** Posts like the app does and idles the main looper until the handler has been called. */
    private static <T extends HttpBaseResponse> T call(String path, HashMap<String, String> params, Class<T> type) {
        // Holds either the typed response or the Throwable from onFailure, whichever arrives; null
        // means no reply yet.
        final AtomicReference<Object> out = new AtomicReference<>();
        ApiClient.postWithBuvid("https://api.streamapp.example" + path, new RequestParams(params), new BaseJsonHandler<T>(type) {
            @Override
            public void onSuccess(T response) {
                out.set(response);
            }

            @Override
            public void onFailure(Throwable error) {
                out.set(error);
            }
        });
        // Callbacks reach the handler through the main looper, which under Robolectric runs only
        // when idled. The loop therefore idles it, sleeps 10 ms so the request can progress, and
        // gives up after 15 s of wall time.
        long end = System.currentTimeMillis() + 15000;
        while (out.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A failure becomes an AssertionError with the error as its cause; a timeout leaves null
        // and fails the assertNotNull, which names the path.
        Object got = out.get();
        if (got instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) got);
        }
        assertNotNull("no reply for " + path, got);
        return type.cast(got);
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Keys and values alternate, so params("email", e) gives {email=e}; an odd count throws on
        // kv[i + 1], and a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void signUpThenInitConfigReadsTheNewUsersConfig() {
        String email = "new.user@mail.example";
        assertEquals(1, call("/passport/email_code", params("email", email), HttpBaseResponse.class).getResult());
        // The code is read from the server's store, so registration completes without a mailbox.
        String code = BackendServer.store().lastCode(email);
        LoginResponse reg = call("/passport/email_reg",
                params("email", email, "code", code, "password", "secret1"), LoginResponse.class);
        assertEquals(reg.getMsg(), 1, reg.getResult());
        assertTrue(reg.getData().getUid() > 0);
        assertTrue(reg.getData().isNew());

        // initCfg carries no parameters of its own, yet gold must equal the 35 coins set on the
        // new user's record, so the login info set here is what identifies the user to the server.
        UserLoginInfo info = UserLoginInfo.getInstance();
        info.setUid(reg.getData().getUid());
        info.setToken(reg.getData().getToken());
        BackendServer.store().user(reg.getData().getUid()).coins = 35;

        PayProportionResponse cfg = call("/cfg/initCfg", new HashMap<String, String>(), PayProportionResponse.class);
        assertEquals(1, cfg.getResult());
        // The expected tick is read from the store rather than written out, so the test follows
        // whatever value the server holds.
        assertEquals(BackendServer.store().missionTickSecond, cfg.getData().getMissionTickSecond());
        assertEquals(35, cfg.getData().getGold());
        assertEquals(1, cfg.getData().getPartyConf().getIsOpen());
    }

    @Test
    public void wrongPasswordGetsTheErrorResult() {
        String email = "second.user@mail.example";
        call("/passport/email_code", params("email", email), HttpBaseResponse.class);
        call("/passport/email_reg", params("email", email,
                "code", BackendServer.store().lastCode(email), "password", "right-one"), LoginResponse.class);

        LoginResponse bad = call("/passport/email_login", params("email", email, "password", "wrong-one"), LoginResponse.class);
        // A refused login still arrives through onSuccess; the failure shows only in the result,
        // the message and the null data.
        assertNotEquals(1, bad.getResult());
        assertEquals("Incorrect account or password", bad.getMsg());
        assertEquals(null, bad.getData());
    }
}
