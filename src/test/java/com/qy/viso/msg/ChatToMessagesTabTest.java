package com.qy.viso.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.msg.session.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One user opens a 1:1 chat and sends a text; the other user, signed in on start-up, finds the
 * conversation with its text and one unread message in the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatToMessagesTabTest {

    @Test
    public void sentTextShowsInPeersMessagesTab() {
        signInAtStartUp(7101);
        Intent chat = SessionHelper.getSessionIntent(RuntimeEnvironment.getApplication(), "7102", null, "Bo");
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(chat.getExtras());
        View chatView = show(fragment);
        ((EditText) chatView.findViewById(R.id.im_input)).setText("hello there");
        chatView.findViewById(R.id.im_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        signInAtStartUp(7102);
        View tab = show(ReMsgFragment.newInstance());
        RecyclerView list = tab.findViewById(R.id.re_msg_list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("7101", ((TextView) row.findViewById(R.id.re_msg_item_name)).getText().toString());
        assertEquals("hello there", ((TextView) row.findViewById(R.id.re_msg_item_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.re_msg_item_unread)).getText().toString());
    }

    /** A stored session at start-up logs the IM in as that user. */
    private static void signInAtStartUp(int uid) {
        UserLoginInfo.getInstance().saveLogin(uid, "token" + uid, 1);
        NIMInitManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }
}
