// Stand-in for the Agora RTC SDK 3.x and its servers: the in-process registry of channels that
// RtcEngine and RtcChannel join. Joining reports join success to the joiner and tells the others of a
// broadcaster (and the joiner of the broadcasters already there); leaving, and a broadcaster turning
// audience, is reported as onUserOffline; a broadcaster muting its audio or video is reported too.
// State changes at the call; every callback is posted to the main looper, in order.
package io.agora.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocalChannels {

    /** What other members see of one member at one moment. */
    static final class Peer {
        final int uid;
        final boolean broadcaster;
        final boolean audio;
        final boolean video;
        final int width;
        final int height;

        Peer(int uid, boolean broadcaster, boolean audio, boolean video, int width, int height) {
            this.uid = uid;
            this.broadcaster = broadcaster;
            this.audio = broadcaster && audio;
            this.video = broadcaster && video;
            this.width = width;
            this.height = height;
        }
    }

    /** A user in a channel: the engine itself or one of its RtcChannels. Callbacks run on the main looper. */
    abstract static class Member {
        String channelId;
        int uid;
        long joinedAt;

        /** This member's current state, with its uid. */
        abstract Peer peer();

        abstract void joined(String channel, int uid);

        abstract void left(IRtcEngineEventHandler.RtcStats stats);

        abstract void userJoined(Peer peer, int elapsed);

        abstract void userOffline(int uid, int reason);

        abstract void userMuteVideo(int uid, boolean muted, int elapsed);

        abstract void userMuteAudio(int uid, boolean muted);

        int elapsed() {
            return (int) (SystemClock.elapsedRealtime() - joinedAt);
        }
    }

    private static final Map<String, List<Member>> CHANNELS = new HashMap<>();
    /** Uids the registry hands out for uid 0 (the real service assigns one too). */
    private static int nextUid = 1_000_000_000;

    private LocalChannels() {
    }

    static synchronized int join(final Member m, final String channel, int uid) {
        if (channel == null || channel.isEmpty() || uid < 0) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (m.channelId != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        List<Member> members = CHANNELS.get(channel);
        if (members == null) {
            members = new ArrayList<>();
            CHANNELS.put(channel, members);
        }
        if (uid == 0) {
            do {
                uid = nextUid++;
            } while (find(members, uid) != null);
        } else if (find(members, uid) != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        m.channelId = channel;
        m.uid = uid;
        m.joinedAt = SystemClock.elapsedRealtime();
        final int assigned = uid;
        post(() -> m.joined(channel, assigned));
        final Peer me = m.peer();
        for (final Member other : members) {
            final Peer them = other.peer();
            if (them.broadcaster) {
                post(() -> m.userJoined(them, m.elapsed()));
            }
            if (me.broadcaster) {
                post(() -> other.userJoined(me, other.elapsed()));
            }
        }
        members.add(m);
        return 0;
    }

    static synchronized void leave(final Member m) {
        List<Member> members = m.channelId == null ? null : CHANNELS.get(m.channelId);
        if (members == null) {
            return;
        }
        members.remove(m);
        if (members.isEmpty()) {
            CHANNELS.remove(m.channelId);
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = m.elapsed() / 1000;
        stats.users = members.size() + 1;
        final int uid = m.uid;
        if (m.peer().broadcaster) {
            for (final Member other : members) {
                post(() -> other.userOffline(uid, Constants.USER_OFFLINE_QUIT));
            }
        }
        m.channelId = null;
        post(() -> m.left(stats));
    }

    /** Tells the others what changed in m since before was taken (role, audio or video). */
    static synchronized void changed(Member m, Peer before) {
        List<Member> members = m.channelId == null ? null : CHANNELS.get(m.channelId);
        if (members == null) {
            return;
        }
        final Peer now = m.peer();
        for (final Member other : members) {
            if (other == m) {
                continue;
            }
            if (before.broadcaster != now.broadcaster) {
                if (now.broadcaster) {
                    post(() -> other.userJoined(now, other.elapsed()));
                } else {
                    post(() -> other.userOffline(now.uid, Constants.USER_OFFLINE_BECOME_AUDIENCE));
                }
                continue;
            }
            if (before.video != now.video) {
                post(() -> other.userMuteVideo(now.uid, !now.video, other.elapsed()));
            }
            if (before.audio != now.audio) {
                post(() -> other.userMuteAudio(now.uid, !now.audio));
            }
        }
    }

    private static Member find(List<Member> members, int uid) {
        for (Member m : members) {
            if (m.uid == uid) {
                return m;
            }
        }
        return null;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
