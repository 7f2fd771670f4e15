/*
 * Plays a whole match between two simulated devices: the man opens the match from the start dialog
 * on the main screen and waits on MissionApplyActivity until the woman's standby request lets the
 * server pair them. The call screen then opens, is answered, and both sides join its channel until
 * the call state reaches video. After hang-up the match history screen must list the woman's
 * nickname. Every step that depends on the server is polled through Device.await rather than
 * assumed done when the call returns.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.mission.activity.MissionApplyActivity;
import com.qy.viso.mission.activity.MissionLogsActivity;

import org.junit.Test;

import backend.MainApi;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import testsupport.Device;

/**
 * A man's match request waits with the server's prompt until a woman goes on standby; the server
 * pairs them, the waiting screen shows the match and the call opens, joined once both are in; the
 * match history lists her.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * Polls the screen's started intents until one targets the given activity class; any other
     * intent is dropped, since getNextStartedActivity removes each one it returns. The one-element
     * array lets the lambda keep the match, and the test fails if none arrives within
     * Device.await's time.
     */
    private static Intent awaitStart(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        assertTrue("no " + screen.getSimpleName(), Device.await(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void manWaitsIsPairedWithAWaitingWomanAndTheirCallOpens() throws Exception {
        Device woman = new Device("Wendy", 2);
        Device man = new Device("Mark", 1).signInApp();
        // Starts with 100 coins; the check after pairing expects 80, so the match costs 20.
        man.user.coins = 100;
        // an account rewarded before, so the start's registration reward adds no coins
        MainApi.state(man.user).regRewarded = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both permissions are granted before any screen is built, so every permission check the
        // screens make sees them as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MissionStartDialog dialog = new MissionStartDialog(main);
        dialog.show();
        // The match option is clicked only after the dialog's talnevia field is filled, which
        // happens after show returns.
        assertTrue(Device.await(() -> dialog.talnevia != null));
        dialog.findViewById(R.id.rela_match).performClick();

        // The waiting screen is built from the intent the main screen started, so it gets whatever
        // the dialog put into it.
        MissionApplyActivity waiting = Robolectric.buildActivity(MissionApplyActivity.class, awaitStart(main, MissionApplyActivity.class)).setup().get();
        TextView prompt = waiting.findViewById(R.id.tv_PromptText);
        // The prompt text arrives with the server's reply, so it is polled until it starts with
        // the expected words.
        assertTrue(Device.await(() -> prompt.getText().toString().startsWith("Looking for a girl")));

        // The woman going on standby is what lets the server pair the two; until then the man only
        // waits.
        woman.post("/social/GirlMission/ask");
        Intent call = awaitStart(waiting, AgoraChatCallActivity.class);
        // By the time the call screen starts, the waiting screen has shown its success view and is
        // finishing, and 20 of the 100 coins have been charged.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.mission_success_view).getVisibility());
        assertTrue(waiting.isFinishing());
        assertEquals(80, man.user.coins);

        AgoraAVChatManager manager = AgoraAVChatManager.getInstance();
        ActivityController<AgoraChatCallActivity> callScreen = Robolectric.buildActivity(AgoraChatCallActivity.class, call).setup();
        AgoraChatCallActivity screen = callScreen.get();
        screen.findViewById(R.id.agora_avchat_bottom_receive_btn).performClick();
        // Her phone answers the same call and joins its channel.
        woman.post("/social/im/avchat_receive", "rt_id", manager.getRtId(), "tuid", String.valueOf(man.user.uid));
        // A second RTC engine joins the call's channel under the woman's uid; the manager's state
        // reaches VIDEO only once both sides are in.
        RtcEngine.create(RuntimeEnvironment.getApplication(), "app", new IRtcEngineEventHandler() {
        }).joinChannel(null, manager.getRtId(), "", woman.user.uid);
        assertTrue(Device.await(() -> manager.getCallState() == AgoraAVChatState.VIDEO));
        // Hanging up and taking the call screen through pause, stop and destroy ends the call
        // before the history is read.
        screen.hangUpCall();
        callScreen.pause().stop().destroy();

        MissionLogsActivity history = Robolectric.buildActivity(MissionLogsActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.mission_logs_listview);
        assertTrue(Device.await(() -> list.getVisibility() == View.VISIBLE));
        // The list is never laid out inside a window here, so it is measured and laid out by hand
        // at 1080x1920 so that its first row exists as a child view.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Wendy", ((TextView) list.getChildAt(0).findViewById(R.id.mission_logs_item_nickname)).getText().toString());
    }
}
