/*
 * Drives the contacts screen against an in-process backend and checks the order of its
 * close-friends list under both sorts. Three accounts are created and the signed-in one marks two
 * of them as close friends, with a gift to the first one in between. The earlier friend is
 * therefore the older friendship but holds the higher level. The screen is then built, and the
 * nickname of the list's top row is polled, first with the default sort and then after the time
 * sort is chosen. The helpers share no state: post blocks until the server answers, closeFragment
 * finds the list's page, and firstName reads the top row.
 */
package com.qy.viso.msg.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.msg.fragment.CloseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * Close friends in the contacts screen: the one a dear gift made more intimate comes first; the
 * sort control switches to the most recent friendship first.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    @Test
    public void closeFriendsSortByLevelThenByTime() {
        BackendServer.start();
        Store.User me = BackendServer.store().create("sort.me@mail.example", "secret1");
        Store.User earlier = BackendServer.store().create("sort.earlier@mail.example", "secret1");
        Store.User later = BackendServer.store().create("sort.later@mail.example", "secret1");
        earlier.nickname = "Earlier";
        later.nickname = "Later";
        me.coins = 1000;
        // The uid and session token are put into the login singleton before the first post so that
        // every request below runs as this account.
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));
        // The order of these three posts makes the later friend the newer friendship and leaves
        // the gift only on the earlier one.
        post("/social/friend/close_add", "tuid", earlier.uid);
        post("/social/gift/send", "touid", earlier.uid, "giftId", 4);
        post("/social/friend/close_add", "tuid", later.uid);

        ContactListActivity screen = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        // The list is looked up in the close-friends fragment's own view, not in the activity
        // layout.
        RecyclerView list = closeFragment(screen).getView().findViewById(R.id.recycler_view);
        assertTrue(Await.until(() -> "Earlier".equals(firstName(list))));

        // The sort control opens a dialog, and the time option is clicked inside the most recent
        // dialog.
        screen.findViewById(R.id.contact_list_sort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close_friend_sort_time).performClick();
        assertTrue(Await.until(() -> "Later".equals(firstName(list))));
    }

    /**
     * The params alternate key and value, so ("tuid", 7) becomes {tuid: "7"}. An odd count throws
     * at params[i + 1], and a key that is not a String throws on the cast.
     */
    private static void post(String path, Object... params) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], String.valueOf(params[i + 1]));
        }
        // A one-element array lets the anonymous handler write the flag. Only a result of 1 sets
        // it, so a failure or any other result leaves it false, and the assertion fails with the
        // path as its message.
        boolean[] done = {false};
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(map), new BaseJsonHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                done[0] = response.getResult() == 1;
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        assertTrue(path, Await.until(() -> done[0]));
    }

    private static CloseFragment closeFragment(ContactListActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CloseFragment) {
                return (CloseFragment) f;
            }
        }
        // Reached when no fragment of the activity is a CloseFragment.
        throw new AssertionError("no close friends page");
    }

    private static String firstName(RecyclerView list) {
        // Rows are attached only after a measure and layout pass. The raw ints act as measure
        // specs whose mode bits are zero.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        // While no row is attached this returns null, so Await keeps polling instead of failing.
        return row == null ? null : ((TextView) row.findViewById(R.id.close_friend_list_item_nickname)).getText().toString();
    }
}
