/*
 * Creates a viewer and a host directly in the backend store, signs the viewer in, and opens the
 * host's profile by uid. After waiting for the nickname and the follow button to load, it taps
 * Follow. It then checks three effects in turn: the button's text, the backend's follow record,
 * and the fan count in the counts line.
 */
package com.qy.viso.me.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chat.moko.R;
import com.qy.viso.common.bean.UserLoginInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MeApi;
import backend.Store;

/** A signed-in user opens another user's profile from the backend stand-in and follows them. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    private static void waitFor(BooleanSupplier done) {
        // Turns a time-out into a failed assertion instead of a false return.
        assertTrue("timed out", Await.until(done));
    }

    @Test
    public void opensAnotherUsersProfileAndFollowsThem() {
        Store store = BackendServer.store();
        Store.User me = store.create("viewer@mail.example", "secret1");
        Store.User other = store.create("host@mail.example", "secret2");
        other.nickname = "Lina";
        other.sex = 2;
        other.birthday = "2000-01-01";
        UserLoginInfo.getInstance().setUid(me.uid);
        UserLoginInfo.getInstance().setToken(store.openSession(me));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("touid", other.uid);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        TextView nickname = activity.findViewById(R.id.user_info_nickname);
        TextView follow = activity.findViewById(R.id.user_info_follow);
        // Visibility is part of the wait because the follow button only shows once the profile has
        // loaded.
        waitFor(() -> "Lina".equals(nickname.getText().toString()) && follow.getVisibility() == View.VISIBLE);
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();
        waitFor(() -> "Following".equals(follow.getText().toString()));
        assertTrue(MeApi.follows(me.uid, other.uid));
        TextView counts = activity.findViewById(R.id.user_info_counts);
        // contains rather than equals, because the fan count shares the line with other counts;
        // one follow makes it "1 fans".
        waitFor(() -> counts.getText().toString().contains("1 fans"));
    }
}
