/*
 * Starts live previews on fully visible room cards of a RecyclerView once scrolling settles, and
 * tears them all down when scrolling starts or conditions fail. A main-thread tick runs refresh
 * every 2 seconds while active. Each refresh picks up to two eligible cards on Wi-Fi or one
 * otherwise, closes entries that no longer match and opens the rest through PreviewManager,
 * attaching a TextureView once a handle is ready. Watch time runs from the first attached view
 * until no entry has a view, and is stored per day and user in SharedPreferences. Once 3 minutes
 * are used in a day, no preview opens. start begins the ticking and stop ends it.
 */
package live.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.moko.R;
import com.qy.viso.agora.activity.AgoraChatCallActivity;
import com.qy.viso.common.bean.UserLoginInfo;
import com.qy.viso.live.adapter.RoomListV2Adapter;

import app.util.MemoryTrimmer;

import io.agora.vlive.protocol.model.model.RoomInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** 窗口预览管理器。 */
public final class RoomPreviewController {

    /** 滚动静止后多久才认为稳定低速，开始预览。 */
    private static final long STABLE_DELAY_MS = 600L;
    /** 用户每天看预览的总时长上限。 */
    private static final long DAILY_LIMIT_MS = 3L * 60L * 1000L;
    private static final String PREF_NAME = "home_card_preview";

