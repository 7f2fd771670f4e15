package com.qy.viso.live.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;
import dialog.PasswordDialog;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.vlive.AgoraContext;

/** A host goes live, then a viewer opens the room the way the room list does and joins it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, Await.until(done));
    }

    private static Intent roomIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class);
    }

    @Test
    public void viewerEntersTheHostsRoomAndJoinsItsChannels() {
        Store store = BackendServer.store();
        Store.User host = store.create("live-host@example.com", "secret1");
        host.nickname = "Host";
        Store.User viewer = store.create("live-viewer@example.com", "secret2");

        // The host goes live from the prepare screen.
        UserLoginInfo.getInstance().saveLogin(host.uid, store.openSession(host), 2);
        ActivityController<LiveRoomActivity> hostRoom = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("is-room-owner", true).putExtra("create-room", true)
                .putExtra("room-name", "Evening live").putExtra("room-type", 2)).setup();
        waitFor("the host's room", () -> hostRoom.get().rtmJoined);
        String roomId = hostRoom.get().roomId;
        assertTrue(hostRoom.get().isOwner);
        hostRoom.pause().stop().destroy();

        // A viewer taps the room card.
        UserLoginInfo.getInstance().saveLogin(viewer.uid, store.openSession(viewer), 1);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("is-room-owner", false).putExtra("room-id", roomId)
                .putExtra("room-name", "Evening live").putExtra("room-type", 2)).setup().get();
        waitFor("the viewer's room", () -> room.rtmJoined);

        assertFalse(room.isOwner);
        assertEquals(String.valueOf(host.uid), room.ownerId);
        assertEquals("Evening live", room.roomInfo.roomName);
        assertEquals(String.valueOf(viewer.uid), AgoraContext.getInstance().rtmLoginId());
        // The header's user row lists the room's audience: the host and the viewer.
        waitFor("the audience list", () -> {
            androidx.recyclerview.widget.RecyclerView users = room.findViewById(R.id.user_list);
            return users.getAdapter() != null && users.getAdapter().getItemCount() == 2;
        });
    }

    @Test
    public void passwordRoomAsksForThePasswordBeforeEntering() {
        Store store = BackendServer.store();
        Store.User host = store.create("pwd-host@example.com", "secret3");
        Store.User viewer = store.create("pwd-viewer@example.com", "secret4");

        // The host opens a room with a password.
        String lockedId = openRoom(store, host, "Locked", "2468");

        UserLoginInfo.getInstance().saveLogin(viewer.uid, store.openSession(viewer), 1);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("room-id", lockedId).putExtra("room-type", 1)).setup().get();
        waitFor("the password prompt", () -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        assertNull(room.roomInfo);

        PasswordDialog prompt = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.dialog_room_password_input)).setText("2468");
        prompt.findViewById(R.id.dialog_room_password_ok).performClick();
        waitFor("entering after the password", () -> room.rtmJoined);
        assertFalse(room.isFinishing());
        assertEquals("Locked", room.roomInfo.roomName);
    }

    @Test
    public void hostsChatLineAndKickReachTheViewersRoomOverRtm() throws Exception {
        Store store = BackendServer.store();
        Store.User host = store.create("rtm-host@example.com", "secret5");
        Store.User viewer = store.create("rtm-viewer@example.com", "secret6");
        String roomId = openRoom(store, host, "Chatty", null);

        UserLoginInfo.getInstance().saveLogin(viewer.uid, store.openSession(viewer), 1);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("room-id", roomId).putExtra("room-type", 1)).setup().get();
        waitFor("the viewer's room", () -> room.rtmJoined);

        // The host, on its own device, says hello in the room channel.
        RtmClient hostClient = otherDevice(host.uid);
        RtmChannel channel = hostClient.createChannel(room.roomInfo.channelName, new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int memberCount) {
            }

            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        channel.join(null);
        channel.sendMessage(hostClient.createMessage("{\"cmd\":1,\"data\":{\"fromUserId\":\"" + host.uid
                + "\",\"fromUserName\":\"Host\",\"message\":\"welcome all\"}}"), null);
        waitFor("the chat line", () -> {
            androidx.recyclerview.widget.RecyclerView list = room.messageList;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.live_message_item_text);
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

    /** The user opens a party room through the backend, as the prepare screen does (pwd: null for an open room). */
    private static String openRoom(Store store, Store.User user, String name, String pwd) {
        UserLoginInfo.getInstance().saveLogin(user.uid, store.openSession(user), 2);
        Map<String, String> params = new HashMap<>();
        params.put("roomName", name);
        params.put("type", "1");
        if (pwd != null) {
            params.put("pwd", pwd);
        }
        AtomicReference<String> roomId = new AtomicReference<>();
        ApiClient.request(ApiDomains.buildApiUrl("/live/party/create_room"), new RequestParams(params),
                new DataJsonHandler<LiveRoomActivity.CreateRoomResponse>(LiveRoomActivity.CreateRoomResponse.class) {
                    @Override
                    public void onSuccess(LiveRoomActivity.CreateRoomResponse response) {
                        roomId.set(response.data.roomId);
                    }
                });
        waitFor("the room", () -> roomId.get() != null);
        return roomId.get();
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
        client.login(null, String.valueOf(uid), null);
        return client;
    }

    @Test
    public void hostAcceptsAnotherHostsPkInviteAndThePkStarts() throws Exception {
        Store store = BackendServer.store();
        Store.User other = store.create("pk-other@example.com", "secret7");
        Store.User host = store.create("pk-host@example.com", "secret8");
        String otherRoom = openRoom(store, other, "Other room", null);

        UserLoginInfo.getInstance().saveLogin(host.uid, store.openSession(host), 2);
        LiveRoomActivity room = Robolectric.buildActivity(LiveRoomActivity.class, roomIntent()
                .putExtra("is-room-owner", true).putExtra("create-room", true)
                .putExtra("room-name", "My live").putExtra("room-type", 2)).setup().get();
        waitFor("the host's room", () -> room.rtmJoined);

        RtmClient otherClient = otherDevice(other.uid);
        otherClient.sendMessageToPeer(String.valueOf(host.uid), otherClient.createMessage("{\"cmd\":25,\"data\":{\"fromRoomId\":\""
                + otherRoom + "\",\"fromRoomName\":\"Other room\",\"toRoomId\":\"" + room.roomId + "\"}}"), null, null);
        waitFor("the PK invitation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && room.joinPkDeadline > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        waitFor("the PK", () -> room.isPkActive);
        assertEquals(View.VISIBLE, room.pkLayout.getVisibility());
        assertEquals(other.uid, room.getOpponentUid(room.pkInfo));
        assertTrue(room.pkTimer != null);
        // The fight phase runs, its timer from the backend.
        waitFor("the PK state", () -> room.pkState != null);
        assertEquals(1, room.pkState.time_left_status);

        // The host backs the other side with a gift from the PK layout: it counts for that side.
        host.coins = 1000;
        IMGiftBean.IMGift rose = new IMGiftBean.IMGift();
        rose.setId(1);
        rose.setName("Rose");
        rose.setCoin(10);
        GiftCache.getInstance().setGiftList(Collections.singletonList(rose), null, null, null, null, null);
        room.pkLayout.findViewById(R.id.support2).performClick();
        RecyclerView grid = room.giftDialog.findViewById(R.id.w3im_gift_grid);
        waitFor("the gift grid", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        room.giftDialog.findViewById(R.id.w3im_gift_send).performClick();
        waitFor("the PK score", () -> room.pkState.room2_score == 10);
        assertEquals(990, host.coins);
    }
}
