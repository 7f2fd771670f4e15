/*
 * Opens the stranger card chat for a peer, sends a typed text through it, and checks what the peer
 * receives over IM. The peer logs in first and a receive observer that collects into a list is
 * registered. The IM login then switches to the sender, whose uid and token also go into the login
 * singleton before the card is built. After the chat info has loaded and the text is sent, the
 * test waits for the list to fill, unregisters the observer, and asserts the count, content,
 * sender and that the card is finishing.
 */
package com.qy.viso.msg.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.moko.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Stranger card chat: the card loads the chat info, then a text typed in its input bar passes the
 * server's message check, reaches the peer over IM and closes the card.
 */
@RunWith(RobolectricTestRunner.class)
public class IMStrangerCardMsgActivityTest {

    /**
     * The boolean from Await.until is dropped, so a timeout here does not fail on its own; the
     * assertions after the wait catch it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        Await.until(condition);
    }

    @Test
    public void textFromTheCardReachesThePeer() throws InterruptedException {
        BackendServer.start();
        Store.User me = BackendServer.store().create("card.sender@mail.example", "secret1");
        Store.User peer = BackendServer.store().create("card.peer@mail.example", "secret1");
        me.coins = 500;
        AuthService auth = NIMClient.getService(AuthService.class);
        List<IMMessage> received = new ArrayList<>();
        Observer<List<IMMessage>> observer = received::addAll;
        // The observer is registered while the peer is logged in, and only then does the login
        // switch to the sender.
        auth.login(new LoginInfo(String.valueOf(peer.uid), "token"));
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, true);
        auth.login(new LoginInfo(String.valueOf(me.uid), "token"));
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));

        // The card takes the peer's uid as the receiverId extra and the shown name as nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMStrangerCardMsgActivity.class)
                .putExtra("receiverId", String.valueOf(peer.uid)).putExtra("nickname", "Peer");
        IMStrangerCardMsgActivity card = Robolectric.buildActivity(IMStrangerCardMsgActivity.class, intent).setup().get();
        TextView sweetLevel = card.findViewById(R.id.im_input_sweet_level);
        // A non-empty sweet level text marks that the chat info has loaded, and the test types
        // only after that.
        await(() -> sweetLevel.length() > 0);

        ((EditText) card.findViewById(R.id.editTextMessage)).setText("hello there");
        card.findViewById(R.id.im_input_send).performClick();
        await(() -> !received.isEmpty());
        // Passing false unregisters the observer so that it does not outlive this test.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, false);

        // Exactly one message is expected, so a duplicate delivery fails here.
        assertEquals(1, received.size());
        assertEquals("hello there", received.get(0).getContent());
        assertEquals(String.valueOf(me.uid), received.get(0).getFromAccount());
        assertTrue(card.isFinishing());
    }
}
