/*
 * Starts the main screen as a signed-in user and checks what it shows against the test backend:
 * the check-in and registration-reward dialogs, the guide bubble that opens the party room, the
 * home tab's game tile and room list, and the find tab's users and banner. Users are created in
 * the store and signed in through the login singleton before the activity is built; rooms are
 * opened through the app's own API client. Every wait advances the main looper's clock, because
 * the pop-ups come after delays. Banners and game config are static and are cleared after each
 * test so none leaks into the next.
 */
package com.qy.viso.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.moko.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.qy.viso.base.view.dialog.RegisterRewordDialog;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.bean.http.pay.PayProportionResponse;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.game.activity.FullScreenGameListActivity;
import com.qy.viso.live.activity.LiveRoomActivity;
import com.qy.viso.live.adapter.RoomListV2Adapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.dialog2.DailySignInDialog;
import app.util.GameUtil;
import backend.BackendServer;
import backend.MainApi;
import backend.Store;
import io.agora.vlive.protocol.model.model.RoomInfo;
import testsupport.Await;

/**
 * The main screen as a signed-in user starts it, against the backend stand-in: the start-up
 * pop-ups (check-in, registration reward), the party guide bubble, the home tab's game tile and
 * room list, and the find tab's users and banner.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void noBanners() {
        // Banners are a static map on the backend API, so one test's banner would otherwise show
        // in every later test.
        MainApi.BANNERS.clear();
    }

    @After
    public void noGameConfig() {
        // The game config is static; theNearbyTileOpensTheFindTab sets one that hides games.
        GameUtil.setConfig(null);
    }

    /** Lets the main looper run with its clock (pop-ups come after delays) until done holds. */
    private static void await(String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        }));
    }

    /**
     * Creates a store user with the given nickname and sex and a phone derived from its uid: uid
     * 12 gives "5550012", so each user's phone differs.
     */
    private static Store.User user(String name, int sex) {
        Store.User u = BackendServer.store().create(name + "@main.example", "secret1");
        u.nickname = name;
        u.sex = sex;
        u.phone = String.valueOf(5550000 + u.uid);
        return u;
    }

    /**
     * saveLogin records uid, session token and sex before the activity is built, so the screen
     * starts already signed in as this user.
     */
    private static MainActivity startMain(Store.User u) {
        UserLoginInfo.getInstance().saveLogin(u.uid, BackendServer.store().openSession(u), u.sex);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A dialog of the given activity (a reply left from an earlier test may show one on its own). */
    private static <T extends Dialog> T shown(Activity owner, Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != owner && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == owner && type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** The host opens a room of that type (1 party, 2 live) through the backend, as the go-live screen does. */
    private static String openRoom(Store.User host, String name, int type) {
        UserLoginInfo.getInstance().saveLogin(host.uid, BackendServer.store().openSession(host), host.sex);
        Map<String, String> params = new HashMap<>();
        params.put("roomName", name);
        params.put("type", String.valueOf(type));
        AtomicReference<String> roomId = new AtomicReference<>();
        ApiClient.request(ApiDomains.buildApiUrl("/live/party/create_room"), new RequestParams(params),
                new DataJsonHandler<LiveRoomActivity.CreateRoomResponse>(LiveRoomActivity.CreateRoomResponse.class) {
                    @Override
                    public void onSuccess(LiveRoomActivity.CreateRoomResponse response) {
                        roomId.set(response.data.roomId);
                    }
                });
        await("the room", () -> roomId.get() != null);
        return roomId.get();
    }

    /**
     * Forces a 1080 by 4000 pixel measure and layout, so the list has a size and creates child
     * views for its rows even though the window may not have laid it out yet.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Depth-first: a view is added before its children, so the views come in layout-tree order.
     */
    private static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    @Test
    public void checkInClaimsTodaysBonusOnce() {
        Store.User me = user("Checker", 1);
        MainActivity main = startMain(me);
        // A new account also gets its registration reward at the start.
        await("the start-up pop-ups", () -> shown(main, DailySignInDialog.class) != null && shown(main, RegisterRewordDialog.class) != null);
        // Read only after both dialogs show; me is the store's own record, so later reads see the
        // coins the server adds.
        int before = me.coins;

        shown(main, DailySignInDialog.class).findViewById(R.id.dialog_signin_btn).performClick();
        await("the bonus", () -> me.coins == before + MainApi.dailyBonusCoins);

        // From the home tab's sign-in button: today is checked in, a second claim pays nothing.
        main.loadSignedConfig();
        await("the check-in again", () -> shown(main, DailySignInDialog.class) != null);
        DailySignInDialog again = shown(main, DailySignInDialog.class);
        // After one claim only the first item's tick is shown.
        assertTrue(again.findViewById(R.id.dialog_signin_item_ok1).isShown());
        assertFalse(again.findViewById(R.id.dialog_signin_item_ok2).isShown());
        again.findViewById(R.id.dialog_signin_btn).performClick();
        // The second claim must be refused, and the balance stays at one bonus.
        await("the refusal", () -> "You have already claimed today's bonus".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + MainApi.dailyBonusCoins, me.coins);
    }

    @Test
    public void aNewAccountGetsTheRegistrationReward() {
        Store.User me = user("Newcomer", 1);
        MainActivity main = startMain(me);
        await("the registration reward", () -> shown(main, RegisterRewordDialog.class) != null);
        RecyclerView rewards = shown(main, RegisterRewordDialog.class).findViewById(R.id.dialog_reg_reword_list);
        // The reward dialog lists two items, and the account's coupons equal the registration
        // bonus.
        assertEquals(2, rewards.getAdapter().getItemCount());
        assertEquals(MainApi.regBonusCoupons, me.videoCoupons);
    }

    @Test
    public void theGuideBubbleOpensTheOpenPartyRoom() {
        // The party room is opened first and a live room after it; the bubble must still lead to
        // the party room.
        String roomId = openRoom(user("Partyhost", 2), "Guide party", 1);
        openRoom(user("Livehost", 2), "Newer live room", 2);
        MainActivity main = startMain(user("Guest", 1));
        await("the guide bubble", () -> main.findViewById(R.id.bottom_charge_tips_btn).isShown());

        main.findViewById(R.id.iv_charge_tips_animation_gif).performClick();
        await("the room", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(roomId, room.getStringExtra("room-id"));
    }

    @Test
    public void theHomeGameTileOpensTheGameCentre() {
        MainActivity main = startMain(user("Gamer", 1));
        TextView tile = main.findViewById(R.id.btn_extra).findViewById(R.id.tv_main);
        // The tile's label only becomes the game-centre text after the startup replies arrive, so
        // it is awaited before clicking.
        await("the game tile", () -> main.getString(R.string.fun_town).contentEquals(tile.getText()));

        main.findViewById(R.id.btn_extra).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FullScreenGameListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNearbyTileOpensTheFindTab() {
        Store.User me = user("Neighbour", 1);
        // Rewarded before: the reward's coupon would send the screen to the find tab on its own.
        MainApi.state(me).regRewarded = true;
        MainActivity main = startMain(me);
        View tile = main.findViewById(R.id.btn_extra);
        TextView label = tile.findViewById(R.id.tv_main);
        await("the game tile", () -> main.getString(R.string.fun_town).contentEquals(label.getText()));

        // The init config now hides games (the stand-in never does): a tap finds them gone and
        // turns the tile to nearby; no reply runs between these lines, so none can undo it.
        PayProportionResponse.PayBean noGames = new PayProportionResponse.PayBean();
        noGames.setHidden(true);
        // setConfig is static and reset by the @After method.
        GameUtil.setConfig(noGames);
        tile.performClick();
        // Checked at once: the first tap only relabels the tile to nearby and does not yet switch
        // tabs.
        assertEquals(main.getString(R.string.find_nearby), label.getText().toString());
        assertFalse(main.findViewById(R.id.home_find_img).isSelected());

        // The second tap, now on the nearby tile, is what moves to the find tab.
        tile.performClick();
        await("the find tab", () -> main.findViewById(R.id.home_find_img).isSelected());
        assertFalse(main.findViewById(R.id.home_newhome_img).isSelected());
    }

    @Test
    public void theHomeTabShowsBothOpenRoomsWithoutEmptyOrErrorText() {
        openRoom(user("Hosta", 2), "Room of Hosta", 2);
        openRoom(user("Hostb", 2), "Room of Hostb", 2);
        Store.User viewer = user("Viewer", 1);
        // Rewarded before: the reward's coupon would send the screen to the find tab.
        MainApi.state(viewer).regRewarded = true;
        MainActivity main = startMain(viewer);
        RecyclerView list = main.findViewById(R.id.host_in_room_list_recycler);
        List<String> names = new ArrayList<>();
        await("both rooms", () -> {
            names.clear();
            for (RoomInfo room : ((RoomListV2Adapter) list.getAdapter()).getData()) {
                names.add(room.roomName);
            }
            return names.contains("Room of Hosta") && names.contains("Room of Hostb");
        });
        // The list's grandparent is the page that also holds the empty and error texts.
        View page = (View) list.getParent().getParent();
        assertTrue(list.isShown());
        assertFalse(page.findViewById(R.id.no_data_text).isShown());
        assertFalse(page.findViewById(R.id.network_error_retry).isShown());
    }

    @Test
    public void theFindTabShowsUsersNicknamesAndABannerThatOpensItsTarget() {
        JSONObject banner = new JSONObject();
        // The banner is keyed "discover" below; tapping it must hand its value URL to the next
        // screen.
        banner.put("type", 3);
        banner.put("imgUrl", "https://h5.streamapp.example/imgs/offer.png");
        banner.put("title", "Offer");
        banner.put("value", "https://h5.streamapp.example/offer");
        MainApi.BANNERS.put("discover", new ArrayList<>(java.util.Collections.singletonList(banner)));
        user("Fay", 2);
        user("Gia", 2);
        MainActivity main = startMain(user("Finder", 1));
        main.findViewById(R.id.home_find).performClick();
        List<View> drawees = new ArrayList<>();
        List<String> names = new ArrayList<>();
        await("the users", () -> {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            if (list == null) {
                return false;
            }
            // Laid out on each poll because the find tab's list may have no size yet and so no
            // children to inspect.
            layOut(list);
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.user_name);
                if (name != null && name.isShown()) {
                    names.add(name.getText().toString());
                }
            }
            drawees.clear();
            collect(list, SimpleDraweeView.class, drawees);
            // Both seeded users' names must be visible and at least one image view present before
            // the tap.
            return names.contains("Fay") && names.contains("Gia") && !drawees.isEmpty();
        });

        // The first image view in the depth-first walk is tapped; the assertion expects it to
        // carry the banner's value URL in the hall_master_data extra.
        drawees.get(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("https://h5.streamapp.example/offer", next.getStringExtra("hall_master_data"));
    }
}
