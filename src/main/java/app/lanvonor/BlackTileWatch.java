/*
 * Flags video tiles that stay black and tells the host to cover them, driven by a tick posted to
 * the main looper once a second. The event callbacks (onFrameRendered, onStateChanged, checkStall,
 * checkRebind) record per-uid timestamps and state codes in maps, and checkTiles reads those maps
 * to decide when a visible tile has gone black and why. A black tile ends when a frame arrives,
 * when the tile leaves the visible list, or on stop. Each start, end and rebind is sent to
 * analytics with its duration. The callbacks and the tick do nothing until start has run.
 */
package app.lanvonor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.analytics.MultiEventLogger;

import java.util.ArrayList;
import java.util.HashMap;

public final class BlackTileWatch {

	/**
	 * Supplies view state and performs tile actions; if isActive returns false, the next tick
	 * stops the watch.
	 */
	public interface WatchHost {

		boolean isActive();

		boolean isOwner();

		int[] getVisibleTiles();

		boolean isOwnTile(int uid);

		/**
		 * A false result counts as not done, so the pending rebind is tried again on a later
		 * checkRebind.
		 */
		boolean rebind(int uid);

		void setBlackTile(int uid, boolean on);

		String getRoomId();

	}

	private final WatchHost host;

	private final String tag;

	public BlackTileWatch(WatchHost watchHost) {
		this(watchHost, "pk_video_black");
	}

	public BlackTileWatch(WatchHost watchHost, String analyticsTag) {
		host = watchHost;
		tag = analyticsTag;
	}

	/**
	 * How long a newly visible tile may go without any usable frame before it is flagged
	 * no_first_frame.
	 */
	private static final long FIRST_FRAME_GRACE = 8000L;

	/**
	 * A shorter limit for a tile that has never shown a frame but is stalled with a state code
	 * whose last two digits are 5 or 7.
	 */
	private static final long FIRST_FRAME_GRACE_STATE = 3000L;

	/**
	 * How long a stall may last, once a frame has been seen, before the tile counts as black.
	 */
	private static final long STATE_BLACK_MS = 3000L;

	private static final long NO_FRAME_MS = 4500L;

	private static final int REBIND_MIN_INTERVAL = 6000;

	private static final int REBIND_MAX = 5;

	private static final int REBIND_DECODING_GRACE_MS = 2000;

	private static final int STALL_REBIND_MS = 6000;

	/**
	 * A frame recorded more than this long before the tile became visible is ignored as a first
	 * frame.
	 */
	private static final long FRAME_ANCHOR_MAX_LAG = 3000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The per-uid maps are keyed by Integer uid; the time maps hold elapsedRealtime values as
	 * Long.
	 */
	private final HashMap lastFrameTime = new HashMap();

	private final HashMap stallStart = new HashMap();

	/**
	 * Holds state * 100 + reason; for example, state 3 with reason 7 is stored as 307.
	 */
	private final HashMap stateCodes = new HashMap();

	private final HashMap blackStart = new HashMap();

	private final HashMap firstSeen = new HashMap();

	private final HashMap causes = new HashMap();

	private final HashMap pendingSince = new HashMap();

	private final HashMap lastRebind = new HashMap();

	private final HashMap rebindCount = new HashMap();

	private boolean running = false;

	private static long now() {
		return SystemClock.elapsedRealtime();
	}

