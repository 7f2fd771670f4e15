/*
 * Drives JumpRouter.jumpByAction with each action key from a table and checks which activity it
 * starts, then builds that activity from the started intent to show it can start with what the
 * router gave it. A user is created on the backend server and its uid and session token are set on
 * UserLoginInfo before any screen opens. The last key is not an action name but a web address,
 * which must open the web view screen.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.ref.WeakReference;

import backend.BackendServer;
import backend.Store;

/**
 * The action router: each server action key opens its screen, and that screen starts with what the
 * key handed it; an unknown key is opened as a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpRouterTest {

    /**
     * Each row pairs an action key with the fully qualified class name of the activity the router
     * must start for it; the name is compared as a string and also loaded by reflection, so a
     * renamed screen class fails both checks.
     */
    private static final String[][] ROUTES = {
            {"rank", "com.qy.viso.main.activity.RankActivity"},
            {"match", "com.qy.viso.mission.activity.MissionApplyActivity"},
            {"my_bag", "com.qy.viso.me.activity.AvatarFrameListActivity"},
            {"gameCenter", "com.qy.viso.game.activity.FullScreenGameListActivity"},
            {"pay", "com.qy.viso.pay.activity.PayActivity"},
            {"vip", "com.qy.viso.vip.VipActivity"},
            {"useredit", "com.qy.viso.me.activity.EditUserActivity"},
            {"walletrecord", "com.qy.viso.me.activity.AllDetailActivity"},
            {"jump_contact", "com.qy.viso.msg.activity.ContactListActivity"},
            {"msgTmp", "com.qy.viso.settings.activity.AddMassActivity"},
            {"baseInfo", "com.qy.viso.me.activity.TaskScheduleActivity"},
            {"https://h5.streamapp.example/event", "com.qy.viso.h5.activity.H5WebViewActivity"},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void actionKeysOpenTheirScreens() throws Exception {
        BackendServer.start();
        Store.User user = BackendServer.store().create("router@mail.example", "secret1");
        user.sex = 1;
        UserLoginInfo.getInstance().setUid(user.uid);
        // The token comes from the same store that created the user, so requests the screens make
        // carry a session that store knows.
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(user));
        // the host's media player plays any sound a screen starts (the match screen's ring) as one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An empty FragmentActivity is the screen the router starts from; its shadow records each
        // intent passed to startActivity.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        for (String[] route : ROUTES) {
            JumpRouter.jumpByAction(new WeakReference<>(from), route[0], null);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started for its own key.
            Intent next = shadowOf(from).getNextStartedActivity();
            assertNotNull(route[0], next);
            assertEquals(route[0], route[1], next.getComponent().getClassName());
            // Building the activity from the started intent runs create, start and resume with
            // whatever the router put in the intent, so a screen that cannot start from it fails
            // here.
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(route[1]), next).setup().get();
            // Runs the work the new screen posted to the main looper during setup before it is
            // finished and the next key is tried.
            shadowOf(Looper.getMainLooper()).idle();
            screen.finish();
        }
    }
}