    private final Fragment fragment;
    private final RecyclerView recyclerView;
    private final RoomListV2Adapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** roomId -> 预览条目（一个房间一条）。 */
    private final Map<String, PreviewEntry> previews = new HashMap<>();
    /**
     * Set by start and cleared by stop. While it is false the tick stops reposting and
     * attachPreview adds no views.
     */
    private boolean active;
    private boolean scrolling;
    /**
     * elapsedRealtime when the first preview view of the current stretch was attached, or 0 when
     * no time is being counted.
     */
    private long previewStartMs;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            // The tick reschedules itself only while active, so stop ends the loop by removing the
            // pending post and clearing the flag.
            if (active) {
                handler.postDelayed(this, 2_000L);
            }
        }
    };

    public RoomPreviewController(Fragment fragment, RecyclerView recyclerView, RoomListV2Adapter adapter) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Any drag or fling closes every preview at once. Returning to idle restarts the
                // tick 600 ms later, after removing any earlier pending tick, so only one tick is
                // queued.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (scrolling) {
                    stopAll();
                } else {
                    handler.removeCallbacks(tickRunnable);
                    handler.postDelayed(tickRunnable, STABLE_DELAY_MS);
                }
            }
        });
    }

    public void start() {
        // Repeated start calls keep a single tick loop.
        if (active) {
            return;
        }
        active = true;
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, STABLE_DELAY_MS);
    }

    public void stop() {
        active = false;
        handler.removeCallbacks(tickRunnable);
        stopAll();
    }

    private void refresh() {
        if (!active || scrolling || !canPreview() || MemoryTrimmer.isInCooldown()) {
            stopAll();
            return;
        }
        // The loop below stops collecting once this count is reached, taking cards in child order
        // from the top.
        int maxCount = isWifiConnected() ? 2 : 1;
        List<String> wantRoomIds = new ArrayList<>();
        Map<String, ViewGroup> containers = new HashMap<>();
        Map<String, RoomInfo> infos = new HashMap<>();
        Rect rect = new Rect();
        for (int i = 0; i < recyclerView.getChildCount() && wantRoomIds.size() < maxCount; i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildViewHolder(child).getAdapterPosition();
            // Adapter positions include header rows, so the header count is subtracted before
            // indexing data. Header rows, footer rows and a NO_POSITION holder fall outside the
            // range and are skipped.
            position -= adapter.getHeaderLayoutCount();
            if (position < 0 || position >= adapter.getData().size()) {
                continue;
            }
            RoomInfo info = adapter.getData().get(position);
            // A card qualifies only when all of these checks pass. It needs a non-empty roomId, a
            // positive ownerId and no password, and the owner must not be the logged-in user.
            if (info == null
                    || info.homeRowType != 0
                    || info.isHome
                    || info.type != 2
                    || info.hasPassword()
                    || info.ownerId <= 0
                    || info.ownerDual != 1
                    || info.ownerPreview != 1
                    || TextUtils.isEmpty(info.roomId)
                    || info.ownerId == UserLoginInfo.getInstance().getUid()) {
                continue;
            }
            View background = child.findViewById(R.id.live_room_list_item_background);
            if (!(background instanceof ViewGroup)) {
                continue;
            }
            // getGlobalVisibleRect reports only the on-screen part, so only fully visible cards
            // are kept. For example, a 300 px tall background with 250 px on screen is skipped.
            if (!background.getGlobalVisibleRect(rect)
                    || rect.height() < background.getHeight()
                    || rect.width() < background.getWidth()) {
                continue;
            }
            wantRoomIds.add(info.roomId);
            containers.put(info.roomId, (ViewGroup) background);
            infos.put(info.roomId, info);
        }
        List<String> closeRoomIds = new ArrayList<>(previews.keySet());
        for (String roomId : closeRoomIds) {
            PreviewEntry entry = previews.get(roomId);
            // A preview view with no parent means it was removed from the card after being
            // attached.
            boolean detached = entry != null && entry.view != null && entry.view.getParent() == null;
            // An entry is closed if its card is no longer wanted, its handle was closed elsewhere,
            // its view lost its parent, or its card now has a different background ViewGroup. An
            // entry with no view yet has a null container and skips that last test.
            if (!wantRoomIds.contains(roomId)
                    || entry == null
                    || entry.handle.isClosed()
                    || detached
                    || (entry.container != null && entry.container != containers.get(roomId))) {
                closePreview(roomId);
            }
        }
        for (String roomId : wantRoomIds) {
            if (previews.containsKey(roomId)) {
                continue;
            }
            RoomInfo info = infos.get(roomId);
            final ViewGroup targetContainer = containers.get(roomId);
            // The channel name comes from partyChannelName. A non-numeric roomId makes it null, so
            // openPreview returns null and the card is skipped. The true argument asks for the low
            // stream.
            PreviewManager.PreviewHandle handle = PreviewManager.getInstance().openPreview(
                    PreviewManager.partyChannelName(roomId), info.ownerId, true, "home_card",
                    new PreviewManager.PreviewListener() {
                        @Override
                        public void onReady(PreviewManager.PreviewHandle h) {
                            PreviewEntry e = previews.get(roomId);
                            // Stale callbacks are dropped: the entry must still exist for this
                            // handle and have no view yet. This also ignores the replayed onReady
                            // for a handle that was attached directly below.
                            if (e == null || e.handle != h || e.view != null) {
                                return;
                            }
                            // targetContainer is the card background seen when the preview was
                            // opened; refresh closes the entry if the card later shows a different
                            // background.
                            attachPreview(e, targetContainer);
                        }

                        @Override
                        public void onFailed(PreviewManager.PreviewHandle h) {
                            PreviewEntry e = previews.get(roomId);
                            if (e != null && e.handle == h) {
                                closePreview(roomId);
                            }
                        }
                    });
            if (handle == null) {
                continue;
            }
            PreviewEntry entry = new PreviewEntry(roomId, handle);
            previews.put(roomId, entry);
            // A reused handle that is already ready is attached now instead of waiting for the
            // posted onReady.
            if (handle.isActive()) {
                attachPreview(entry, targetContainer);
            }
        }
        // Runs after opening, so the daily cap also covers time in the current, unsaved stretch.
        checkDailyLimit();
    }

    private boolean canPreview() {
        /* 通话界面中不开预览 */
        if (AgoraChatCallActivity.inCallScreen) {
            return false;
        }
        if (fragment.getActivity() == null || !fragment.isResumed() || !recyclerView.isShown()) {
            return false;
        }
        if (!recyclerView.getGlobalVisibleRect(new Rect())) {
            return false;
        }
        // This compares only the stored total for today; the running stretch is added in
        // checkDailyLimit.
        return getTodayWatchTime() < DAILY_LIMIT_MS;
    }

    private void attachPreview(PreviewEntry entry, ViewGroup container) {
        Context ctx = fragment.getContext();
        // A ready callback that arrives after stop attaches nothing.
        if (ctx == null || !active) {
            return;
        }
        TextureView preview = PreviewManager.getInstance().createPreviewView(ctx, entry.handle);
        if (preview == null) {
            return;
        }
        entry.view = preview;
        entry.container = container;
        preview.setAlpha(0f);
        // Index 1 places the preview just above the container's first child, so the container must
        // already have at least one child. The preview fades in over 250 ms from alpha 0.
        container.addView(preview, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preview.animate().alpha(1f).setDuration(250L).start();
        // Only the first attached view starts the clock, so overlapping previews are counted once:
        // two previews shown together for 10 seconds add 10 seconds.
        if (previewStartMs == 0L) {
            previewStartMs = SystemClock.elapsedRealtime();
        }
    }

    private void closePreview(String roomId) {
        PreviewEntry entry = previews.remove(roomId);
        if (entry == null) {
            return;
        }
        detachView(entry);
        // PreviewManager.closePreview clears the listener, so no callback for this handle reaches
        // the controller afterwards.
        PreviewManager.getInstance().closePreview(entry.handle);
        flushWatchTime();
    }

    private static void detachView(PreviewEntry entry) {
        View preview = entry.view;
        if (preview != null) {
            ViewGroup parent = (ViewGroup) preview.getParent();
            if (parent != null) {
                parent.removeView(entry.view);
            }
            entry.view = null;
        }
    }

    private void flushWatchTime() {
        boolean activePreview = false;
        for (PreviewEntry entry : previews.values()) {
            if (entry.view != null) {
                activePreview = true;
                break;
            }
        }
        // Time is saved only once no preview view remains, and only if a stretch was started.
        if (activePreview || previewStartMs <= 0L) {
            return;
        }
        long used = SystemClock.elapsedRealtime() - previewStartMs;
        // The start is reset before saving, so a second flush in the same stretch adds nothing.
        previewStartMs = 0L;
        saveWatchTime(used);
    }

    private void stopAll() {
        List<String> roomIds = new ArrayList<>(previews.keySet());
        for (String roomId : roomIds) {
            closePreview(roomId);
        }
        // Also saves an open stretch when previews was already empty.
        flushWatchTime();
    }

    private void checkDailyLimit() {
        // Example: 150000 ms stored today plus a stretch running for 40000 ms gives 190000, which
        // reaches the 180000 ms cap. stopAll then closes everything and saves the 40000 ms, so the
        // stored total becomes 190000.
        if (getTodayWatchTime() + (previewStartMs > 0L ? SystemClock.elapsedRealtime() - previewStartMs : 0L)
                >= DAILY_LIMIT_MS) {
            stopAll();
        }
    }

    private String todayKey() {
        // The key joins the local date and the user id, so each user gets a new allowance each
        // day. A stretch flushed after midnight is added to the new day.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                + "_" + UserLoginInfo.getInstance().getUid();
    }

    private long getTodayWatchTime() {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return 0L;
        }
        String key = todayKey();
        return preferences.getLong(key, 0L);
    }

    private void saveWatchTime(long time) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null || time <= 0L) {
            return;
        }
        String key = todayKey();
        SharedPreferences.Editor editor = preferences.edit();
        // Every other key, such as an earlier day or another user, is removed in the same edit, so
        // the file keeps only the current key.
        Set<String> keys = preferences.getAll().keySet();
        for (String k : keys) {
            if (!k.equals(key)) {
                editor.remove(k);
            }
        }
        // Adds to the stored total and writes it with apply, which writes to disk asynchronously.
        editor.putLong(key, preferences.getLong(key, 0L) + time).apply();
    }

    private SharedPreferences getPreferences() {
        Context context = recyclerView.getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private boolean isWifiConnected() {
        try {
            // Any failure here counts as not Wi-Fi, which limits refresh to one preview.
            ConnectivityManager manager = (ConnectivityManager) recyclerView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager == null
                    ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Throwable ignore) {
            return false;
        }
    }

    public void removePreview(String roomId) {
        // Public exit for a single card. Unlike the close path in refresh, a preview already
        // showing video is handed off, so PreviewManager.getPreview can return it to another
        // screen for 6 seconds.
        PreviewEntry entry = previews.remove(roomId);
        if (entry == null) {
            return;
        }
        detachView(entry);
        /* 已出画的预览移交，其余直接关闭 */
        if (entry.handle.isActive()) {
            PreviewManager.getInstance().handOff(entry.handle);
        } else {
            PreviewManager.getInstance().closePreview(entry.handle);
        }
        flushWatchTime();
    }

    /**
     * One per room in previews. attachPreview sets view and container together, and detachView
     * clears only view.
     */
    private static final class PreviewEntry {
        final String roomId;
        final PreviewManager.PreviewHandle handle;
        TextureView view;
        ViewGroup container;

        PreviewEntry(String roomId, PreviewManager.PreviewHandle handle) {
            this.roomId = roomId;
            this.handle = handle;
        }
    }
}
