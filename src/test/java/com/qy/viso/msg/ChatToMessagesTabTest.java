package com.qy.viso.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.msg.session.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One user sends a text in a 1:1 chat; the other user, signed in to the IM at start-up, finds the
 * conversation with its text and one unread message in the messages tab, and its row opens the
 * chat with the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatToMessagesTabTest {

    @Test
    public void sentTextShowsInPeersMessagesTab() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signInAtStartUp(activity, 7101);
        // What the chat screen opened by SessionHelper sends for its peer.
        String peer = SessionHelper.getSessionIntent(activity, "7102", null, "Bo").getStringExtra("account");
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(peer, SessionTypeEnum.P2P, "hello there"), false);
        shadowOf(Looper.getMainLooper()).idle();

        signInAtStartUp(activity, 7102);
        ReMsgFragment tab = ReMsgFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab.getView().findViewById(R.id.re_msg_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("7101", ((TextView) row.findViewById(R.id.re_msg_item_name)).getText().toString());
        assertEquals("hello there", ((TextView) row.findViewById(R.id.re_msg_item_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.re_msg_item_unread)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("7101", chat.getStringExtra("account"));
    }

    /** A stored session at start-up logs the IM in as that user. */
    private static void signInAtStartUp(FragmentActivity activity, int uid) {
        UserLoginInfo.getInstance().saveLogin(uid, "token" + uid, 1);
        NIMInitManager.getInstance().init(activity.getApplication());
    }
}
