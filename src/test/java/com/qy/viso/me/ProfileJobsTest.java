/*
 * Drives several Me-tab jobs end to end against the test backend, using the sign-in, HTTP and
 * navigation helpers from PostScreensTest. Each test signs a fresh user in, then opens a screen,
 * either directly with Robolectric or through JumpRouter from a MainActivity. It checks both the
 * UI and what the backend recorded. The picture library's double-tap guard keeps its timestamp in
 * a static field, so that field is zeroed before each test, and route() advances the main looper
 * clock around the router call so that no tap is dropped as too fast.
 */
package com.qy.viso.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.qy.viso.auth.PersonAuthResultActivity;
import com.qy.viso.auth.PersonfaceAuthRecordActivity;
import com.qy.viso.auth.RePersonAuthActivity;
import com.qy.viso.common.bean.http.HomePageVideoResponse;
import com.qy.viso.common.bean.http.VerifyResponse;
import com.qy.viso.common.net.HttpBaseResponse;
import com.qy.viso.main.activity.MainActivity;
import com.qy.viso.me.activity.AllDetailActivity;
import com.qy.viso.me.activity.HomePageVideoActivity;
import com.qy.viso.me.activity.UserInfoChoiceActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.chat.JumpRouter;
import backend.BackendServer;
import backend.Store;
import testsupport.Await;

import static com.qy.viso.dynamic.PostScreensTest.call;
import static com.qy.viso.dynamic.PostScreensTest.grantCamera;
import static com.qy.viso.dynamic.PostScreensTest.next;
import static com.qy.viso.dynamic.PostScreensTest.reply;
import static com.qy.viso.dynamic.PostScreensTest.signIn;

