/*
 * Checks that games stay off until GameUtil.initConfig finishes, that the server's config and game
 * list then turn them on and fill both GameUtil's cache and GameInfo, and that a fetched launch
 * URL carries the logged-in user's uid and a ticket the backend derives from the session token and
 * game id. Each asynchronous result is captured in an AtomicReference and polled.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qy.viso.common.bean.GameInfo;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.Store;

/** The game switch: init config and the server's game list turn games on and fill GameInfo; a launch URL is the user's. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {

    /**
     * Waits up to 15 s for the reference to be set, idling the main looper between sleeps so
     * results posted to it arrive; a null at the end fails the test, which is why the failure
     * callback stores "failed" instead of leaving it null.
     */
    private static void await(AtomicReference<?> ref) {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", ref.get() != null);
    }

    @Test
    public void configAndGameListTurnGamesOnAndTheLaunchUrlIsTheUsers() {
        BackendServer.start();
        Store.User user = BackendServer.store().create("game.player@mail.example", "secret1");
        UserLoginInfo.getInstance().setUid(user.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
        // Before initConfig runs, no game can be played, even with a session set.
        assertFalse(GameUtil.canPlayGame());

        AtomicReference<Boolean> enabled = new AtomicReference<>();
        GameUtil.initConfig(enabled::set);
        await(enabled);
        assertTrue(enabled.get());
        // Game 101 is read by name from GameUtil's cache while 103 need only exist in GameInfo;
        // the same game list fills both.
        assertEquals("Lucky Fishing", GameUtil.getCachedGame(101).name);
        assertTrue(GameInfo.getGameInfo(103) != null);

        AtomicReference<String> url = new AtomicReference<>();
        GameUtil.fetchGameUrl(101, new GameUtil.GameUrlListener() {
            @Override
            public void onGameUrlFetched(String u) {
                url.set(u);
            }

            @Override
            public void onGameUrlFailed() {
                url.set("failed");
            }
        });
        await(url);
        // The uid is followed by &, so a uid that is only a prefix of the user's cannot match.
        assertTrue(url.get(), url.get().contains("/games/101/index.html?uid=" + user.uid + "&"));
        // extractQuery returns the query from the question mark on, which must be exactly the uid
        // followed by the ticket.
        assertEquals("?uid=" + user.uid + "&ticket=" + backend.GamesApi.ticket(UserLoginInfo.getInstance().getToken(), 101),
                GameUtil.extractQuery(url.get()));
    }
}
