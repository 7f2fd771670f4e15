package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.nim.uikit.NIMInitManager;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Two users in one test: the app's user signs in here (the app and its IM, as at start-up), while
 * another user's phone is a session of its own that posts to the backend stand-in directly.
 */
public final class Device {
    public final Store.User user;
    private final String token;

    public Device(String name, int sex) {
        BackendServer.start();
        user = BackendServer.store().create(name + System.nanoTime() + "@mail.example", "secret1");
        user.sex = sex;
        user.nickname = name;
        user.talnevia = "https://h5.streamapp.example/imgs/" + name + ".png";
        token = BackendServer.store().openSession(user);
    }

    /** Makes this user the app's signed-in user, with the IM logged in as at start-up. */
    public Device signInApp() {
        UserLoginInfo.getInstance().saveLogin(user.uid, token, user.sex);
        UserLoginInfo.getInstance().setNickname(user.nickname);
        Application app = RuntimeEnvironment.getApplication();
        NIMInitManager.getInstance().init(app);
        return this;
    }

    /** Posts a form ("k=v" pairs) to the backend as this user's phone; returns the reply. */
    public String post(String path, String... pairs) {
        try {
            StringBuilder form = new StringBuilder("uid=" + user.uid + "&token=" + token);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(ApiDomains.buildApiUrl(path)).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(reply);
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock moving on, until done holds (15 s of real time at most). */
    public static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }
}