/**
 * Profile jobs from the Me tab: the close-friend count, choosing skills, the wallet records, the
 * real-person (face) verification recorded on its screen and the homepage video, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Started once per class; users made by one test remain for the others, which is why each
        // test signs in with its own email.
        BackendServer.start();
    }

    /** The clock starts anew with each test: a tap remembered from an earlier test must not count as just now. */
    @Before
    public void forgetEarlierTaps() throws ReflectiveOperationException {
        // setLong with a null target shows lastClickTime is static, so it survives from test to
        // test in the same JVM; zeroing it keeps an earlier test's tap from falling inside the
        // guard window.
        java.lang.reflect.Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Opens the screen the router reaches for action (it asks the backend first). */
    private static <T extends Activity> T route(String action, Class<T> type) {
        // The router needs a live activity to start the target from; it receives it wrapped in a
        // WeakReference.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the router drops a second tap that comes too fast: a user's taps are seconds apart
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        JumpRouter.jumpByAction(new WeakReference<>(main), action, "");
        T screen = next(main, type);
        // and the user's first tap on the screen comes seconds after the router's
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return screen;
    }

    /** Records the face check on its screen (two passes, then the upload); returns the result screen it goes on to. */
    private static PersonAuthResultActivity recordFace(Intent open) {
        // Camera permission is granted before the record screen starts; open may be null, in which
        // case the record screen is built with Robolectric's default intent.
        grantCamera();
        return next(Robolectric.buildActivity(PersonfaceAuthRecordActivity.class, open).setup().get(), PersonAuthResultActivity.class);
    }

    @Test
    public void meTabCountsCloseFriends() {
        Store.User friend = signIn("me.friend@mail.example", "Friend", 2);
        // The second signIn leaves the owner signed in, so the close_add call below adds Friend to
        // the owner's list.
        signIn("me.owner@mail.example", "Owner", 1);
        call("/social/friend/close_add", HttpBaseResponse.class, "tuid", "" + friend.uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_my).performClick();
        // The Me tab's content appears only after the tap, so the null check keeps the poll from
        // throwing until the count view exists.
        assertTrue(Await.until(() -> main.findViewById(R.id.my_close_friend_text) != null
                && "1".equals(((TextView) main.findViewById(R.id.my_close_friend_text)).getText().toString())));
    }

    @Test
    public void twoSkillsSave() {
        Store.User me = signIn("skills@mail.example", "Skilled", 2);
        // maxChoice caps the picks at 3; the test makes two, staying under the cap.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoChoiceActivity.class)
                .putExtra("choiceType", 10013).putExtra("maxChoice", 3);
        UserInfoChoiceActivity screen = Robolectric.buildActivity(UserInfoChoiceActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_user_info_choice_recycler);
        // Waiting for position 2 ensures rows 0 to 2 are bound before any tap.
        assertTrue(Await.until(() -> list.findViewHolderForAdapterPosition(2) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        screen.findViewById(R.id.titlebar_yes_btn).performClick();
        assertTrue(Await.until(screen::isFinishing));
        // The taps at adapter positions 0 and 2 come back in the user's skills as 1 and 3.
        assertEquals(Arrays.asList(1, 3), me.skills);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void walletRecordsListTwoEntries() {
        Store.User me = signIn("wallet@mail.example", "Payer", 1);
        // The two exchargeVip calls spend these coins and create the two records the wallet screen
        // is expected to list.
        me.coins = 2100;
        call("/user/exchargeVip", HttpBaseResponse.class, "type", "1");
        call("/user/exchargeVip", HttpBaseResponse.class, "type", "2");
        AllDetailActivity screen = Robolectric.buildActivity(AllDetailActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // the page refreshes a moment after it shows: let the clock run
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Requiring both the data size and a bound holder at position 1 makes the wait cover
        // layout, not just loading.
        assertTrue(Await.until(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2
                && list.findViewHolderForAdapterPosition(1) != null));
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.all_detail_item_msg);
        assertEquals("3 months VIP", first.getText().toString());
        // the tab titles share the screen's width
        ArrayList<View> spent = new ArrayList<>();
        screen.findViewById(R.id.activity_all_detail_title_layout).findViewsWithText(spent, "Spent", View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches views whose text contains "Spent"; get(0) throws if none
        // matches, and a width above zero shows the title was laid out with real space.
        assertTrue(spent.get(0).getWidth() > 0);
    }

    @Test
    public void failedFaceCheckGoesToManualReview() {
        // Unlike the passing test, no talnevia is set for this user, so the check is expected to
        // fail.
        signIn("face@mail.example", "NoAvatar", 2);
        // the recorded face video is checked against the avatar
        recordFace(null);
        // The result screen returned by recordFace is dropped; routing opens a new one that reads
        // the stored verdict.
        PersonAuthResultActivity result = route("talnevia_auth", PersonAuthResultActivity.class);
        TextView title = result.findViewById(R.id.talnevia_auth_result_title);
        assertTrue(Await.until(() -> title.getText().toString().equals(result.getString(R.string.talnevia_verify_fail))));

        result.findViewById(R.id.talnevia_auth_result_man_btn).performClick();
        // getLatestDialog returns the last dialog shown, here the confirmation opened by the
        // manual-review button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(Await.until(() -> title.getText().toString().equals(result.getString(R.string.commit_success))));
        // The verify endpoint must report 1 afterwards, so the request reached the backend and did
        // not only change the title.
        assertEquals(1, call("/v1-1/user/verify", VerifyResponse.class).getData().getRealpersonverify());
    }

    @Test
    public void recordedFaceCheckPasses() {
        Store.User me = signIn("face.pass@mail.example", "Face", 2);
        // Setting talnevia before recording gives the check a photo to compare with.
        me.talnevia = "https://h5.streamapp.example/imgs/me.jpg";
        // with nothing recorded the check is refused
        assertEquals("Record a video of your face first", reply("/v1-1/user/realPersonVerify", HttpBaseResponse.class, "type", "1").getMsg());
        grantCamera();
        RePersonAuthActivity auth = route("talnevia_auth", RePersonAuthActivity.class);
        auth.findViewById(R.id.activity_talnevia_auth_btn).performClick();
        // The record screen is built from the intent RePersonAuthActivity started, so it gets
        // whatever extras that screen put in.
        PersonAuthResultActivity result = recordFace(shadowOf(auth).getNextStartedActivity());
        TextView title = result.findViewById(R.id.talnevia_auth_result_title);
        assertEquals(result.getString(R.string.talnevia_verify_success), title.getText().toString());
    }

    @Test
    public void homepageVideoNeedsAPassedFaceCheckThenShowsInReview() throws Exception {
        Store.User me = signIn("homevideo@mail.example", "Video", 2);
        // Before any face check the homepage-video endpoint answers with this result code; the
        // same user passes the check below and then gets to the video flow.
        assertEquals(400041, reply("/account/homePageVideo", HttpBaseResponse.class).getResult());

        me.talnevia = "https://h5.streamapp.example/imgs/me.jpg";
        recordFace(null);
        HomePageVideoActivity empty = route("homepage_video", HomePageVideoActivity.class);
        // Routing hands the backend's record to the screen in the data extra; status 0 is what a
        // user with no video yet gets.
        assertEquals(0, ((HomePageVideoResponse.HomePageVideo) empty.getIntent().getSerializableExtra("data")).getStatus());
        empty.findViewById(R.id.activity_home_page_video_btn).performClick();
        // With no clip chosen, submitting only shows the please-select toast.
        assertEquals(empty.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());

        // a clip picked in the gallery goes to the trim screen, whose trimmed file is submitted:
        // uploaded, then its key sent to /feed/vshow/add
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // With the media permissions granted above, the tap starts the gallery directly, and the
        // test answers that intent by hand next.
        empty.findViewById(R.id.activity_home_page_video).performClick();
        LocalMedia clip = new LocalMedia();
        clip.setPath("/sdcard/clip.mp4");
        // The result is packed with PictureSelector.putIntentResult so the screen reads it as a
        // real pick, which leads to the trim screen.
        shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(clip)));
        // The trimmed file must exist with content (2048 zero bytes) because it is uploaded; its
        // path goes back in the path extra.
        File trimmed = File.createTempFile("trimmed", ".mp4");
        Files.write(trimmed.toPath(), new byte[2048]);
        shadowOf(empty).receiveResult(shadowOf(empty).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", trimmed.getPath()));
        // Runs the main looper for a second so the work posted after the trim result finishes
        // before the submit tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        empty.findViewById(R.id.activity_home_page_video_btn).performClick();
        assertTrue(Await.until(empty::isFinishing));
        // Routing again fetches the record afresh, so the under-review label shows the backend
        // stored the submission.
        HomePageVideoActivity shown = route("homepage_video", HomePageVideoActivity.class);
        TextView button = shown.findViewById(R.id.activity_home_page_video_btn);
        assertEquals(shown.getString(R.string.under_review), button.getText().toString());
    }
}
