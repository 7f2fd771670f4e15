/*
 * Creates two engines in one app, joins each to the same channel with its own uid, and checks
 * through recorded callback strings that each side hears its own join and then the other's, and
 * that the first side later hears the second one leave. The test idles the main looper before each
 * check so that queued callbacks run first.
 */
package io.agora.rtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Two uids joining one channel are each told of the other, and leaving is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtcChannelJoinTest {

    /**
     * Each of the three callbacks appends one string to events in arrival order, so a single list
     * comparison checks both which events came and their order.
     */
    private static IRtcEngineEventHandler recorder(List<String> events) {
        return new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                events.add("joined " + uid);
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                events.add("user " + uid);
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                events.add("offline " + uid);
            }
        };
    }

    @Test
    public void twoUidsInOneChannelSeeEachOther() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        RtcEngine a = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", recorder(first));
        RtcEngine b = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", recorder(second));

        assertEquals(0, a.joinChannel(null, "room-1", "", 11));
        assertEquals(0, b.joinChannel(null, "room-1", "", 22));
        shadowOf(Looper.getMainLooper()).idle();
        // a joined first, so it records its own join and then uid 22; b records its own join and
        // then uid 11, who was already in the channel.
        assertEquals(Arrays.asList("joined 11", "user 22"), first);
        assertEquals(Arrays.asList("joined 22", "user 11"), second);

        b.leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 because the two join events already fill positions 0 and 1.
        assertEquals("offline 22", first.get(2));
        RtcEngine.destroy();
    }
}
