/*
 * Exercises the messages tab and the chat screen with two users, Ana and Bo, created in the
 * backend store. textFromTo signs Ana in and sends a text to Bo through the IM message service. It
 * then signs Bo in by re-running the IM init with Bo's saved session, so the tab opened next shows
 * Ana's conversation from Bo's side. Lists go through layout() before rows are read, because a
 * fragment attached with commitNow is not laid out on its own. clear() opens the clear dialog,
 * taps one of its buttons and checks that the dialog closed.
 */
package com.qy.viso.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.viso.base.activity.SecretFriendActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.dynamic.activity.DynamicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.textfilter.WordFilter;
import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * The messages tab of a user whom another user wrote to: the top row's fixed entries open their
 * screens; the conversation shows the sender's nickname, the text and one unread message, and
 * opens the chat; "clear" marks it read, then takes it off the list. A non-friend's filtered word
 * shows masked in the row and in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatToMessagesTabTest {

    @Test
    public void peersConversationShowsUnderTheTopRow() {
        // A bare FragmentActivity hosts the tab, so only the fragment under test runs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Store.User[] pair = textFromTo(activity, "tab", "hello there");
        ReMsgFragment tab = openTab(activity);
        RecyclerView top = tab.getView().findViewById(R.id.re_msg_top_list);
        RecyclerView list = tab.getView().findViewById(R.id.re_msg_list);
        // text() returns null for a missing row, so this poll keeps going until the list has a row
        // instead of throwing.
        assertTrue(Await.until(() -> "Ana tab".equals(text(layout(list).getChildAt(0), R.id.re_msg_item_name))));

        View row = list.getChildAt(0);
        assertEquals("hello there", text(row, R.id.re_msg_item_content));
        assertEquals("1", text(row, R.id.re_msg_item_unread));
        row.performClick();
        // The account extra is the peer's uid as a string, Ana's here, since Bo is the one signed
        // in.
        assertEquals(String.valueOf(pair[0].uid), shadowOf(activity).getNextStartedActivity().getStringExtra("account"));
        // Each getNextStartedActivity call takes one started intent off the queue, so each check
        // sees only the intent from the tap just before it.
        layout(top).getChildAt(0).performClick();
        assertEquals(DynamicListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        top.getChildAt(1).performClick();
        assertEquals(SecretFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing unread keeps the single conversation but hides its badge; clearing the list
        // afterwards empties the adapter and shows the empty view.
        clear(tab, R.id.dialog_clear_unread_btn);
        assertTrue(Await.until(() -> layout(list).getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.re_msg_item_unread).getVisibility() == View.GONE));
        clear(tab, R.id.dialog_clear_list_btn);
        assertTrue(Await.until(() -> list.getAdapter().getItemCount() == 0));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.re_msg_empty).getVisibility());
    }

    @Test
    public void nonFriendsFilteredWordShowsMasked() {
        // The word list is set before anything is sent or shown, so "oh darn it" shows as "oh ****
        // it", one asterisk per letter.
        WordFilter.getInstance().setWords(new String[]{"darn"});
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Store.User[] pair = textFromTo(activity, "mask", "oh darn it");
        ReMsgFragment tab = openTab(activity);
        RecyclerView list = tab.getView().findViewById(R.id.re_msg_list);
        assertTrue(Await.until(() -> "oh **** it".equals(text(layout(list).getChildAt(0), R.id.re_msg_item_content))));

        // The chat opens as a fragment with the peer's account argument and replaces the tab in
        // the same container.
        MessageFragment chat = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("account", String.valueOf(pair[0].uid));
        chat.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, chat).commitNow();
        RecyclerView messages = chat.getView().findViewById(R.id.im_message_list);
        assertTrue(Await.until(() -> "oh **** it".equals(text(layout(messages).getChildAt(0), R.id.im_message_item_text_body))));
    }

    /** Ana (signed in at start-up) sends text to Bo; then Bo is the one signed in. */
    private static Store.User[] textFromTo(FragmentActivity activity, String tag, String text) {
        // Started on each call; the tag keeps emails and nicknames apart between tests that share
        // one store.
        BackendServer.start();
        Store.User ana = BackendServer.store().create("ana." + tag + "@mail.example", "secret1");
        Store.User bo = BackendServer.store().create("bo." + tag + "@mail.example", "secret1");
        ana.nickname = "Ana " + tag;
        bo.nickname = "Bo " + tag;
        signInAtStartUp(activity, ana);
        // Sent while Ana is the IM user, addressed to Bo's uid as a P2P session.
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(String.valueOf(bo.uid), SessionTypeEnum.P2P, text), false);
        // Running the main looper's posted work lets the send go through before the login switches
        // to Bo.
        shadowOf(Looper.getMainLooper()).idle();
        signInAtStartUp(activity, bo);
        return new Store.User[]{ana, bo};
    }

    /** A stored session at start-up logs the IM in as that user. */
    private static void signInAtStartUp(FragmentActivity activity, Store.User user) {
        // saveLogin writes the session that the IM init reads, so it must come before init.
        UserLoginInfo.getInstance().saveLogin(user.uid, BackendServer.store().openSession(user), 1);
        NIMInitManager.getInstance().init(activity.getApplication());
    }

    private static ReMsgFragment openTab(FragmentActivity activity) {
        ReMsgFragment tab = ReMsgFragment.newInstance();
        // commitNow creates the view before returning, and the callers read it at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static void clear(ReMsgFragment tab, int button) {
        tab.getView().findViewById(R.id.re_msg_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // A button that leaves the dialog showing fails here, before any list check.
        assertTrue(!dialog.isShowing());
    }

    private static RecyclerView layout(RecyclerView list) {
        // Plain 1080 and 1920 used as measure specs carry mode bits of zero, that is UNSPECIFIED,
        // with those sizes.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        // Returns null for a missing row, so polls can call it before the list has children.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
