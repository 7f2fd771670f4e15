/*
 * Has a second device call a signed-in user and checks where the ring appears. With only the main
 * screen open, the app must start the call screen showing the caller's nickname. With the game
 * lobby open on top, the lobby's own incoming-call card rings instead; accepting it starts the
 * call screen, and once the caller joins the call's channel the call connects and, after hang-up,
 * is billed at the video price. A second call is then rejected, which must remove the card.
 * callScreen() polls the app's started activities for the call screen and builds it.
 */
package com.qy.viso.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.game.activity.FullScreenGameListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.CallApi;
import io.agora.rtc.RtcEngine;
import testsupport.Device;

/**
 * A call to a user whose app is open: the server's invitation reaches the app through the IM; on
 * the main screen the call screen rings with the caller's name, over the game lobby the lobby's
 * card rings with it (accept opens the call screen on the answered call, reject takes the card off).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * Each test gets its own caller device named Alice, whose nickname both ringing screens must
     * show, with 1000 coins on its record before it calls.
     */
    private static Device caller() {
        Device caller = new Device("Alice", 1);
        caller.user.coins = 1000;
        return caller;
    }

    /** The call screen the app starts next. */
    private static ActivityController<AgoraChatCallActivity> callScreen() {
        // getNextStartedActivity removes each intent it returns, so other started screens are
        // dropped here and the matching one is kept in the array across polls.
        Intent[] next = new Intent[1];
        assertTrue(Device.await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && AgoraChatCallActivity.class.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            return next[0] != null;
        }));
        // setup() takes the call screen through create, start and resume, so its views exist when
        // the caller reads them.
        return Robolectric.buildActivity(AgoraChatCallActivity.class, next[0]).setup();
    }

    @Test
    public void callRingsOnTheOpenMainScreenWithTheCallersName() {
        Device callee = new Device("Bella", 2).signInApp();
        Robolectric.buildActivity(MainActivity.class).setup();

        // The server check sends the invitation over IM; type "2" is the same value both tests
        // use.
        caller().post("/social/im/avchat_check", "tuid", String.valueOf(callee.user.uid), "type", "2");
        ActivityController<AgoraChatCallActivity> callScreen = callScreen();
        // The call manager already holds the caller's nickname when the call screen is built.
        assertEquals("Alice", AgoraAVChatManager.getInstance().getNickname());
        AgoraChatCallActivity screen = callScreen.get();
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.agora_avchat_audio_wait_nickname)).getText().toString());
        screen.hangUpCall();
        // Hanging up and destroying the controller ends the call before the test returns.
        callScreen.pause().stop().destroy();
    }

    @Test
    public void callOverTheGameLobbyRingsOnTheLobbysCard() throws Exception {
        Device callee = new Device("Greta", 2).signInApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(MainActivity.class).setup();
        FullScreenGameListActivity lobby = Robolectric.buildActivity(FullScreenGameListActivity.class).setup().get();
        Device caller = caller();

        caller.post("/social/im/avchat_check", "tuid", String.valueOf(callee.user.uid), "type", "2");
        assertTrue(Device.await(() -> lobby.findViewById(R.id.game_incoming_call_layout) != null));
        assertEquals("Alice", ((TextView) lobby.findViewById(R.id.game_incoming_name)).getText().toString());
        lobby.findViewById(R.id.game_incoming_accept).performClick();
        ActivityController<AgoraChatCallActivity> callScreen = callScreen();
        // the caller's phone is in the call's channel: the answered call connects and is billed
        String rtId = AgoraAVChatManager.getInstance().getRtId();
        // A second engine joins the call's channel under the caller's uid, playing the caller's
        // phone so the callee's side can see the call as connected.
        RtcEngine.create(lobby, "", null).joinChannel(null, rtId, "", caller.user.uid);
        assertTrue(Device.await(() -> AgoraAVChatManager.getInstance().isConnected()));
        callScreen.get().hangUpCall();
        // Billing happens after hang-up, so the cost is polled rather than read once.
        assertTrue(Device.await(() -> CallApi.call(rtId).cost == CallApi.VIDEO_PRICE));
        callScreen.pause().stop().destroy();

        // The same lobby takes a second invitation, this time for the reject path.
        caller.post("/social/im/avchat_check", "tuid", String.valueOf(callee.user.uid), "type", "2");
        assertTrue(Device.await(() -> lobby.findViewById(R.id.game_incoming_call_layout) != null));
        lobby.findViewById(R.id.game_incoming_reject).performClick();
        // Checked without waiting: the reject click itself must have taken the card off.
        assertTrue(lobby.findViewById(R.id.game_incoming_call_layout) == null);
    }
}
