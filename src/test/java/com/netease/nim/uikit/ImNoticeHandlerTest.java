/*
 * Each test creates `Device` objects for the other party and a signed-in local user (`signInApp`)
 * and builds `MainActivity` under Robolectric. One device then posts to a server path, and the
 * test waits for the dialog or fragment that notice should raise. The local account is signed in
 * before the main screen is built, and the posts come after it, so every notice arrives while that
 * screen is open. `dialogShows` and `fragment` are the two ways the tests find what a notice
 * raised: a shown dialog, or a fragment in the main screen's fragment manager.
 */
package com.netease.nim.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.chat.moko.R;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.find.view.RoomInviteDialog;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.live.fragment.WheelLotteryDialog;
import com.qy.viso.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.MissionStartDialog;
import app.dialog2.SayHelloSignInDialog;
import app.dialog3.LevelUpDialog;
import testsupport.Device;

/**
 * The notices the server sends an open app through the IM reach the main screen: the match notice
 * and the day's greeting, a followed host's room invitation (accept opens the room), a dear gift's
 * effect, the wealth level-up notice and the lottery wheel; over the game lobby a waiting woman's
 * mission invite, whose accept starts the call.
 */
@RunWith(RobolectricTestRunner.class)
public class ImNoticeHandlerTest {

    /**
     * Hands the check to `Device.await` and asserts its boolean result, so a dialog shown later by
     * a callback still counts; a matching dialog must also report `isShowing`, so one already
     * dismissed does not satisfy it.
     */
    private static boolean dialogShows(Class<? extends Dialog> type) {
        return Device.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
    }

    /**
     * Returns the first fragment of the requested type among the fragments added directly to the
     * activity's support fragment manager, or null when none is there. The caller waits for a
     * non-null result before using it; child fragments are not searched.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void matchNoticeAndDailyGreetingShowOnTheMainScreen() {
        Device woman = new Device("Nora", 2);
        // Only the man signs in on this app; the woman's device is used just to post her side of
        // the notices.
        Device man = new Device("Omar", 1).signInApp();
        man.user.phone = "5550101";
        Robolectric.buildActivity(MainActivity.class).setup();

        // Her ask must surface as `MissionStartDialog` on his screen. She leaves again, and then
        // his own daily bonus post must surface as `SayHelloSignInDialog`.
        woman.post("/social/GirlMission/ask");
        assertTrue(dialogShows(MissionStartDialog.class));
        woman.post("/social/GirlMission/leave");
        man.post("/event/daily_login_bonus");
        assertTrue(dialogShows(SayHelloSignInDialog.class));
    }

    @Test
    public void systemTipsShowTheirScreens() {
        Device host = new Device("Hana", 2);
        host.user.coins = 500;
        Device me = new Device("Ivan", 1).signInApp();
        me.user.coins = 500;
        // The follow links this user to the host, so the host's room creation below reaches him as
        // an invitation.
        me.user.follows.add(host.user.uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        host.post("/live/party/create_room", "roomName", "Fun", "type", "1");
        // The invite is a fragment, so it is looked up through the fragment manager rather than
        // `ShadowDialog`. Tapping its `dialog_signin_reword_btn` must start `LiveRoomActivity`.
        // `getNextStartedActivity` removes the intent it returns, and a missing intent fails on
        // `getComponent`.
        assertTrue(Device.await(() -> fragment(main, RoomInviteDialog.class) != null));
        fragment(main, RoomInviteDialog.class).getView().findViewById(R.id.dialog_signin_reword_btn).performClick();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());

        // Both users hold 500 coins, enough for gift 3 sent once. The effect is found by the
        // simple class name `WebOverlay`, checking only the direct children of the decor view.
        host.post("/social/gift/send", "touid", String.valueOf(me.user.uid), "giftId", "3", "giftNum", "1");
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        assertTrue(Device.await(() -> {
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i).getClass().getSimpleName().equals("WebOverlay")) {
                    return true;
                }
            }
            return false;
        }));

        // The same gift sent the other way must raise the wealth level-up notice for the sender.
        me.post("/social/gift/send", "touid", String.valueOf(host.user.uid), "giftId", "3", "giftNum", "1");
        assertTrue(dialogShows(LevelUpDialog.class));

        // the lottery push: the wheel opens once its prize icons are loaded from the image host
        me.post("/social/DailyLottery/lotteryPush");
        assertTrue(Device.await(() -> fragment(main, WheelLotteryDialog.class) != null));
    }

    @Test
    public void missionInviteOverTheGameLobbyStartsTheCall() {
        Device woman = new Device("Lena", 2);
        Device me = new Device("Karl", 1).signInApp();
        me.user.coins = 1000;
        // Camera and microphone are granted up front, since accepting the invite starts a call.
        // The lobby is built after `MainActivity`, and both stay alive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FullScreenGameListActivity lobby = Robolectric.buildActivity(FullScreenGameListActivity.class).setup().get();

        woman.post("/social/GirlMission/ask");
        woman.post("/social/GirlMission/tick");
        // The accept control is looked up until it exists, so the invite's view must appear in the
        // lobby's hierarchy.
        assertTrue(Device.await(() -> lobby.findViewById(R.id.lobby_invite_accept) != null));
        lobby.findViewById(R.id.lobby_invite_accept).performClick();
        // The one-slot array lets the lambda keep the call intent. Each poll pops one intent that
        // `main` started and discards any that is not `AgoraChatCallActivity`.
        Intent[] call = new Intent[1];
        assertTrue(Device.await(() -> {
            Intent i = shadowOf(main).getNextStartedActivity();
            if (i != null && i.getComponent() != null && AgoraChatCallActivity.class.getName().equals(i.getComponent().getClassName())) {
                call[0] = i;
            }
            return call[0] != null;
        }));
        // The captured intent opens the call screen; it is hung up and run through pause, stop and
        // destroy.
        ActivityController<AgoraChatCallActivity> screen = Robolectric.buildActivity(AgoraChatCallActivity.class, call[0]).setup();
        screen.get().hangUpCall();
        screen.pause().stop().destroy();
    }
}
