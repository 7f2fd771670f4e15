/*
 * Each test attaches `MessageFragment` to a plain `FragmentActivity` with an "account" argument
 * naming the peer, then checks what the fragment shows. The first test sends a message while
 * logged into the IM as one account, then logs in as the recipient before opening the chat. The
 * second runs against the in-process backend, signing a fresh user into both the app and the IM.
 */
package com.netease.nim.uikit.business.session.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.dynamic.Dynamic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * A like of a post reaches its owner as a chat message; the owner's chat shows it with the
 * "liked" tip above the post's text. The chat's games row loads the server's games.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void likedPostShowsInTheOwnersChat() {
        AuthService auth = NIMClient.getService(AuthService.class);
        Dynamic post = new Dynamic();
        post.setType("video");
        post.setContent("sunset at the beach");
        // `setIszan(true)` marks the post as liked; the type and content travel inside the custom
        // message built below.
        post.setIszan(true);
        // The IM login decides the sender: as 8101 the message goes out to 8102. Idling the main
        // looper delivers it before the login switches to the recipient.
        auth.login(new LoginInfo("8101", "token"));
        NIMClient.getService(MsgService.class).sendMessage(MessageContentHelper.createCustomDynamicCommentMessage(
                "8102", SessionTypeEnum.P2P, "Liked your moment", post), false);
        shadowOf(Looper.getMainLooper()).idle();

        auth.login(new LoginInfo("8102", "token"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment chat = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("account", "8101");
        chat.setArguments(args);
        // `commitNow` attaches the fragment synchronously, so its view exists for the lookups that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.getView().findViewById(R.id.im_message_list);
        // The raw ints act as `MeasureSpec`s with mode bits of zero, that is UNSPECIFIED. The
        // explicit layout pass is what gives the `RecyclerView` its rows; without it
        // `getChildAt(0)` would be null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        View row = list.getChildAt(0);
        // The expected tip comes from the `liked_your_moment` string resource, not from the text
        // passed to the message builder.
        assertEquals(activity.getString(R.string.liked_your_moment),
                ((TextView) row.findViewById(R.id.msg_item_dynamic_tips)).getText().toString());
        assertEquals("sunset at the beach",
                ((TextView) row.findViewById(R.id.message_item_dynamic_gift_top_content)).getText().toString());
    }

    @Test
    public void theGamesRowLoadsTheGamesWhenItHasNone() {
        BackendServer.start();
        Store.User me = BackendServer.store().create("games-row@mail.example", "secret1");
        // The uid and a session opened in the store are saved as the app login, so the games
        // request is made as this user. The IM login uses the same uid.
        UserLoginInfo.getInstance().saveLogin(me.uid, BackendServer.store().openSession(me), 1);
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(me.uid), "token"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment chat = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("account", "8103");
        chat.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();

        // `showGames` is called directly. The panel fills only after the server reply, so the test
        // waits until it has any child.
        chat.showGames();
        LinearLayout games = chat.getView().findViewById(R.id.im_game_panel);
        assertTrue(Await.until(() -> games.getChildCount() > 0));
    }
}
