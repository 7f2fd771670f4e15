/*
 * `open` starts the backend, clears any call left in `AgoraAVChatManager` and creates a fresh
 * caller and callee. It signs in as one side and then either places an outgoing video call or
 * delivers an incoming invitation from the caller. It takes the activity that step started from
 * the application's shadow and builds `AgoraChatCallActivity` from that intent. The tests then
 * compare which controls `isShown`, and `@After` clears the manager again.
 */
package com.qy.viso.agora.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.agora.view.VideoReportDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.msg.session.SessionHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.CallApi;
import backend.Store;
import call.CallInvitationSender;
import io.agora.rtc.RtcEngine;
import testsupport.Await;

/**
 * The call screen shows only the controls of the call's state: cancel while ringing out, accept and
 * refuse while ringing in, the in-call row once the peer joins; a video call's report entry files a
 * report with the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    /**
     * `open` sets these; the tests use them for the callee's channel uid and for the report
     * lookup.
     */
    private Store.User caller;
    private Store.User callee;

    private AgoraChatCallActivity open(boolean outgoing) {
        BackendServer.start();
        // a call an earlier test left open would keep this one from starting
        AgoraAVChatManager.getInstance().resetCall();
        // `System.nanoTime()` makes each email unique, so repeated `open` calls never collide in
        // the shared store.
        caller = BackendServer.store().create("caller" + System.nanoTime() + "@mail.example", "secret1");
        callee = BackendServer.store().create("callee" + System.nanoTime() + "@mail.example", "secret1");
        // The caller gets 500 coins so the outgoing call's balance check passes.
        caller.coins = 500;
        Store.User me = outgoing ? caller : callee;
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        if (outgoing) {
            SessionHelper.startCall(screen, String.valueOf(callee.uid), null, "Callee", AgoraAVChatType.VIDEO);
            // The manager must report an active call before the started intent is taken; otherwise
            // the screen would open for a call that does not exist.
            assertTrue(Await.until(() -> AgoraAVChatManager.getInstance().isCallActive()));
        } else {
            CallInvitationSender.send(String.valueOf(caller.uid), 2, CallInvitationSender.MODE_INCOMING, null, null);
        }
        // If nothing was started, `next` is null and the following line fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AgoraChatCallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AgoraChatCallActivity.class, next).setup().get();
    }

    /**
     * `isShown` is true only when the view and every ancestor are `VISIBLE` and attached to a
     * window. An id missing from the layout fails here with a null dereference.
     */
    private static boolean shown(AgoraChatCallActivity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    @After
    public void endCall() {
        AgoraAVChatManager.getInstance().resetCall();
    }

    @Test
    public void outgoingVideoCallRingsWithCancelOnlyThenShowsTheInCallRowAndReports() {
        AgoraChatCallActivity screen = open(true);
        assertTrue(shown(screen, R.id.agora_avchat_bottom_cancel_btn));
        assertFalse(shown(screen, R.id.agora_avchat_bottom_receive_btn));
        assertFalse(shown(screen, R.id.agora_chat_video_hangup));
        assertFalse(shown(screen, R.id.agora_chat_audio_hangup));

        // the callee's app joins the call's channel
        RtcEngine calleeEngine = null;
        try {
            // A second `RtcEngine` plays the callee. Joining the channel named by the manager's
            // `rt_id` under the callee's uid is what moves the screen from ringing to in-call.
            calleeEngine = RtcEngine.create(screen, "", null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        calleeEngine.joinChannel(null, AgoraAVChatManager.getInstance().getRtId(), "", callee.uid);
        assertTrue(Await.until(() -> shown(screen, R.id.agora_chat_video_hangup)));
        assertFalse(shown(screen, R.id.agora_avchat_bottom_cancel_btn));
        assertFalse(shown(screen, R.id.agora_avchat_audio_wait_layout));
        assertFalse(shown(screen, R.id.agora_chat_audio_hangup));
        assertFalse(shown(screen, R.id.agora_chat_audio_mic));
        assertTrue(shown(screen, R.id.agora_avchat_calling_top_layout));

        screen.findViewById(R.id.agora_chat_video_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoReportDialog);
        RecyclerView reasons = dialog.findViewById(R.id.dialog_avchat_video_report_recyclerview);
        assertTrue(Await.until(() -> reasons.getChildCount() > 0));
        reasons.getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_avchat_video_report_ok_btn).performClick();
        assertTrue(Await.until(() -> CallApi.reported(caller.uid, callee.uid, 2)));
        assertTrue(Await.until(() -> !dialog.isShowing()));
        // The callee leaves the channel so the second engine does not stay joined.
        calleeEngine.leaveChannel();
    }

    @Test
    public void incomingVideoCallOffersAcceptAndRefuseOnly() {
        AgoraChatCallActivity screen = open(false);
        assertTrue(shown(screen, R.id.agora_avchat_bottom_receive_btn));
        assertTrue(shown(screen, R.id.agora_avchat_bottom_cancel_btn));
        // In the incoming state the cancel button is the refuse control, labelled with the
        // `hangup` string.
        assertEquals(screen.getString(R.string.hangup),
                ((TextView) screen.findViewById(R.id.agora_avchat_bottom_cancel_text)).getText().toString());
        assertTrue(shown(screen, R.id.agora_avchat_audio_wait_layout));
        assertFalse(shown(screen, R.id.agora_chat_video_hangup));
        assertFalse(shown(screen, R.id.agora_avchat_calling_top_layout));
    }
}
