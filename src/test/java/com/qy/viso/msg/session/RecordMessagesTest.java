/*
 * Checks the chat records that the server leaves after a call and after gifts. Each test creates
 * accounts with user(), switches the signed-in account with signIn, and drives the server with
 * post, which returns the typed response. It then opens a chat with chat(), which logs IM in as
 * one side and puts a MessageFragment for the other side into a bare activity. Rows are read after
 * layout(), with lastMessageText or text.
 */
package com.qy.viso.msg.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.agora.helper.AgoraAVChatType;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.http.dynamic.DynamicDetailResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * The messages the server leaves in a chat: a cancelled call's record in both parties' chats (the
 * call screen named the callee by nickname), and a gift sent in chat and a gift on a post in the
 * receiver's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordMessagesTest {

    @Test
    public void cancelledCallLeavesItsRecordOnBothSides() {
        Store.User caller = user("record.caller", 500);
        Store.User callee = user("record.callee", 0);
        signIn(caller);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The call screen's intent shows up on the application's start queue. It is first peeked,
        // which does not remove it, and then taken.
        SessionHelper.startCall(screen, String.valueOf(callee.uid), null, null, AgoraAVChatType.VIDEO);
        assertTrue(Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AgoraChatCallActivity call = Robolectric.buildActivity(AgoraChatCallActivity.class, next).setup().get();
        TextView name = call.findViewById(R.id.agora_avchat_calling_top_nickname);
        // user() sets each nickname to the name it was given, so the call screen must show the
        // callee's name.
        assertTrue(Await.until(() -> "record.callee".equals(name.getText().toString())));
        // Hanging up before anyone answers is what leaves the cancelled record checked below.
        call.hangUpCall();

        String cancelled = screen.getString(R.string.cancelled);
        // The caller's side is read first and then the callee's. Each call to chat replaces the
        // fragment and logs IM in again as that side.
        RecyclerView callerChat = chat(screen, caller, callee);
        assertTrue(Await.until(() -> cancelled.equals(lastMessageText(callerChat, R.id.message_item_avchat_state))));
        RecyclerView calleeChat = chat(screen, callee, caller);
        assertTrue(Await.until(() -> cancelled.equals(lastMessageText(calleeChat, R.id.message_item_avchat_state))));
    }

    @Test
    public void giftsInChatAndOnAPostReachTheReceiversChat() {
        Store.User giver = user("record.giver", 1000);
        Store.User owner = user("record.owner", 0);
        signIn(owner);
        // The owner creates the post first, because the gift on a post needs its dynamic id.
        Dynamic post = post("/feed/dynamic/add", DynamicDetailResponse.class, "content", "sunset at the beach").getData();
        signIn(giver);
        // The chat gift and the post gift endpoints spell their parameters differently
        // (giftId/giftNum and giftid/giftnum).
        post("/social/gift/send", HttpBaseResponse.class, "touid", owner.uid, "giftId", 1, "giftNum", 2);
        post("/feed/social/sendgift", HttpBaseResponse.class, "dynamic_id", post.getDynamic_id(), "giftid", 3, "giftnum", 1);

        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = chat(screen, owner, giver);
        // Two rows are expected, in send order: the chat gift (count 2) first and the post gift
        // (count 1) second.
        assertTrue(Await.until(() -> layout(list).getChildCount() == 2));
        assertEquals("Rose ×2", text(list.getChildAt(0), R.id.im_message_item_gift_text));
        assertEquals("Kiss ×1", text(list.getChildAt(1), R.id.im_message_item_gift_text));
        assertEquals("sunset at the beach", text(list.getChildAt(1), R.id.message_item_dynamic_gift_top_content));
    }

    /**
     * Starts the backend and creates the account. The nickname equals the name, and the balance is
     * set from coins.
     */
    private static Store.User user(String name, int coins) {
        BackendServer.start();
        Store.User u = BackendServer.store().create(name + "@mail.example", "secret1");
        u.nickname = name;
        u.coins = coins;
        return u;
    }

    /**
     * Signs in on both channels: the HTTP login singleton and the IM service.
     */
    private static void signIn(Store.User u) {
        UserLoginInfo.getInstance().setUid(u.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(u));
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(u.uid), "token"));
    }

    /**
     * The handler is built with the given type, so the reply is parsed as that type. A result
     * other than 1, or a failure, leaves reply null, and the assertion then fails with the path as
     * its message.
     */
    private static <T extends HttpBaseResponse> T post(String path, Class<T> type, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], String.valueOf(params[i + 1]));
        }
        Object[] reply = {null};
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(map), new BaseJsonHandler(type) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                reply[0] = response.getResult() == 1 ? response : null;
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        assertTrue(path, Await.until(() -> reply[0] != null));
        return type.cast(reply[0]);
    }

    /** The chat of me with peer, as my chat screen shows it. */
    private static RecyclerView chat(FragmentActivity screen, Store.User me, Store.User peer) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(me.uid), "token"));
        MessageFragment chat = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("account", String.valueOf(peer.uid));
        chat.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        screen.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, chat).commitNow();
        return chat.getView().findViewById(R.id.im_message_list);
    }

    private static String lastMessageText(RecyclerView list, int id) {
        layout(list);
        // An empty list gives null, which keeps the caller's Await polling.
        return list.getChildCount() == 0 ? null : text(list.getChildAt(list.getChildCount() - 1), id);
    }

    /**
     * Returns the same list so that callers can chain getChildCount right after the layout.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
