/*
 * The IM service is shared, and whoever logged in last is the current account. The test registers
 * an observer as 2002, sends as 1001, then logs back in as 2002 to read recent contacts. The main
 * looper is idled after the send and after the query, so delivery and the callback run before the
 * assertions. `@Config` swaps in a plain `Application`.
 */
package com.netease.nimlib.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A message sent by one account reaches the other account's observer and unread count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImDeliveryTest {

    @Test
    public void messageReachesTheRecipientsObserver() {
        AuthService auth = NIMClient.getService(AuthService.class);
        List<IMMessage> received = new ArrayList<>();
        // The method reference adds every delivered batch to `received`.
        Observer<List<IMMessage>> observer = received::addAll;
        auth.login(new LoginInfo("2002", "token"));
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, true);

        auth.login(new LoginInfo("1001", "token"));
        // The second `sendMessage` argument is false, the send-once form rather than a resend.
        NIMClient.getService(MsgService.class)
                .sendMessage(MessageBuilder.createTextMessage("2002", SessionTypeEnum.P2P, "hello"), false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("1001", received.get(0).getFromAccount());
        // On the recipient's side a P2P session is identified by the sender's account, so both the
        // from-account and the session id are 1001.
        assertEquals("1001", received.get(0).getSessionId());
        assertEquals("hello", received.get(0).getContent());

        auth.login(new LoginInfo("2002", "token"));
        List<RecentContact> recents = new ArrayList<>();
        // The callback fills `recents` once the main looper is idled below; with a single message,
        // 1001 is the first contact with one unread.
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> result, Throwable e) {
                        recents.addAll(result);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1001", recents.get(0).getContactId());
        assertEquals(1, recents.get(0).getUnreadCount());
        // Passing false unregisters the same observer instance.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, false);
    }
}
