/*
 * Resolves the URL a game opens with: a cached local index.html, otherwise a zip that is
 * downloaded and extracted in the background, or the online fallback URL when the download is
 * already running, too slow, or fails. loadGame posts every listener callback on the main thread.
 * Its IO task, a 250 ms progress tick and the dialog's cancel handler share one DownloadState, and
 * only the one that first claims the finished flag calls the listener. prefetchGame reuses
 * fetchAndExtract on unmetered networks, and loadingNames stops both paths from downloading the
 * same name at once.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.chat.moko.R;
import com.qy.viso.common.bean.GameInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads game zips in the background, extracts them into external storage,
 * and returns file:// URLs to the local index.html.
 */
public abstract class GameZipLoader {

    private static final String TAG = "GameZipLoader";
    /**
     * The tick switches to the fallback after 12 s no matter how much has arrived.
     */
    private static final int FALLBACK_PROGRESS_DELAY_MS = 12000;
    /**
     * The tick also switches once 5 s have passed since the start and no bytes have arrived for 5
     * s.
     */
    private static final int DOWNLOAD_STALL_FALLBACK_MS = 5000;

    /**
     * Listener callbacks, dialog updates and the progress tick all run through this main-thread
     * handler.
     */
    private static final android.os.Handler mainHandler =
            new android.os.Handler(android.os.Looper.getMainLooper());
    private static final java.util.concurrent.ExecutorService ioExecutor =
            java.util.concurrent.Executors.newCachedThreadPool();
    /**
     * Holds the names being downloaded right now, for both prefetches and loads. add() returns
     * false for a name already present, and that return value is how a caller detects a download
     * already in progress.
     */
    private static final Set loadingNames =
            Collections.synchronizedSet(new HashSet());
    /**
     * With a single thread, queued prefetches download one at a time. Foreground loads use
     * ioExecutor and are not held up by them.
     */
    private static final java.util.concurrent.ExecutorService prefetchExecutor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Downloads and extracts the zip on an unmetered network so a later open can use the local copy.
     */
    public static void prefetchGame(final Context context, final String gameApi) {
        // Null or empty input is ignored without any callback.
        if (context == null || TextUtils.isEmpty(gameApi)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String name = gameApi.trim();
        // This early check on the caller's thread avoids queuing work that would be skipped
        // anyway.
        if (!isUnmeteredNetworkAvailable(appContext)
                || getCachedGameDir(appContext, name) != null) {
            return;
        }
        prefetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The checks are repeated on the worker because the network or the cache may have
                // changed while the task waited in the queue. add() claims the name, and the task
                // skips it if a load already holds it.
                if (!isUnmeteredNetworkAvailable(appContext)
                        || getCachedGameDir(appContext, name) != null
                        || !loadingNames.add(name)) {
                    return;
                }
                boolean succeeded = false;
                try {
                    // A fresh DownloadState is never cancelled, so a prefetch runs until it
                    // finishes or hits an I/O error.
                    fetchAndExtract(appContext, name, new DownloadState());
                    Log.d(TAG, "zip prefetched " + name);
                    succeeded = true;
                } catch (Exception e) {
                    Log.w(TAG, "zip prefetch failed " + name + ": " + e.getMessage());
                } finally {
                    // On failure the name is released in finally. On success it is released just
                    // after. In both cases a later load can claim it.
                    if (!succeeded) {
                        loadingNames.remove(name);
                    }
                }
                if (succeeded) {
                    loadingNames.remove(name);
                }
            }
        });
    }

    /**
     * Resolves a game launch URL, downloading and extracting a zip when needed.
     */
    public static void loadGame(final Context context,
                                final String gameApi,
                                final String fallbackUrl,
                                final GameInfo gameInfo,
                                final GameUtil.GameUrlListener listener) {
        // Without a listener there is nobody to report to, so no download starts.
        if (listener == null) {
            return;
        }
        // A blank name goes straight to postResult, which delivers the fallback URL, or a failure
        // when that is empty too.
        if (context == null || TextUtils.isEmpty(gameApi) || TextUtils.isEmpty(gameApi.trim())) {
            postResult(fallbackUrl, listener);
            return;
        }

        final Context appContext = context.getApplicationContext();
        final String name = gameApi.trim();

        final File cached = getCachedGameDir(appContext, name);
        if (cached != null) {
            // The query string from the fallback URL is appended to the local file URL. The
            // callback is still posted, so it always arrives asynchronously on the main thread.
            final String cachedUrl = Uri.fromFile(cached).toString()
                    + GameUtil.extractQuery(fallbackUrl);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGameUrlFetched(cachedUrl);
                }
            });
            return;
        }

        // A download for this name is already running, from a prefetch or another load. Rather
        // than wait, this call opens the fallback, or fails if there is none.
        if (!loadingNames.add(name)) {
            postResult(fallbackUrl, listener);
            return;
        }

        final DownloadState state = new DownloadState();

        final LoadingDialog[] dialogRef = new LoadingDialog[1];
        // The dialog is built only when the context is an Activity that is not finishing.
        // Otherwise the load runs with no UI.
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null && !activity.isFinishing()) {
            dialogRef[0] = new LoadingDialog(activity, gameInfo, new Runnable() {
                @Override
                public void run() {
                    // Setting cancelled makes downloadZip stop at its next chunk. The listener
                    // hears a failure only if the tick or the IO result has not already claimed
                    // finished.
                    state.cancelled.set(true);
                    if (state.finished.compareAndSet(false, true)) {
                        listener.onGameUrlFailed();
                    }
                }
            });
        }
        final LoadingDialog loadingDialog = dialogRef[0];
        if (loadingDialog != null) {
            // The dialog appears only after 400 ms, and only if the load is still pending, so fast
            // loads never flash it.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!state.finished.get() && !state.cancelled.get()) {
                        loadingDialog.show();
                    }
                }
            }, 400);
        }

        final boolean hasFallback = !TextUtils.isEmpty(fallbackUrl);
        // Runs every 250 ms on the main thread until the load finishes or is cancelled. It
        // refreshes the dialog and decides whether to give up on the zip.
        final Runnable progressTick = new Runnable() {
            @Override
            public void run() {
                if (state.finished.get() || state.cancelled.get()) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                if (loadingDialog != null) {
                    loadingDialog.updateProgress(state.downloadedBytes, state.totalBytes);
                }
                // Example: at 6000 ms with the last chunk at 500 ms, both the 5 s elapsed test and
                // the 5500 ms stall test pass, so it falls back. At 12000 ms it falls back even if
                // bytes are still arriving.
                boolean shouldFallback = now - state.startTime >= FALLBACK_PROGRESS_DELAY_MS
                        || (now - state.startTime >= DOWNLOAD_STALL_FALLBACK_MS
                        && now - state.lastProgressTime >= DOWNLOAD_STALL_FALLBACK_MS);
                // Without a fallback URL a slow download keeps ticking and waits for the IO
                // result.
                if (shouldFallback && hasFallback
                        && state.finished.compareAndSet(false, true)) {
                    Log.w(TAG, "zip slow ("
                            + state.downloadedBytes + "/" + state.totalBytes + " in " + (now - state.startTime) + "ms)"
                            + ", open online " + name);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    state.openedOnline = true;
                    // On an unmetered network the download is left running so the extracted copy
                    // is cached for next time. Otherwise it is cancelled to stop spending metered
                    // data.
                    if (!isUnmeteredNetworkAvailable(appContext)) {
                        state.cancelled.set(true);
                    }
                    listener.onGameUrlFetched(fallbackUrl);
                    return;
                }
                // The tick reschedules itself. IO completion removes it.
                mainHandler.postDelayed(this, 250);
            }
        };
        mainHandler.postDelayed(progressTick, 250);

        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File indexHtml = null;
                try {
                    indexHtml = fetchAndExtract(appContext, name, state);
                } catch (Exception e) {
                    Log.w(TAG, "zip load failed " + name + ": " + e.getMessage());
                } finally {
                    // The name is released whether extraction succeeded or failed, before the
                    // result is posted.
                    loadingNames.remove(name);
                }
                final File finalIndexHtml = indexHtml;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tick is stopped and the dialog closed even when another path already
                        // delivered the outcome.
                        mainHandler.removeCallbacks(progressTick);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // If a cancel or a fallback already claimed finished, the listener has
                        // been called once and stays silent here. Any extracted game still stays
                        // on disk for the next launch.
                        if (!state.finished.compareAndSet(false, true)) {
                            return;
                        }
                        if (finalIndexHtml != null) {
                            String localUrl = Uri.fromFile(finalIndexHtml).toString()
                                    + GameUtil.extractQuery(fallbackUrl);
                            listener.onGameUrlFetched(localUrl);
                        } else if (hasFallback) {
                            listener.onGameUrlFetched(fallbackUrl);
                        } else {
                            listener.onGameUrlFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns index.html from an already extracted zip cache, or null.
     */
    static File getCachedGameDir(Context context, String gameApi) {
        try {
            File root = context.getExternalFilesDir("games");
            if (root == null) {
                return null;
            }
            // Each game has its own directory under external "games", named by the SHA-256 hex of
            // its trimmed URL.
            File gameDir = new File(root, GameUtil.sha256Hex(gameApi));
            File indexHtml = GameUtil.findIndexHtml(gameDir);
            // The directory counts as a hit only with both the .complete marker and an index.html.
            // A half-finished extraction never has the marker.
            if (new File(gameDir, ".complete").isFile() && indexHtml != null) {
                GameUtil.touchGameDir(gameDir);
                return indexHtml;
            }
        } catch (Exception e) {
            // Any exception, including a hashing failure, is logged and treated as a cache miss.
            Log.w(TAG, "check cache failed", e);
        }
        return null;
    }

    /**
     * Reports the URL if it is non-empty and otherwise a failure, always through the main handler.
     */
    private static void postResult(final String url, final GameUtil.GameUrlListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    listener.onGameUrlFetched(url);
                } else {
                    listener.onGameUrlFailed();
                }
            }
        });
    }

    private static File fetchAndExtract(Context context, String name, DownloadState state)
            throws IOException, NoSuchAlgorithmException {
        File root = context.getExternalFilesDir("games");
        if (root == null) {
            throw new IOException("external files directory unavailable");
        }
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("external files directory unavailable");
        }

        String digest = GameUtil.sha256Hex(name);
        // The .part file sits outside the try below. A failed or cancelled download therefore
        // leaves its bytes behind, and downloadZip resumes from them on the next attempt.
        File zipFile = new File(root, digest + ".part");
        downloadZip(name, zipFile, state);
        // A cancel that arrives after the last chunk still stops extraction here. The complete
        // .part is kept, and the next attempt gets 416 and goes straight to extraction.
        if (state.cancelled.get()) {
            throw new IOException("cancelled");
        }
        // Extraction goes into a temporary directory, which is checked and marked, then renamed
        // into place. A directory under the final name is therefore always complete.
        File tempDir = new File(root, digest + ".tmp");
        GameUtil.deleteRecursively(tempDir);
        if (!tempDir.mkdirs()) {
            throw new IOException("cannot create temp game directory");
        }
        try {
            GameUtil.unzipGame(zipFile, tempDir);
            if (GameUtil.findIndexHtml(tempDir) == null) {
                throw new IOException("index.html is missing from game zip");
            }
            File marker = new File(tempDir, ".complete");
            if (!marker.createNewFile()) {
                throw new IOException("cannot mark game extraction complete");
            }
            File gameDir = new File(root, digest);
            // Any older copy is removed so the rename has a free target.
            GameUtil.deleteRecursively(gameDir);
            if (!tempDir.renameTo(gameDir)) {
                throw new IOException("cannot move game directory into place");
            }
            zipFile.delete();
            GameUtil.touchGameDir(gameDir);
            GameUtil.pruneGameDirs(root, gameDir);
            return GameUtil.findIndexHtml(gameDir);
        } catch (IOException e) {
            // An extraction failure deletes both the zip and the temp directory, so the next
            // attempt downloads from scratch instead of reusing a bad archive.
            zipFile.delete();
            GameUtil.deleteRecursively(tempDir);
            throw e;
        }
    }

    private static void downloadZip(String urlSpec,
                                    File target,
                                    DownloadState state) throws IOException {
        // The size of any existing .part file is the offset to resume from.
        long existingBytes = target.isFile() ? target.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(urlSpec).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        if (existingBytes > 0) {
            connection.setRequestProperty("Range", "bytes=" + existingBytes + "-");
        }
        try {
            int status = connection.getResponseCode();
            // A resume counts only when the server answers 206 to a Range request. A 200 means the
            // full body was sent, and the file is then opened without append and rewritten from
            // the start.
            boolean resumed = status == HttpURLConnection.HTTP_PARTIAL && existingBytes > 0;
            // 416 on a Range request means nothing lies past the existing bytes. The part is
            // treated as complete and state is left untouched.
            if (status == 416 && existingBytes > 0) {
                return;
            }
            if (status < 200 || status >= 300) {
                throw new IOException("zip download HTTP " + status);
            }
            long contentLength = connection.getContentLengthLong();
            long baseBytes = resumed ? existingBytes : 0;
            // Example: 3,000,000 bytes on disk plus a 206 with length 2,000,000 give total
            // 5,000,000 and downloaded 3,000,000. An unknown length gives total 0, which shows the
            // dialog as indeterminate.
            state.totalBytes = contentLength > 0 ? baseBytes + contentLength : 0;
            state.downloadedBytes = baseBytes;
            state.lastProgressTime = SystemClock.elapsedRealtime();
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                 FileOutputStream out = new FileOutputStream(target, resumed)) {
                byte[] buffer = new byte[32768];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Cancellation is checked after each read, before writing. At most one 32 KB
                    // chunk is read after a cancel.
                    if (state.cancelled.get()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, read);
                    state.downloadedBytes += read;
                    // Each chunk refreshes lastProgressTime, which drives the tick's stall test.
                    state.lastProgressTime = SystemClock.elapsedRealtime();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
    /**
     * Returns true only when an active network is connected and not metered. A missing manager or
     * any exception gives false.
     */
    static boolean isUnmeteredNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null || manager.getActiveNetworkInfo() == null
                    || !manager.getActiveNetworkInfo().isConnected()) {
                return false;
            }
            return !manager.isActiveNetworkMetered();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Shared between the IO thread and the main thread. The flags are atomic and the counters
     * volatile. Only downloadZip writes the byte counts, on the download thread.
     */
    private static final class DownloadState {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Claimed by compareAndSet by the cancel handler, the fallback tick or the IO result. Only
         * the first to claim it calls the listener.
         */
        final AtomicBoolean finished = new AtomicBoolean(false);
        /**
         * Set when the state is created, so the stall test also covers time spent connecting
         * before any bytes arrive.
         */
        volatile long lastProgressTime = SystemClock.elapsedRealtime();
        final long startTime = SystemClock.elapsedRealtime();
        volatile long totalBytes;
        volatile long downloadedBytes;
        volatile boolean openedOnline;
    }

    private static final class LoadingDialog {
        private final Dialog dialog;
        private final android.widget.ProgressBar progressBar;
        private final android.widget.TextView detailText;

        LoadingDialog(final Activity activity, GameInfo gameInfo, final Runnable onCancel) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            android.view.View root = android.view.LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_game_zip_loading, null, false);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(
                        Color.TRANSPARENT));
            }
            // The back button cancels, but a touch outside does not. The close button calls
            // cancel(), so both routes reach the same onCancel handler.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onCancel.run();
                }
            });
            root.findViewById(R.id.game_zip_close).setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            dialog.cancel();
                        }
                    });
            progressBar = root.findViewById(R.id.game_zip_progress);
            detailText = root.findViewById(R.id.game_zip_detail);
            android.widget.TextView nameView = root.findViewById(R.id.game_zip_name);
            android.widget.ImageView cover = root.findViewById(R.id.game_zip_cover);
            android.widget.ImageView icon = root.findViewById(R.id.game_zip_icon);
            if (gameInfo != null) {
                try {
                    nameView.setText(gameInfo.getGameName(activity));
                } catch (Exception ignored) {
                }
                // The cover uses the banner image, or the icon when there is no banner.
                String bannerUrl = !TextUtils.isEmpty(gameInfo.bannerImage)
                        ? gameInfo.bannerImage : gameInfo.icon;
                if (!TextUtils.isEmpty(bannerUrl)) {
                    Glide.with(activity).load(bannerUrl).centerCrop().into(cover);
                }
                if (!TextUtils.isEmpty(gameInfo.icon)) {
                    Glide.with(activity).load(gameInfo.icon).into(icon);
                } else if (gameInfo.iconResId != 0) {
                    icon.setImageResource(gameInfo.iconResId);
                }
            }
            // Starts in indeterminate mode showing "…" until the tick reports bytes.
            updateProgress(0, 0);
        }

        void updateProgress(long done, long total) {
            if (total > 0) {
                // The percentage is capped at 100. Example: 2,621,440 of 10,485,760 bytes shows
                // "25%  ·  2.5 / 10.0 MB".
                int pct = (int) Math.min(100, (done * 100) / total);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(pct);
                detailText.setText(java.lang.String.format(java.util.Locale.US,
                        "%d%%  ·  %.1f / %.1f MB",
                        pct, done / 1048576f, total / 1048576f));
            } else {
                // With an unknown total, only the downloaded megabytes are shown, or "…" before
                // any bytes arrive.
                progressBar.setIndeterminate(true);
                detailText.setText(done > 0
                        ? java.lang.String.format(java.util.Locale.US, "%.1f MB", done / 1048576f)
                        : "…");
            }
        }

        void show() {
            // A failure to show is logged instead of thrown.
            try {
                dialog.show();
            } catch (Exception e) {
                Log.w(TAG, "cannot show loading card", e);
            }
        }

        void dismiss() {
            try {
                // Dismissing is safe to call more than once; the load path may call it after the
                // tick already did.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
