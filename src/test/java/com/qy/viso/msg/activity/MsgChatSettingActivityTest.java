/*
 * Checks the chat settings screen opened for a peer's account. Setup signs the user in over HTTP
 * and IM and sends one P2P text, so the chat has history. Once the peer's profile has loaded,
 * every settings row must have a non-empty title. Clicking follow must add the peer to the user's
 * follows in the store, and report and remark must start their activities. Clearing the history
 * through its confirm dialog must leave a message query returning an empty list.
 */
package com.qy.viso.msg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.me.activity.ReportActivity;
import com.qy.viso.me.activity.SetRemarkNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * Chat settings for a peer: the header shows the peer's nickname, every row has its title, the
 * follow switch follows the peer on the server, report and remark open their screens and clearing
 * the history empties the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgChatSettingActivityTest {

    @Test
    public void rowsAreTitledAndEachWorks() {
        BackendServer.start();
        Store.User me = BackendServer.store().create("settings.me@mail.example", "secret1");
        Store.User peer = BackendServer.store().create("settings.peer@mail.example", "secret1");
        peer.nickname = "Settings Peer";
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));
        String account = String.valueOf(peer.uid);
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(me.uid), "token"));
        // This message gives the clear step something to remove; without it the final empty check
        // would pass trivially.
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, "hi"), false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgChatSettingActivity.class)
                .putExtra("account", account);
        MsgChatSettingActivity screen = Robolectric.buildActivity(MsgChatSettingActivity.class, intent).setup().get();
        ViewGroup follow = screen.findViewById(R.id.chat_settings_follow);
        // Both the visible follow row and the nickname come from the profile load, so the test
        // waits for them together before touching any row.
        assertTrue(Await.until(() -> follow.getVisibility() == View.VISIBLE
                && "Settings Peer".equals(((TextView) screen.findViewById(R.id.chat_settings_userinfo_nickname)).getText().toString())));
        for (int id : new int[]{R.id.chat_settings_disturb, R.id.chat_settings_black_dynamic, R.id.chat_settings_realtime_trans,
                R.id.chat_settings_follow, R.id.chat_settings_black, R.id.chat_settings_report,
                R.id.chat_settings_clear_record, R.id.chat_settings_remarkname, R.id.chat_settings_up}) {
            ViewGroup row = screen.findViewById(id);
            // The first child of each row is taken as its title TextView; a row laid out
            // differently would throw on the cast.
            assertTrue(((TextView) row.getChildAt(0)).length() > 0);
        }

        // The third child of the follow row is the control that is clicked; the result is checked
        // in the backend's follows set, not on screen.
        follow.getChildAt(2).performClick();
        assertTrue(Await.until(() -> me.follows.contains(peer.uid)));
        screen.findViewById(R.id.chat_settings_report).performClick();
        // getNextStartedActivity removes the intent it returns, so the remark check below sees the
        // next intent rather than the report one again.
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the peer's account string under the key "touid".
        assertEquals(account, report.getStringExtra("touid"));
        screen.findViewById(R.id.chat_settings_remarkname).performClick();
        assertEquals(SetRemarkNameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.chat_settings_clear_record).performClick();
        // The history is cleared only once the option inside the confirm dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_chat_clear_record).performClick();
        // The callback stores only the size of the result list, so left holds one Integer once the
        // query answers.
        List<Object> left = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P, 0, 10)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable e) {
                        left.add(result.size());
                    }
                });
        assertTrue(Await.until(() -> !left.isEmpty()));
        // A boxed Integer 0 equals the expected int once it is autoboxed, so an empty history
        // passes.
        assertEquals(0, left.get(0));
    }
}
