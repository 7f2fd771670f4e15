package com.qy.viso.live.activity;

import testsupport.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.live.adapter.RoomListV2Adapter;
import com.qy.viso.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;
import io.agora.vlive.protocol.model.model.RoomInfo;
import testsupport.Device;

/**
 * A viewer's home tab lists the open live rooms, page after page, and plays a live host's video on
 * the host's card. In a class of its own, so no room, channel or reply left by another test's live
 * rooms is in the way.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomCardPreviewTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough for the whole card: a clipped card gets no preview
    public void aLiveHostsCardOnTheHomeTabShowsTheHostsVideo() {
        Store store = BackendServer.store();
        Store.User host = store.create("preview-host@example.com", "secret30");
        Store.User viewer = store.create("preview-viewer@example.com", "secret31");
        LiveRoomActivityTest.goLive(store, host, "Preview", 2);
        MainActivity main = LiveRoomActivityTest.mainScreen(store, viewer).get();
        // once the list stands still, the card's cover shows the host's video above the avatar
        StringBuilder seen = new StringBuilder();
        boolean shown = Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = main.findViewById(R.id.host_in_room_list_recycler);
            seen.setLength(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup cover = list.getChildAt(i).findViewById(R.id.live_room_list_item_background);
                if (cover == null) {
                    continue;
                }
                seen.append(" card at ").append(cover.getTop() + list.getChildAt(i).getTop())
                        .append(" with ").append(cover.getChildCount()).append(" layers;");
                if (cover.getChildAt(1) instanceof TextureView) {
                    return true;
                }
            }
            return false;
        });
        assertTrue("no preview on the home tab:" + seen, shown);
    }

    @Test
    public void theHomeTabListsAllSixtyOpenRoomsOnceMoreAreLoaded() {
        Store store = BackendServer.store();
        // 60 hosts open a live room each: more than one page (50) of the list
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            opened.add("Lane " + i);
            new Device("Lanehost" + i, 2).post("/live/party/create_room", "roomName", "Lane " + i, "pwd", "", "type", "2");
        }
        MainActivity main = LiveRoomActivityTest.mainScreen(store, store.create("lanes-viewer@example.com", "secret32")).get();
        RecyclerView list = main.findViewById(R.id.host_in_room_list_recycler);
        Set<String> listed = new HashSet<>();
        BooleanSupplier countListed = () -> {
            for (RoomInfo room : ((RoomListV2Adapter) list.getAdapter()).getData()) {
                if (opened.contains(room.roomName)) {
                    listed.add(room.roomName);
                }
            }
            return listed.size() >= 50;
        };
        assertTrue("the first page", Await.until(countListed));

        // the viewer swipes up the list for more
        list.scrollBy(0, 600);
        list.fling(0, 8000);
        Await.until(() -> countListed.getAsBoolean() && listed.size() == 60);
        assertEquals(60, listed.size());
    }
}
