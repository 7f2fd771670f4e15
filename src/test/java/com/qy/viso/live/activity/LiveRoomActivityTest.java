/*
 * Drives LiveRoomActivity end to end against the backend, which is started once for the class.
 * Hosts either go live through the prepare-screen path (goLive) or open rooms with a direct
 * create_room post. Viewers enter with the same intent extras a room card uses, and other users'
 * devices are simulated by separate RTM clients that join the room channel or send peer messages.
 * Each helper that acts as a user first saves that user's login into the UserLoginInfo singleton,
 * so the most recent saveLogin decides who the next request or activity acts as. Asynchronous
 * outcomes are polled through waitFor.
 */
package com.qy.viso.live.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.impl.cache.GiftCache;

import com.chat.moko.R;
import com.loopj.android.http.RequestParams;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.common.constant.ApiDomains;
import com.qy.viso.common.net.ApiClient;
import com.qy.viso.common.net.DataJsonHandler;
import com.qy.viso.live.preview.RoomPresenceApi;
import com.qy.viso.main.activity.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MainApi;
import backend.Store;
import dialog.PasswordDialog;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.vlive.AgoraContext;
import io.agora.vlive.protocol.model.response.Response;

/** A host goes live, then a viewer opens the room the way the room list does and joins it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

    @BeforeClass
    public static void startBackend() {
        // Every test gets the same store from here, so each one creates its own users under its
        // own addresses.
        BackendServer.start();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // Turns Await.until's false on timeout into a failure naming the step, for example "timed
        // out waiting for the room".
        assertTrue("timed out waiting for " + what, Await.until(done));
    }

    private static Intent roomIntent() {
        // Callers add the extras: "room-id", "room-type" (1 party, 2 live), and for hosts
        // "is-room-owner" and "create-room".
        return new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class);
    }

    @Test
    public void viewerEntersTheHostsRoomAndJoinsItsChannels() {
        Store store = BackendServer.store();
        Store.User host = store.create("live-host@example.com", "secret1");
        host.nickname = "Host";
        Store.User viewer = store.create("live-viewer@example.com", "secret2");

        // The host goes live from the prepare screen.
        ActivityController<LiveRoomActivity> hostRoom = goLive(store, host, "Evening live", 2);
        // The room id is read from the host's activity, which created the room, before that
        // activity is torn down.
        String roomId = hostRoom.get().roomId;
        assertTrue(hostRoom.get().isOwner);
        hostRoom.pause().stop().destroy();

        // A viewer taps the room card.
        UserLoginInfo.getInstance().saveLogin(viewer.uid, store.openSession(viewer), 1);
        // is-room-owner false with only a room id, name and type is the card's way in; the owner
        // id and room info come from the room itself.
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("is-room-owner", false).putExtra("room-id", roomId)
                .putExtra("room-name", "Evening live").putExtra("room-type", 2)).setup().get();
        // rtmJoined is the readiness flag that every entry path here waits on.
        waitFor("the viewer's room", () -> room.rtmJoined);

        assertFalse(room.isOwner);
        // ownerId is kept as a string while uids are ints, hence String.valueOf.
        assertEquals(String.valueOf(host.uid), room.ownerId);
        assertEquals("Evening live", room.roomInfo.roomName);
        // The RTM login id must be the viewer's uid, not the host's from the earlier room in the
        // same process.
        assertEquals(String.valueOf(viewer.uid), AgoraContext.getInstance().rtmLoginId());
        assertEquals("true", FirebaseCrashlytics.getInstance().getCustomKey("in_live"));
        // The header's user row lists the room's audience, newest first: the viewer, then the host,
        // whose avatar opens the host's profile.
        RecyclerView users = room.findViewById(R.id.user_list);
        // Two rows are expected, the viewer and the host; with newest first, the host sits at
        // position 1.
        waitFor("the audience list", () -> users.getChildCount() == 2);
        users.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_audience_avatar).performClick();
        // The avatar click starts the profile screen with the host's uid in the "touid" extra.
        assertEquals(host.uid, shadowOf(room).getNextStartedActivity().getIntExtra("touid", 0));
    }

    @Test
    public void viewerSendsTwoGiftsFromTheBottomBarAndTheDearestPlaysItsEffect() throws Exception {
        Store store = BackendServer.store();
        Store.User host = store.create("gift-host@example.com", "secret11");
        Store.User viewer = store.create("gift-viewer@example.com", "secret12");
        // Worked costs: the rose takes 1000 to 990 and the crown then takes 990 to 490, so the
        // crown costs 500.
        viewer.coins = 1000;
        String roomId = openRoom(store, host, "Gifts", "", 2);
        // The main screen must load the gift catalogue first, or gift 4 has no animation URL and
        // no effect can play.
        mainScreen(store, viewer);
        LiveRoomActivity room = enter(store, viewer, roomId, 2).get();
        List<String> hostChat = new ArrayList<>();
        // The host's second device sits in the room channel and records every text the room
        // broadcasts.
        join(otherDevice(host.uid), room.roomInfo.channelName, hostChat);

        room.findViewById(R.id.live_bottom_gift).performClick();
        RecyclerView grid = room.giftDialog.findViewById(R.id.im_gift_grid);
        View send = room.giftDialog.findViewById(R.id.im_gift_send);
        // The grid is filled asynchronously; four cells means the whole catalogue is bound.
        waitFor("the gift grid", () -> grid.getChildCount() == 4);
        grid.getChildAt(0).performClick();
        send.performClick();
        waitFor("the rose", () -> viewer.coins == 990);
        // Cell 3 is the crown; waiting for the rose's debit first keeps the two sends from
        // overlapping.
        grid.getChildAt(3).performClick();
        send.performClick();
        // other room lines (a level reached, for one) may come between the two gifts
        waitFor("the crown in the host's chat", () -> hostChat.stream().anyMatch(t -> t.contains("Crown")));
        assertEquals(490, viewer.coins);
        // The crown's effect: the movie the backend serves (40 frames) plays in the big-gift layer.
        SVGAImageView effect = room.bigGiftPanel.findViewById(R.id.room_gift_svga_image);
        // The drawable only becomes an SVGADrawable once the movie has been downloaded and parsed.
        waitFor("the crown's effect", () -> effect.getDrawable() instanceof SVGADrawable);
        assertEquals(40, ((SVGADrawable) effect.getDrawable()).getVideoItem().getFrames());
    }

    @Test
    public void partyOwnerPlaysMusicFromTheListAndViewersGetTheSeatButton() {
        Store store = BackendServer.store();
        Store.User host = store.create("music-host@example.com", "secret13");
        Store.User viewer = store.create("music-viewer@example.com", "secret14");
        ActivityController<LiveRoomActivity> owner = goLive(store, host, "Music", 1);
        // One song on the device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ContentValues song = new ContentValues();
        // The sheet row is expected to read display name, " - ", then artist, which gives
        // "Evening.mp3 - Band".
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, "Evening.mp3");
        song.put(MediaStore.Audio.Media.ARTIST, "Band");
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri songUri = owner.get().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // An owner has no join-seat button; the viewer's check below shows the reverse for a party
        // room.
        assertEquals(View.GONE, owner.get().findViewById(R.id.live_bottom_join).getVisibility());
        owner.get().findViewById(R.id.live_bottom_music).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Evening.mp3 - Band").performClick();
        // Choosing the row stores the song's content URI as the current music.
        assertEquals(songUri.toString(), owner.get().currentMusicUrl);
        String roomId = owner.get().roomId;
        owner.pause().stop().destroy();

        LiveRoomActivity room = enter(store, viewer, roomId, 1).get();
        assertEquals(View.VISIBLE, room.findViewById(R.id.live_bottom_join).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.live_bottom_music).getVisibility());
    }

    @Test
    public void viewerEnteringDuringAPkSeesTheScores() {
        Store store = BackendServer.store();
        Store.User red = store.create("pk-red@example.com", "secret15");
        Store.User blue = store.create("pk-blue@example.com", "secret16");
        Store.User viewer = store.create("pk-viewer@example.com", "secret17");
        String redRoom = openRoom(store, red, "Red", "", 2);
        String blueRoom = openRoom(store, blue, "Blue", "", 2);
        // Blue takes up Red's PK, then gives Red a rose.
        post(store, blue, "/live/pk/accept", Response.class, "roomId", blueRoom, "fromRoomId", redRoom);
        // 100 coins covers one rose at 10.
        blue.coins = 100;
        // The rose goes to Red in Red's room, so Red's side should score 10 and Blue's stay at 0.
        post(store, blue, "/live/party/send_gift", Response.class, "roomId", redRoom, "touid", String.valueOf(red.uid), "giftId", "1");

        LiveRoomActivity room = enter(store, viewer, redRoom, 2).get();
        waitFor("the PK scores", () -> room.pkState != null);
        assertTrue(room.isPkActive);
        assertEquals(View.VISIBLE, room.pkLayout.getVisibility());
        // room_score belongs to the entered room (Red) and room2_score to its opponent (Blue).
        assertEquals(10, room.pkState.room_score);
        assertEquals(0, room.pkState.room2_score);
    }

    @Test
    public void hostInTheBackgroundShowsAsAwayOnTheCardsAndToEnteringViewers() {
        Store store = BackendServer.store();
        Store.User host = store.create("away-host@example.com", "secret18");
        Store.User viewer = store.create("away-viewer@example.com", "secret19");
        ActivityController<LiveRoomActivity> hostRoom = goLive(store, host, "Away", 2);
        String roomId = hostRoom.get().roomId;

        // The host's app goes to the background; its 15 s check reports that.
        hostRoom.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // 0 means ask again, -1 means a request is in flight, and the reply stores ownerAway; a
        // reply of 0 re-arms the next poll, so polling only ends once the backend reports 1.
        AtomicInteger away = new AtomicInteger(0);
        waitFor("the card's host-away state", () -> {
            if (away.compareAndSet(0, -1)) {
                RoomPresenceApi.fetchRoomPresence(Collections.singleton(roomId), rooms -> away.set(rooms.get(roomId).ownerAway));
            }
            return away.get() == 1;
        });
        hostRoom.destroy();

        LiveRoomActivity room = enter(store, viewer, roomId, 2).get();
        // An entering viewer sees the overlay mask with the host-away text instead of the stream.
        assertEquals(View.VISIBLE, room.overlayMask.getVisibility());
        assertEquals(room.getString(R.string.live_room_host_away), ((TextView) room.findViewById(R.id.live_overlay_text)).getText().toString());
    }

    @Test
    public void viewersBackKeepsTheRoomInAFloatingWindowThatReturnsToIt() {
        Store store = BackendServer.store();
        Store.User host = store.create("float-host@example.com", "secret20");
        Store.User viewer = store.create("float-viewer@example.com", "secret21");
        String roomId = openRoom(store, host, "Floating", "", 2);
        // The main screen is built and stopped first, so it sits behind the room as it would after
        // tapping a card.
        ActivityController<MainActivity> main = mainScreen(store, viewer).pause().stop();
        ActivityController<LiveRoomActivity> room = enter(store, viewer, roomId, 2);

        // Back must finish the room while it lives on in the floating window.
        room.get().onBackPressed();
        assertTrue(room.get().isFinishing());
        // Lifecycle order of a real return: the room pauses, the main screen restarts and resumes,
        // and only then is the room stopped and destroyed.
        room.pause();
        main.restart().resume();
        room.stop().destroy();

        // The main screen shows the room's floating window; a tap on it opens the room again.
        View card = null;
        // Every window view added through the window manager is searched, and the first one
        // holding the float card wins.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.get().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            card = card != null ? card : window.findViewById(R.id.float_card_view);
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up at (4, 4), 50 ms apart, make a tap on the card.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 4, 4, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 4, 4, 0));
        Intent next;
        // Other activities may have been started on the main screen too; intents are skipped until
        // one targets LiveRoomActivity.
        do {
            next = shadowOf(main.get()).getNextStartedActivity();
        } while (!LiveRoomActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(roomId, next.getStringExtra("room-id"));
        // Building a room from that very intent proves it carries enough to enter again.
        LiveRoomActivity again = Robolectric.buildActivity(LiveRoomActivity.class, next).setup().get();
        waitFor("the room again", () -> again.rtmJoined);
    }

    @Test
    public void passwordRoomAsksForThePasswordBeforeEntering() {
        Store store = BackendServer.store();
        Store.User host = store.create("pwd-host@example.com", "secret3");
        Store.User viewer = store.create("pwd-viewer@example.com", "secret4");

        // The host opens a room with a password.
        String lockedId = openRoom(store, host, "Locked", "2468", 1);

        UserLoginInfo.getInstance().saveLogin(viewer.uid, store.openSession(viewer), 1);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("room-id", lockedId).putExtra("room-type", 1)).setup().get();
        // The prompt comes before entering, so roomInfo stays null until the password is accepted.
        waitFor("the password prompt", () -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        assertNull(room.roomInfo);

        PasswordDialog prompt = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.dialog_room_password_input)).setText("2468");
        prompt.findViewById(R.id.dialog_room_password_ok).performClick();
        // A correct password must lead on to joining rather than finishing the room.
        waitFor("entering after the password", () -> room.rtmJoined);
        assertFalse(room.isFinishing());
        assertEquals("Locked", room.roomInfo.roomName);
    }

    @Test
    public void hostsChatLineAndKickReachTheViewersRoomOverRtm() throws Exception {
        Store store = BackendServer.store();
        Store.User host = store.create("rtm-host@example.com", "secret5");
        Store.User viewer = store.create("rtm-viewer@example.com", "secret6");
        String roomId = openRoom(store, host, "Chatty", "", 1);

        LiveRoomActivity room = enter(store, viewer, roomId, 1).get();

        // The host, on its own device, says hello in the room channel.
        RtmClient hostClient = otherDevice(host.uid);
        RtmChannel channel = join(hostClient, room.roomInfo.channelName, new ArrayList<>());
        // A cmd 1 message carries a chat line; the sender name shown comes from fromUserName in
        // the message.
        channel.sendMessage(hostClient.createMessage("{\"cmd\":1,\"data\":{\"fromUserId\":\"" + host.uid
                + "\",\"fromUserName\":\"Host\",\"message\":\"welcome all\"}}"), null);
        waitFor("the chat line", () -> {
            androidx.recyclerview.widget.RecyclerView list = room.messageList;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.live_message_item_text);
                // The line is expected to render as name, ": ", message, then two trailing spaces.
                if (text != null && text.getText().toString().equals("Host: welcome all  ")) {
                    return true;
                }
            }
            return false;
        });

        // The host puts the viewer out of the room.
        hostClient.sendMessageToPeer(String.valueOf(viewer.uid), hostClient.createMessage("{\"cmd\":19,\"data\":{}}"), null, null);
        waitFor("the kick", room::isFinishing);
    }

    /** The user opens a room (type 1 party, 2 live) through the backend, as the prepare screen does (pwd: "" for none). */
    private static String openRoom(Store store, Store.User user, String name, String pwd, int type) {
        // The backend's reply carries the new room's id in data.roomId.
        return post(store, user, "/live/party/create_room", LiveRoomActivity.CreateRoomResponse.class,
                "roomName", name, "pwd", pwd, "type", String.valueOf(type)).data.roomId;
    }

    /** The user posts to the live backend as the app does (params: name, value, ...) and waits for the reply. */
    private static <T extends Response> T post(Store store, Store.User user, String path, Class<T> type, String... params) {
        // Signs in as the poster first, because the request uses whatever login is current.
        UserLoginInfo.getInstance().saveLogin(user.uid, store.openSession(user), 2);
        Map<String, String> map = new HashMap<>();
        // Params must come in name-value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        AtomicReference<T> reply = new AtomicReference<>();
        // Only onSuccess fills the reply, so a failed request leaves it null and waitFor times out
        // naming the path.
        ApiClient.request(ApiDomains.buildApiUrl(path), new RequestParams(map), new DataJsonHandler<T>(type) {
            @Override
            public void onSuccess(T response) {
                reply.set(response);
            }
        });
        waitFor(path, () -> reply.get() != null);
        return reply.get();
    }

    /** The user goes live from the prepare screen (type 1 party, 2 live); returns once the room's channels are joined. */
    static ActivityController<LiveRoomActivity> goLive(Store store, Store.User user, String name, int type) {
        UserLoginInfo.getInstance().saveLogin(user.uid, store.openSession(user), 2);
        // create-room true makes the activity create the room itself rather than look up an
        // existing one.
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("is-room-owner", true).putExtra("create-room", true)
                .putExtra("room-name", name).putExtra("room-type", type)).setup();
        waitFor("the host's room", () -> room.get().rtmJoined);
        return room;
    }

    /** The user opens a room as its card in the room list does; returns once its channels are joined. */
    private static ActivityController<LiveRoomActivity> enter(Store store, Store.User user, String roomId, int type) {
        UserLoginInfo.getInstance().saveLogin(user.uid, store.openSession(user), 1);
        ActivityController<LiveRoomActivity> room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("room-id", roomId).putExtra("room-type", type)).setup();
        waitFor("the room", () -> room.get().rtmJoined);
        return room;
    }

    /** The user signed in on the main screen, which loads the gift catalogue (the crown names its effect). */
    static ActivityController<MainActivity> mainScreen(Store store, Store.User user) {
        // rewarded before: the start's registration reward would add coins mid-test
        MainApi.state(user).regRewarded = true;
        UserLoginInfo.getInstance().saveLogin(user.uid, store.openSession(user), 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gift 4 is the crown; polling until it has an animation URL means the whole catalogue has
        // arrived.
        waitFor("the gift catalogue", () -> GiftCache.getInstance().getGift(4) != null
                && GiftCache.getInstance().getGift(4).getAnimationUrl() != null);
        return main;
    }

    /** The view under root that shows text (a row of a sheet), or null. */
    private static View findText(View root, String text) {
        // contentEquals compares the shown CharSequence as text, whatever its span type.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first in child order, so the first matching view in that order is returned; leaves
        // fall through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Joins the channel as another member, whose received texts go to texts. */
    private static RtmChannel join(RtmClient client, String channelName, List<String> texts) {
        // Only received messages matter here; member events are ignored.
        RtmChannel channel = client.createChannel(channelName, new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int memberCount) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                texts.add(message.getText());
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        // The join is sent without a result callback, so later steps poll for its effects.
        channel.join(null);
        return channel;
    }

    /** The RTM client of another user's device, logged in. */
    private static RtmClient otherDevice(int uid) throws Exception {
        RtmClient client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "", new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
            }

            @Override
            public void onTokenExpired() {
            }
        });
        // Logs in under the uid as user id, with no token and no callback.
        client.login(null, String.valueOf(uid), null);
        return client;
    }

    @Test
    public void hostAcceptsAnotherHostsPkInviteAndThePkStarts() throws Exception {
        Store store = BackendServer.store();
        Store.User other = store.create("pk-other@example.com", "secret7");
        Store.User host = store.create("pk-host@example.com", "secret8");
        String otherRoom = openRoom(store, other, "Other room", "", 1);

        LiveRoomActivity room = goLive(store, host, "My live", 2).get();

        RtmClient otherClient = otherDevice(other.uid);
        // A cmd 25 peer message to the host carries a PK invite from the other room to the host's
        // room.
        otherClient.sendMessageToPeer(String.valueOf(host.uid), otherClient.createMessage("{\"cmd\":25,\"data\":{\"fromRoomId\":\""
                + otherRoom + "\",\"fromRoomName\":\"Other room\",\"toRoomId\":\"" + room.roomId + "\"}}"), null, null);
        // Both conditions are needed: the dialog must be showing and the answer deadline must be
        // set before the accept button is pressed.
        waitFor("the PK invitation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && room.joinPkDeadline > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        waitFor("the PK", () -> room.isPkActive);
        assertEquals(View.VISIBLE, room.pkLayout.getVisibility());
        // The opponent is the inviting room's owner.
        assertEquals(other.uid, room.getOpponentUid(room.pkInfo));
        assertTrue(room.pkTimer != null);
        // The fight phase runs, its timer from the backend.
        waitFor("the PK state", () -> room.pkState != null);
        // Per the test, time_left_status 1 is the fight phase, its timer supplied by the backend.
        assertEquals(1, room.pkState.time_left_status);

        // The host backs the other side with a gift from the PK layout: it counts for that side.
        host.coins = 1000;
        IMGiftBean.IMGift rose = new IMGiftBean.IMGift();
        rose.setId(1);
        rose.setName("Rose");
        rose.setCoin(10);
        // Swapping the catalogue for a single 10-coin rose makes the grid hold exactly one cell.
        GiftCache.getInstance().setGiftList(Collections.singletonList(rose), null, null, null, null, null);
        // support2 opens the gift dialog aimed at the opponent's side, so the gift should count
        // toward room2_score.
        room.pkLayout.findViewById(R.id.support2).performClick();
        RecyclerView grid = room.giftDialog.findViewById(R.id.im_gift_grid);
        waitFor("the gift grid", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        room.giftDialog.findViewById(R.id.im_gift_send).performClick();
        waitFor("the PK score", () -> room.pkState.room2_score == 10);
        // Worked cost: 1000 minus the rose's 10 leaves 990.
        assertEquals(990, host.coins);
    }
}
