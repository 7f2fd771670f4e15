/*
 * Drives the post screens through user actions with Robolectric; each test seeds the shared
 * backend through requests sent as the signed-in user. signIn creates a store user and writes its
 * uid, session token and sex into the UserLoginInfo singleton, which later requests and screens
 * read, so the order of signIn calls decides who acts. reply posts a path with AppUtils.baseParams
 * plus the given pairs and waits for the handler; call additionally requires result 1. next waits
 * for one activity to start another and builds the new one from the started intent. Other tests in
 * the package import signIn and reply from here.
 */
package com.qy.viso.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.dynamic.Dynamic;
import com.qy.viso.common.bean.dynamic.DynamicComment;
import com.qy.viso.common.bean.dynamic.DynamicLoveMsg;
import com.qy.viso.common.bean.http.dynamic.DynamicDetailResponse;
import com.qy.viso.common.bean.http.dynamic.DynamicListResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.BaseJsonHandler;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.dynamic.activity.DynamicDetailActivity;
import com.qy.viso.dynamic.activity.DynamicListActivity;
import com.qy.viso.dynamic.activity.DynamicMsgActivity;
import com.qy.viso.dynamic.activity.DynamicPublicActivity;
import com.qy.viso.dynamic.activity.PictureSelectActivity;
import com.qy.viso.dynamic.activity.VideoRecordActivity;
import com.qy.viso.dynamic.activity.VideoTrimActivity;
import com.qy.viso.dynamic.activity.VideoTrimActivityTest;
import com.qy.viso.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.util.AppUtils;
import app.util.StoragePaths;
import backend.BackendServer;
import backend.MainApi;
import backend.Store;
import testsupport.Await;
import testsupport.Device;