	private final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			checkTiles();
		}
	};

	/**
	 * Any Throwable from the host or the analytics call is swallowed, so reporting never breaks
	 * the watch loop.
	 */
	private void report(String phase, int uid, String cause, long ms) {
		try {
			Bundle params = new Bundle();
			params.putString("phase", phase);
			params.putString("tile", host.isOwnTile(uid) ? "own" : "peer");
			params.putString("cause", cause != null ? cause : "");
			params.putString("dur_ms", String.valueOf(ms));
			params.putString("viewer", host.isOwner() ? "owner" : "audience");
			params.putString("uid", String.valueOf(uid));
			String room = host.getRoomId();
			params.putString("room", room != null ? room : "");
			MultiEventLogger.logToProviders(tag, "", ms, params);
		} catch (Throwable igonred) {
		}
	}

	public static void reportRelay(String phase, int code, int count, String room) {
		try {
			Bundle params = new Bundle();
			params.putString("phase", phase);
			params.putString("code", String.valueOf(code));
			params.putString("retry", String.valueOf(count));
			params.putString("room", room != null ? room : "");
			MultiEventLogger.logToProviders("pk_relay", "", count, params);
		} catch (Throwable igonred) {
		}
	}

	/**
	 * The host flag is cleared even when no start time exists; the analytics report is sent only
	 * when a start time existed.
	 */
	private void endBlackTile(int uid, String reason) {
		Long start = (Long) blackStart.remove(Integer.valueOf(uid));
		String cause = (String) causes.remove(Integer.valueOf(uid));
		host.setBlackTile(uid, false);
		if (start != null) {
			long cost = now() - start.longValue();
			Log.d("PkVideoWatch", "black tile end uid " + uid + " after " + cost + "ms by " + reason);
			report("end_" + reason, uid, cause, cost);
		}
	}

	/**
	 * Example: a tile first seen at t=10000 with no frames or states is flagged no_first_frame at
	 * t=18000. If it stalls at t=12000 with code 405, it is flagged no_first_frame_state_405 at
	 * t=15000 instead.
	 */
	private void checkTiles() {
		if (!running) {
			return;
		}
		// Returns before the repost at the end, so the tick loop ends here.
		if (!host.isActive()) {
			stop("inactive");
			return;
		}
		long now = now();
		int[] visible = host.getVisibleTiles();
		ArrayList list = new ArrayList();
		if (visible != null) {
			for (int i : visible) {
				if (i > 0) {
					Integer uid = Integer.valueOf(i);
					list.add(uid);
					if (!firstSeen.containsKey(uid)) {
						firstSeen.put(uid, Long.valueOf(now));
					}
					if (!blackStart.containsKey(uid)) {
						Long last = (Long) lastFrameTime.get(uid);
						String cause = null;
						// This drops a frame time left over from before the tile became visible.
						if (last != null && last.longValue() < ((Long) firstSeen.get(uid)).longValue() - FRAME_ANCHOR_MAX_LAG) {
							last = null;
						}
						if (last == null) {
							Integer code = (Integer) stateCodes.get(uid);
							Long stall = (Long) stallStart.get(uid);
							if (now - ((Long) firstSeen.get(uid)).longValue() >= FIRST_FRAME_GRACE) {
								cause = code == null ? "no_first_frame" : "no_first_frame_state_" + code;
							} else if (code != null && stall != null && now - stall.longValue() >= FIRST_FRAME_GRACE_STATE) {
								// For reasons below 100 this yields the reason itself; for
								// example, 305 gives 5.
								int sub = code.intValue() % 100;
								if (sub == 5 || sub == 7) {
									cause = "no_first_frame_state_" + code;
								}
							}
						} else {
							Long stall = (Long) stallStart.get(uid);
							// A long stall takes precedence over frame age when choosing the
							// cause.
							if (stall != null && now - stall.longValue() >= STATE_BLACK_MS) {
								Integer code = (Integer) stateCodes.get(uid);
								cause = "state_" + (code == null ? -1 : code.intValue());
							} else if (now - last.longValue() >= NO_FRAME_MS) {
								cause = "no_frame";
							}
						}
						if (cause != null) {
							blackStart.put(uid, Long.valueOf(now));
							causes.put(uid, cause);
							Log.w("PkVideoWatch", "black tile uid " + uid + " cause " + cause);
							host.setBlackTile(uid.intValue(), true);
							report("start", uid.intValue(), cause, 0);
						}
					}
				}
			}
		}
		// The keys are copied first because endBlackTile removes entries from blackStart.
		ArrayList stale = new ArrayList(blackStart.keySet());
		for (Object uid : stale) {
			if (!list.contains(uid)) {
				endBlackTile(((Integer) uid).intValue(), "tile_gone");
			}
		}
		// Tiles that are no longer visible lose their tracking, so a returning tile starts a fresh
		// grace period; rebind counts are kept.
		ArrayList known = new ArrayList(firstSeen.keySet());
		for (Object uid : known) {
			if (!list.contains(uid)) {
				firstSeen.remove(uid);
				lastFrameTime.remove(uid);
				stallStart.remove(uid);
				stateCodes.remove(uid);
				pendingSince.remove(uid);
			}
		}
		// Only a tick that reaches this point schedules the next one.
		handler.postDelayed(tickTask, 1000);
	}

	public void onFrameRendered(int uid) {
		if (!running) {
			return;
		}
		lastFrameTime.put(Integer.valueOf(uid), Long.valueOf(now()));
		stallStart.remove(Integer.valueOf(uid));
		stateCodes.remove(Integer.valueOf(uid));
		if (blackStart.containsKey(Integer.valueOf(uid))) {
			endBlackTile(uid, "frame");
		}
	}

	/**
	 * State 2 counts as a rendered frame. For states 0, 3 and 4, the stall start is kept from the
	 * first occurrence while the code is refreshed each time. Other states are only logged.
	 */
	public void onStateChanged(int uid, int state, int reason) {
		if (!running) {
			return;
		}
		Log.d("PkVideoWatch", "state uid " + uid + " state " + state + " reason " + reason);
		if (state == 2) {
			onFrameRendered(uid);
			return;
		}
		if (state == 0 || state == 3 || state == 4) {
			if (!stallStart.containsKey(Integer.valueOf(uid))) {
				stallStart.put(Integer.valueOf(uid), Long.valueOf(now()));
			}
			stateCodes.put(Integer.valueOf(uid), Integer.valueOf(state * 100 + reason));
		}
	}

	/**
	 * Positive activity counts as a frame unless a stall younger than STALL_REBIND_MS is recorded.
	 * For example, with a stall at t=1000, activity at t=5000 is ignored and activity at t=7000
	 * clears the stall and any black tile.
	 */
	public void checkStall(int uid, int activity) {
		if (!running || activity <= 0) {
			return;
		}
		Long stall = (Long) stallStart.get(Integer.valueOf(uid));
		if (stall != null && now() - stall.longValue() < STALL_REBIND_MS) {
			return;
		}
		onFrameRendered(uid);
	}

	/**
	 * Rebinds a tile that has been decoding without rendering for REBIND_DECODING_GRACE_MS, at
	 * most once per REBIND_MIN_INTERVAL and REBIND_MAX times in total. This applies only while the
	 * tile is visible, not already black, and the host is active; otherwise the pending time
	 * resets. Every path except the count limit ends in checkStall.
	 */
	public void checkRebind(int uid, int decoding, int rendering) {
		if (!running) {
			return;
		}
		if (decoding > 0 && rendering <= 0 && !blackStart.containsKey(Integer.valueOf(uid)) && firstSeen
				.containsKey(Integer.valueOf(uid)) && host.isActive()) {
			long now = now();
			Long since = (Long) pendingSince.get(Integer.valueOf(uid));
			if (since == null) {
				pendingSince.put(Integer.valueOf(uid), Long.valueOf(now));
			} else if (now - since.longValue() >= REBIND_DECODING_GRACE_MS) {
				Long last = (Long) lastRebind.get(Integer.valueOf(uid));
				int count = rebindCount.containsKey(Integer.valueOf(uid)) ? ((Integer) rebindCount.get(Integer.valueOf(uid))).intValue()
						: 0;
				if ((last != null && now - last.longValue() < REBIND_MIN_INTERVAL) || count >= REBIND_MAX) {
					// rebind limit reached: stop watching this tile's stats
					if (count >= REBIND_MAX) {
						return;
					}
				} else {
					boolean done = false;
					try {
						// A thrown exception is treated as not done, so pendingSince stays and the
						// rebind is retried on a later call.
						done = host.rebind(uid);
					} catch (Throwable e) {
						Log.w("PkVideoWatch", "rebind failed", e);
					}
					if (done) {
						lastRebind.put(Integer.valueOf(uid), Long.valueOf(now));
						rebindCount.put(Integer.valueOf(uid), Integer.valueOf(count + 1));
						pendingSince.remove(Integer.valueOf(uid));
						Log.w("PkVideoWatch", "decoding but not rendering, rebind uid " + uid + " #" + (count + 1));
						// The reported duration is how long decoding without rendering had been
						// pending.
						report("rebind", uid, "no_render", now - since.longValue());
					}
				}
			}
		} else {
			pendingSince.remove(Integer.valueOf(uid));
		}
		checkStall(uid, Math.max(decoding, rendering));
	}

	/**
	 * Lifts the rebind limits without touching black tiles or frame tracking.
	 */
	public void clearRebindState() {
		rebindCount.clear();
		lastRebind.clear();
		pendingSince.clear();
	}

	/**
	 * A second call while running is ignored. blackStart is not cleared here because stop ends
	 * every black tile before running turns false.
	 */
	public void start() {
		if (running) {
			return;
		}
		running = true;
		firstSeen.clear();
		lastFrameTime.clear();
		stallStart.clear();
		stateCodes.clear();
		pendingSince.clear();
		lastRebind.clear();
		rebindCount.clear();
		Log.d("PkVideoWatch", "start");
		// Removing the callback before posting keeps at most one tick queued.
		handler.removeCallbacks(tickTask);
		handler.postDelayed(tickTask, 1000);
	}

	/**
	 * Removing the callback first prevents an already queued tick from running. Each black tile
	 * ends with the stop reason, so analytics sees, for example, end_inactive.
	 */
	public void stop(String reason) {
		handler.removeCallbacks(tickTask);
		if (!running && blackStart.isEmpty()) {
			return;
		}
		running = false;
		Log.d("PkVideoWatch", "stop " + reason);
		ArrayList list = new ArrayList(blackStart.keySet());
		for (Object uid : list) {
			endBlackTile(((Integer) uid).intValue(), reason);
		}
		lastFrameTime.clear();
		stallStart.clear();
		stateCodes.clear();
		firstSeen.clear();
		pendingSince.clear();
		lastRebind.clear();
		rebindCount.clear();
	}

}
