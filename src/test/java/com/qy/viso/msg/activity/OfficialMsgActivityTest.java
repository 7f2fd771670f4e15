/*
 * Checks that a system message created today is shown with a time of day. The friend signs in and
 * adds the user as a close friend over HTTP, and the test waits for result 1. It then signs in as
 * the user and opens the official messages screen. The time text of the top row is polled until it
 * reads as hours and minutes.
 */
package com.qy.viso.msg.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/** A system message left today (a new close friend) shows today's time, not a date of 1970. */
@RunWith(RobolectricTestRunner.class)
public class OfficialMsgActivityTest {

    @Test
    public void todaysMessageShowsTodaysTime() {
        BackendServer.start();
        Store.User friend = BackendServer.store().create("official.friend@mail.example", "secret1");
        Store.User me = BackendServer.store().create("official.me@mail.example", "secret1");
        // close_add is sent by the account that does the adding, so the friend is signed in first.
        UserLoginInfo.getInstance().setUid(friend.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(friend));
        HashMap<String, String> params = new HashMap<>();
        params.put("tuid", String.valueOf(me.uid));
        boolean[] done = {false};
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl("/social/friend/close_add"), new RequestParams(params),
                new BaseJsonHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        done[0] = response.getResult() == 1;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
        assertTrue(Await.until(() -> done[0]));

        // The account is switched before the screen is built, so the screen loads the messages
        // left for the user.
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));
        OfficialMsgActivity screen = Robolectric.buildActivity(OfficialMsgActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.official_msg_list_lv);
        // Each poll measures and lays out the list so that rows can attach. The pattern needs
        // exactly two digits, a colon and two digits: "14:05" matches, but a date such as one in
        // 1970 does not.
        assertTrue(Await.until(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(0);
            return row != null && ((TextView) row.findViewById(R.id.official_msg_item_time)).getText().toString()
                    .matches("\\d\\d:\\d\\d");
        }));
    }
}
