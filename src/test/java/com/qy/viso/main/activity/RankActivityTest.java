/*
 * Seeds three users with coin totals in the shared backend store and signs in as the one whose sex
 * is 0. It then opens the rankings screen and polls the main looper until the list has rows.
 * Finally it reads each laid-out row's name and checks that the 2,000,000-coin user comes before
 * the 1,000,000-coin one, and that the signed-in user is left out even though it holds the most
 * coins.
 */
package com.qy.viso.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** The rankings screen lists, from the backend stand-in, the users with a profile by coins, most first. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /**
     * Creates a user with a fixed password and sets the fields the ranking reads; the edits after
     * create() are what the screen later sees, so the returned object is the store's own record.
     */
    private static Store.User user(String email, int sex, String nickname, int coins) {
        Store.User u = BackendServer.store().create(email, "secret1");
        u.sex = sex;
        u.nickname = nickname;
        u.coins = coins;
        return u;
    }

    @Test
    public void usersAreRankedByCoinsMostFirst() throws InterruptedException {
        // more coins than any other test's users, so both stay on the first screen of the list
        user("rank.poor@mail.example", 1, "PoorRanked", 1000000);
        user("rank.rich@mail.example", 2, "RichRanked", 2000000);
        // This user has the largest total but sex 0, so the last assertion checks that it is left
        // out rather than ranked first.
        Store.User me = user("rank.me@mail.example", 0, "NoProfile", 3000000);
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(me));

        RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rank_list);
        // Polls for up to 15 seconds; each pass runs work posted to the main looper, such as the
        // list update after the reply, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has laid out are children, so names holds just the first
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.rank_item_name)).getText().toString());
        }
        assertTrue(names.toString(), names.indexOf("RichRanked") >= 0);
        // If PoorRanked is not on screen its index is -1 and this fails, so both users must be
        // visible.
        assertTrue(names.toString(), names.indexOf("RichRanked") < names.indexOf("PoorRanked"));
        assertFalse(names.contains("NoProfile"));
    }
}
