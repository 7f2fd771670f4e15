package com.qy.viso.live.activity;

import testsupport.Await;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.main.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.BackendServer;
import backend.Store;

/**
 * A viewer's home tab plays a live host's video on the host's card. In a class of its own, so no
 * room, channel or reply left by another test's live rooms is in the way.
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
}
