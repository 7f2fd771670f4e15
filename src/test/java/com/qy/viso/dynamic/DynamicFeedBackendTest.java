/*
 * Exercises the post requests end to end through the request helpers imported from
 * PostScreensTest, plus one post list screen. signIn switches the UserLoginInfo singleton to a new
 * store user, so each step's requests act as whoever signed in last. Follows are added straight
 * into the store record rather than through a request. findPost checks that a list reply succeeded
 * and picks one post by id, which is how the tests tell whether a post reached a list. The list
 * screen test waits on its adapter by advancing the main looper, then pulls its refresh layout
 * with synthetic touch events.
 */
package com.qy.viso.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.qy.viso.dynamic.PostScreensTest.reply;
import static com.qy.viso.dynamic.PostScreensTest.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.http.dynamic.DynamicDetailResponse;
import com.qy.viso.common.bean.http.dynamic.DynamicListResponse;
import com.qy.viso.common.net.HttpBaseResponse;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.moko.R;
import com.qy.viso.dynamic.activity.DynamicListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import backend.Store;
import testsupport.Await;

/**
 * The posts job against the backend stand-in, with the requests the post screens send (publish,
 * post list, feed, like), and the followed users' post list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedBackendTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /**
     * Asserts that the list reply succeeded before searching, so a failed request fails here
     * rather than reading as an absent post. Returns null when no post has the id; id must not be
     * null.
     */
    static Dynamic findPost(DynamicListResponse list, String id) {
        assertEquals(list.getMsg(), 1, list.getResult());
        List<Dynamic> posts = list.getData().getList();
        for (Dynamic d : posts) {
            if (id.equals(d.getDynamic_id())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void publishedPostReachesFollowersListAndFeedAndCountsLikes() {
        Store.User poster = signIn("posts.poster@mail.example", "Poster", 2);
        DynamicDetailResponse added = reply("/feed/dynamic/add", DynamicDetailResponse.class,
                "type", "pic", "content", "Sunny day", "imgs", "https://h5.streamapp.example/imgs/a.jpg", "visible", "2");
        assertEquals(added.getMsg(), 1, added.getResult());
        String id = added.getData().getDynamic_id();
        assertEquals(1, added.getData().getItemType());

        Store.User fan = signIn("posts.fan@mail.example", "Fan", 2);
        // The fan follows the poster by editing the store directly; the flist request that follows
        // runs as the fan, the last user signed in.
        fan.follows.add(poster.uid);
        Dynamic inCircle = findPost(reply("/feed/dynamic/flist", DynamicListResponse.class, "page", "1", "type", "0"), id);
        assertNotNull(inCircle);
        assertEquals("Sunny day", inCircle.getContent());
        assertEquals("Poster", inCircle.getUname());
        assertEquals(0, inCircle.getZanflg());

        // After one /feed/social/zan, the recommend list shows the post with zanflg and zannum
        // both 1 for this user.
        assertEquals(1, reply("/feed/social/zan", HttpBaseResponse.class, "dynamic_id", id).getResult());
        Dynamic liked = findPost(reply("/feed/dynamic/recommend", DynamicListResponse.class, "page", "1"), id);
        assertEquals(1, liked.getZanflg());
        assertEquals(1, liked.getZannum());
        // A second like of the same post is refused.
        assertTrue(reply("/feed/social/zan", HttpBaseResponse.class, "dynamic_id", id).getResult() != 1);
    }

    @Test
    public void postListScreenShowsAFollowedUsersPost() {
        Store.User poster = signIn("posts.screen@mail.example", "Screen", 2);
        String id = reply("/feed/dynamic/add", DynamicDetailResponse.class,
                "type", "pic", "content", "On screen", "imgs", "https://h5.streamapp.example/imgs/c.jpg", "visible", "2")
                .getData().getDynamic_id();
        signIn("posts.reader@mail.example", "Reader", 2).follows.add(poster.uid);

        // setup runs the activity through create, start and resume, so the screen sends its own
        // list request.
        DynamicListActivity screen = Robolectric.buildActivity(DynamicListActivity.class).setup().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.list_view)).getAdapter();
        long end = System.currentTimeMillis() + 15000;
        // Each round advances the main looper's clock by 100 ms, for up to 15 s of wall time; if
        // the list is still empty after that, get(0) below throws.
        while (adapter.getData().isEmpty() && System.currentTimeMillis() < end) {
            // the screen's pull-to-refresh starts after a short delay: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        Dynamic shown = (Dynamic) adapter.getData().get(0);
        assertEquals(id, shown.getDynamic_id());
        assertEquals("On screen", shown.getContent());

        // the list fills its pull-to-refresh layout; pulling it down shows a newer post (the reader's own)
        View refresh = screen.findViewById(R.id.smart_refresh_layout);
        // The drag below only reaches the refresh layout if the list fills it, hence this height
        // check.
        assertEquals(refresh.getHeight(), screen.findViewById(R.id.list_view).getHeight());
        // Runs as the reader, the last user signed in, so the new post is the reader's own and is
        // newer than the followed user's.
        String later = reply("/feed/dynamic/add", DynamicDetailResponse.class,
                "type", "pic", "content", "Later", "imgs", "https://h5.streamapp.example/imgs/d.jpg", "visible", "2")
                .getData().getDynamic_id();
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: down at 10, moves to 200 and 600, and up at
        // 600, all at x 100 with the same timestamp, which makes a 590 pixel pull downward.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] e : drag) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // The refresh has worked once the newest post, the one added just above, heads the
        // adapter.
        assertTrue(Await.until(() -> later.equals(((Dynamic) adapter.getData().get(0)).getDynamic_id())));
    }

    @Test
    public void myselfOnlyPostStaysOutOfOthersLists() {
        signIn("posts.private@mail.example", "Private", 2);
        String id = reply("/feed/dynamic/add", DynamicDetailResponse.class,
                "type", "pic", "content", "Note to self", "imgs", "https://h5.streamapp.example/imgs/b.jpg", "visible", "1")
                .getData().getDynamic_id();
        // The poster still finds the post added with visible "1" in their own flist.
        assertNotNull(findPost(reply("/feed/dynamic/flist", DynamicListResponse.class, "page", "1", "type", "0"), id));

        signIn("posts.other@mail.example", "Other", 2);
        // Signed in as another user, the post is absent from recommend and its detail request does
        // not succeed.
        assertEquals(null, findPost(reply("/feed/dynamic/recommend", DynamicListResponse.class, "page", "1"), id));
        assertTrue(reply("/feed/dynamic/detail", DynamicDetailResponse.class, "dynamic_id", id).getResult() != 1);
    }
}