/**
 * The post screens as a user reaches them: the feed tab, a post's detail with its comments and gift,
 * and a video recorded, trimmed and published.
 */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /**
     * Every account is created with password "secret1"; nickname and sex are set on the store
     * record, so later replies and rows show them.
     */
    public static Store.User signIn(String email, String nickname, int sex) {
        Store.User u = BackendServer.store().create(email, "secret1");
        u.sex = sex;
        u.nickname = nickname;
        UserLoginInfo.getInstance().setUid(u.uid);
        // The session opened in the store becomes the client's token, so requests made afterwards
        // are accepted as this user.
        UserLoginInfo.getInstance().setToken(BackendServer.store().openSession(u));
        UserLoginInfo.getInstance().setSex(sex);
        return u;
    }

    /** Posts path with the signed-in user's parameters, as the screens send it; returns the reply, which must be a success. */
    public static <T extends HttpBaseResponse> T call(String path, Class<T> type, String... kv) {
        T reply = reply(path, type, kv);
        // The failure message carries the path and the server's message, so it names the refused
        // request.
        assertEquals(path + ": " + reply.getMsg(), 1, reply.getResult());
        return reply;
    }

    /** Posts path as call does; returns the reply whatever its result. */
    public static <T extends HttpBaseResponse> T reply(String path, Class<T> type, String... kv) {
        // The base parameters come first and the given pairs are put after them, so a pair with
        // the same key replaces the base value.
        HashMap<String, String> params = AppUtils.baseParams();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // Holds the response or the Throwable from onFailure. A Throwable or a timeout fails the
        // assertion below, whose message prints what was received.
        AtomicReference<Object> out = new AtomicReference<>();
        ApiClient.postWithBuvid(ApiDomains.buildApiUrl(path), new RequestParams(params), new BaseJsonHandler<T>(type) {
            @Override
            public void onSuccess(T response) {
                out.set(response);
            }

            @Override
            public void onFailure(Throwable error) {
                out.set(error);
            }
        });
        assertTrue("no reply for " + path + ": " + out.get(), Await.until(() -> out.get() != null) && type.isInstance(out.get()));
        return type.cast(out.get());
    }

    /** A phone with a back and a front camera, camera and microphone allowed. */
    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Facing 0 is the back camera and 1 the front, and each is registered under a camera id
        // equal to its facing.
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
            camera.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, camera);
        }
    }

    /** Lets the clock run until from starts a screen of type, and opens that screen. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so while polling, intents started
        // for other screens are consumed and dropped; only a matching one is kept.
        assertTrue(Device.await(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                next[0] = started;
            }
            return next[0] != null;
        }));
        // The screen is built from the started intent, so it gets the extras the first screen put
        // in it.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static String post(String content) {
        // Unlike the other adds, no imgs are sent; call fails the test if the server refuses that.
        return call("/feed/dynamic/add", DynamicDetailResponse.class, "type", "pic", "content", content, "visible", "2")
                .getData().getDynamic_id();
    }

    private static List<String> uids(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only Dynamic rows count, so other row types in the adapter are skipped.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (o instanceof Dynamic) {
                out.add(((Dynamic) o).getUid());
            }
        }
        return out;
    }

    @Test
    public void feedTabShowsTwoUsersPostsInRows() {
        Store.User anna = signIn("feed.anna@mail.example", "Anna", 2);
        post("Lake walk");
        // Ben posts as himself after Anna. The viewer, signed in last, follows neither of them, so
        // both posts must reach the feed without a follow.
        Store.User ben = signIn("feed.ben@mail.example", "Ben", 1);
        post("New guitar");
        signIn("feed.viewer@mail.example", "Viewer", 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_feed).performClick();
        // The feed fragment is created on the tab click, so its list is looked up only after the
        // fragment's view exists.
        assertTrue(Await.until(() -> main.findViewById(R.id.fragment_find_parent) != null));
        RecyclerView list = main.findViewById(R.id.fragment_find_parent).findViewById(R.id.list_view);
        assertTrue(Await.until(() -> uids(list).contains(String.valueOf(anna.uid)) && uids(list).contains(String.valueOf(ben.uid))));
        // the rows are laid out on screen: the pager under the tab strip has the height
        assertTrue(Await.until(() -> list.getHeight() > 0 && list.getChildCount() >= 2));
        // The last laid-out row must show a level made only of digits.
        TextView level = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_level);
        assertTrue(level.getText().toString().matches("\\d+"));
    }

    @Test
    public void detailListsTwoCommentsAndAGift() {
        Store.User anna = signIn("detail.anna@mail.example", "Anna", 2);
        String id = post("Sunset");
        // two comments (10 coins each) and two roses (10 each)
        signIn("detail.fan@mail.example", "Fan", 1).coins = 40;
        // a comment is charged (with its post) after the chat message reaches the poster
        for (String text : new String[]{"Lovely", "Where is this?"}) {
            // Each comment goes to the poster as an im_kf message with category 5 and the post id,
            // with the text also used as msgid; the loop sends them in order, so "Lovely" comes
            // first.
            call("/social/im/im_kf", HttpBaseResponse.class, "tuid", "" + anna.uid, "category", "5", "msgid", text,
                    "content", text, "dynamic_id", id);
        }
        // Sends two of gift 1 for the post in one request; with the fan's 40 coins, two 10-coin
        // comments plus two 10-coin roses spend them all.
        call("/feed/social/sendgift", HttpBaseResponse.class, "dynamic_id", id, "giftid", "1", "giftnum", "2");

        // Only the id and the poster's uid are filled in, so the commentnum checked below comes
        // from the screen's own load.
        Dynamic dynamic = new Dynamic();
        dynamic.setDynamic_id(id);
        dynamic.setUid(String.valueOf(anna.uid));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class).putExtra("dynamic", dynamic);
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
        RecyclerView list = detail.findViewById(R.id.list_view);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // the post, the comments' title row, two comments and the gift
        assertTrue(Await.until(() -> rows.size() == 5 && list.findViewHolderForAdapterPosition(2) != null));
        // commentnum is 3, counting the two comments and one gift entry; the two roses make a
        // single row.
        assertEquals(3, ((Dynamic) rows.get(0)).getCommentnum());
        assertEquals("gift", ((DynamicComment) rows.get(4)).getType());
        // Position 2 is the first comment, after the post and the title row, so it shows "Lovely",
        // the first text sent.
        TextView comment = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dynamic_list_item_comment_content);
        assertEquals("Lovely", comment.getText().toString());
    }

    @Test
    public void giftSentFromThePostsDetailShowsTheGiftsNameInItsRow() {
        Store.User anna = signIn("gift.anna@mail.example", "Anna", 2);
        String id = post("Harbour");
        Store.User fan = signIn("gift.fan@mail.example", "Fan", 1);
        // Ten coins pay for exactly one rose, which is why 0 coins are expected after sending.
        fan.coins = 10;
        MainApi.state(fan).regRewarded = true;

        // the main screen loads the gift catalogue; on the feed tab the fan taps the post's gift button
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gift dialog needs the catalogue, so the test waits for the main screen to cache gift
        // 1 before opening the feed.
        assertTrue(Await.until(() -> GiftCache.getInstance().getGift(1) != null));
        main.findViewById(R.id.home_feed).performClick();
        assertTrue(Await.until(() -> main.findViewById(R.id.fragment_find_parent) != null));
        RecyclerView feed = main.findViewById(R.id.fragment_find_parent).findViewById(R.id.list_view);
        // A one-element array lets the lambda keep the row position across polls. The scan stops
        // at the first match, scrolls to it, and waits for that row to be bound.
        int[] at = {-1};
        assertTrue(Await.until(() -> {
            List<?> rows = ((BaseQuickAdapter<?, ?>) feed.getAdapter()).getData();
            for (int i = 0; at[0] < 0 && i < rows.size(); i++) {
                if (rows.get(i) instanceof Dynamic && id.equals(((Dynamic) rows.get(i)).getDynamic_id())) {
                    at[0] = i;
                    feed.scrollToPosition(i);
                }
            }
            return at[0] >= 0 && feed.findViewHolderForAdapterPosition(at[0]) != null;
        }));
        feed.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.dynamic_list_item_gift_parent).performClick();

        // the detail screen opens with the gift dialog; the fan sends the first gift, a rose
        DynamicDetailActivity detail = next(main, DynamicDetailActivity.class);
        // The gift button opens the detail screen with the gift dialog on top; the cast fails if
        // the latest dialog is of another kind.
        GiftDialog gifts = (GiftDialog) ShadowDialog.getLatestDialog();
        RecyclerView grid = gifts.findViewById(R.id.im_gift_grid);
        assertTrue(Await.until(() -> grid.getChildCount() > 0));
        // The first grid cell is picked before send, and the detail list then gains the gift as
        // its last row.
        grid.getChildAt(0).performClick();
        gifts.findViewById(R.id.im_gift_send).performClick();

        RecyclerView list = detail.findViewById(R.id.list_view);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        // Waits for both the new last row and its bound view, so the text check below reads a
        // laid-out row.
        assertTrue(Await.until(() -> rows.get(rows.size() - 1) instanceof DynamicComment
                && list.findViewHolderForAdapterPosition(rows.size() - 1) != null));
        assertEquals(0, fan.coins);
        DynamicComment gift = (DynamicComment) rows.get(rows.size() - 1);
        assertEquals("gift", gift.getType());
        assertEquals("Rose", gift.getGiftname());
        TextView line = list.findViewHolderForAdapterPosition(rows.size() - 1).itemView.findViewById(R.id.dynamic_list_item_comment_content);
        // The row joins the give_you string with the gift name in curly quotes and a count, here
        // one rose.
        assertEquals(detail.getString(R.string.give_you) + "“Rose” X1", line.getText().toString());
    }

    @Test
    public void recordedVideoIsPublished() throws InterruptedException {
        signIn("video.poster@mail.example", "Clip", 2);
        grantCamera();
        // With type 3, the picker starts the recorder right away, so the next started intent is
        // taken without waiting.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PictureSelectActivity.class).putExtra("type", 3);
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, pick).setup().get();
        Intent toRecorder = shadowOf(picker).getNextStartedActivity();
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, toRecorder).setup().get();
        // one 6 s section (the screen times it by the wall clock, the recorder by the main looper's),
        // then done: the joined sections go to the trim screen
        View record = recorder.findViewById(R.id.activity_video_show_record_btn);
        record.performClick();
        // The sleep covers the screen's wall-clock timing and idleFor covers the recorder's looper
        // timing, so both see 6 s before the second click stops the section.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        record.performClick();
        recorder.findViewById(R.id.activity_video_show_record_ok).performClick();
        // Metadata for the joined recording is registered before the trim screen opens, since that
        // screen reads the file's size and length through MediaMetadataRetriever.
        VideoTrimActivityTest.describe(StoragePaths.recordFile);
        VideoTrimActivity trim = next(recorder, VideoTrimActivity.class);
        trim.findViewById(R.id.activity_video_trim_ok).performClick();
        assertTrue(Await.until(trim::isFinishing));
        // Robolectric does not pass results between separately built activities, so each result is
        // delivered by hand. Trim's result goes to the recorder first, and the recorder's own
        // result then goes to the picker.
        shadowOf(recorder).receiveResult(trim.getIntent(), Activity.RESULT_OK, shadowOf(trim).getResultIntent());
        shadowOf(picker).receiveResult(toRecorder, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        // The picker opens the publish screen once it has the recorder's result.
        DynamicPublicActivity publish = next(picker, DynamicPublicActivity.class);
        publish.findViewById(R.id.top_right_text_btn).performClick();
        assertTrue(Await.until(publish::isFinishing));
        // The publish screen returns the posted Dynamic as the "dynamic" extra, and its id must
        // appear in the poster's flist with a video set; if the post is missing, listed is null
        // and the check throws.
        Dynamic posted = (Dynamic) shadowOf(publish).getResultIntent().getSerializableExtra("dynamic");
        Dynamic listed = DynamicFeedBackendTest.findPost(reply("/feed/dynamic/flist", DynamicListResponse.class, "page", "1", "type", "0"),
                posted.getDynamic_id());
        assertNotNull(listed.getVideo());
    }

    @Test
    public void likesListShowsLikesOnAVideoAndATwoPhotoPost() {
        Store.User owner = signIn("likes.owner@mail.example", "Owner", 2);
        // Adds a video post with a file name and a photo post whose imgs joins two names with "|".
        String video = call("/feed/dynamic/add", DynamicDetailResponse.class, "type", "video", "video", "clip.mp4",
                "content", "Clip").getData().getDynamic_id();
        String photos = call("/feed/dynamic/add", DynamicDetailResponse.class, "type", "pic", "imgs", "gift_1.png|gift_2.png",
                "content", "Two").getData().getDynamic_id();
        signIn("likes.fan@mail.example", "Fan", 1);
        call("/feed/social/zan", HttpBaseResponse.class, "dynamic_id", video);
        call("/feed/social/zan", HttpBaseResponse.class, "dynamic_id", photos);
        // Switches back to the owner, whose likes screen opens next; saveLogin sets uid, token and
        // sex together.
        UserLoginInfo.getInstance().saveLogin(owner.uid, BackendServer.store().openSession(owner), owner.sex);

        DynamicMsgActivity likes = Robolectric.buildActivity(DynamicMsgActivity.class).setup().get();
        RecyclerView list = likes.findViewById(R.id.list_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // the two new likes, then the marker row above earlier likes (none)
        assertTrue(Device.await(() -> adapter.getItemCount() == 3));
        List<String> types = new ArrayList<>();
        // Each of the first two rows is scrolled into view and awaited before reading, since a row
        // off screen has no view holder.
        for (int i = 0; i < 2; i++) {
            int at = i;
            list.scrollToPosition(at);
            assertTrue(Device.await(() -> list.findViewHolderForAdapterPosition(at) != null));
            DynamicLoveMsg like = (DynamicLoveMsg) adapter.getItem(at);
            types.add(like.getType());
            View row = list.findViewHolderForAdapterPosition(at).itemView;
            assertEquals("Fan", ((TextView) row.findViewById(R.id.dynamic_msg_list_item_nickname)).getText().toString());
            // The video icon must be shown exactly when the like is on the video post.
            assertEquals("video".equals(like.getType()), row.findViewById(R.id.dynamic_msg_list_item_img_video).isShown());
        }
        // The two likes may come in either order, so only their set of types is checked.
        assertTrue(types.contains("video") && types.contains("pic"));
    }
}
