/*
 * Keeps per-contact chat background images as local JPEG files and shows them in an ImageView. The
 * preferences named "vip_file_name" hold two kinds of entries: a key built from the logged-in uid
 * and the contact maps to a background URL, and each URL maps to the local file it was saved to.
 * loadBackground asks resolveBackground for a path. When no usable file exists, resolveBackground
 * starts downloadBackground, which writes the bitmap, records the mappings and reports through
 * DownloadCallback. The static bgPath holds a shared default path set by preloadBackground and is
 * the fallback result.
 */
package app.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chat.moko.R;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.viso.common.bean.UserLoginInfo;

import java.io.File;
import java.io.FileOutputStream;

import logging.Logger2;
import app.util.AppUtils;
import com.bumptech.glide.request.transition.Transition;
import core.AppContext;
import prefs.SpUtils;

public abstract class ChatBackgroundManager {

    /**
     * Files are written directly into this folder under the app's internal files directory, and
     * downloadBackground creates the folder when it is missing.
     */
    private static final String chatBgDir = AppContext.get().getFilesDir() + "/chat_bg/";
    private static String bgUrl = "";
    /**
     * This is the shared fallback that resolveBackground returns when no contact file is found. It
     * is set by preloadBackground or by a download started with isBg true, and cleared when
     * preloadBackground gets an empty URL.
     */
    private static String bgPath = "";

    private static String bgKey(String contact) {
        // Uid and contact are joined with no separator, so uid 42 and contact "abc" give
        // "chat_bg_42abc". The value stored under this key is a URL, not a file path.
        return "chat_bg_" + UserLoginInfo.getInstance().getUid() + contact;
    }

    private static void resetBackground(boolean clearConfig, ImageView imageView, String contact) {
        // The contact's stored URL is cleared only when asked; the view falls back to the plain
        // chat background color either way.
        if (clearConfig) {
            SpUtils.of(AppContext.get(), "vip_file_name").put(bgKey(contact), "");
        }
        imageView.setImageResource(R.color.message_chat_bg);
    }

    /**
     * Runs asynchronously through Glide, and the callback fires once per call: true after the file
     * and mappings are written, false on a load or write failure. isBg decides whether the file
     * becomes the shared default or is tied to the contact.
     */
    public static void downloadBackground(String url, app.chat.ChatBackgroundManager.DownloadCallback cb, String contact, boolean isBg) {
        Glide.with(AppContext.get())
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The file name is the current time in milliseconds, so every download
                        // writes a new file; an older file for the same URL stays on disk while
                        // the URL mapping moves to the new one.
                        String path = app.chat.ChatBackgroundManager.chatBgDir + TimeUtil.currentTimeMillis() + ".jpg";
                        try {
                            File file = new File(app.chat.ChatBackgroundManager.chatBgDir);
                            if (!file.exists()) {
                                file.mkdir();
                            }

                            File bgFile = new File(path);
                            if (bgFile.exists()) {
                                bgFile.delete();
                            }

                            // JPEG at quality 100; the stream is closed before any mapping is
                            // saved.
                            try (FileOutputStream fos = new FileOutputStream(bgFile)) {
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            }
                            if (isBg) {
                                app.chat.ChatBackgroundManager.bgPath = path;
                            } else {
                                // With no contact, as in preloadBackground, no contact mapping is
                                // written, but the URL-to-path entry below is still saved.
                                if (!TextUtils.isEmpty(contact)) {
                                    app.chat.ChatBackgroundManager.saveBgPathByUrl(contact, url);
                                }
                            }
                            app.chat.ChatBackgroundManager.saveBgPath(url, path);
                            if (cb != null) {
                                cb.onDownloadEnd(true);
                            }

                        } catch (Exception e) {
                            // Write or mapping errors report false, show the network-failure toast
                            // and log the exception.
                            if (cb != null) {
                                cb.onDownloadEnd(false);
                            }
                            AppUtils.showToast(R.string.fail_to_net);
                            Logger2.getInstance().logException(e);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);

                        if (cb != null) {
                            cb.onDownloadEnd(false);
                        }
                        AppUtils.showToast(R.string.fail_to_net);
                    }
                });
    }

    /**
     * Returns a local path when its file exists. Otherwise it starts a download if there is a URL
     * and returns the shared bgPath field; the local bgPath variables shadow that field only
     * inside their blocks. A null contact returns null at once.
     */
    private static String resolveBackground(String contact, String url, boolean isBg, DownloadCallback cb) {
        if (contact == null) return null;
        SpUtils spUtils = SpUtils.of(AppContext.get(), "vip_file_name");
        // With isBg the caller's url decides. An empty url clears the contact's stored URL. A
        // cached file for url re-points the contact to url when the stored value is empty or does
        // not end with url.
        if (isBg) {
            String bgPath = (String) spUtils.get(bgKey(contact), "");
            if (TextUtils.isEmpty(url)) {
                if (!TextUtils.isEmpty(bgPath)) {
                    saveBgPathByUrl(contact, "");
                }
            } else {
                String localPath = (String) spUtils.get(url, "");
                if (!TextUtils.isEmpty(localPath)) {
                    if (new File(localPath).exists()) {
                        if (TextUtils.isEmpty(bgPath) || !bgPath.endsWith(url)) {
                            saveBgPathByUrl(contact, url);
                        }
                        return localPath;
                    } else {
                        // The recorded file is gone, so it is fetched again; this call returns the
                        // fallback, and the new file is usable only after the callback reports
                        // success.
                        downloadBackground(url, cb, contact, false);
                    }
                } else {
                    downloadBackground(url, cb, contact, false);
                }
            }
        } else {
            // Without isBg the contact's stored URL decides. The passed url is used only to
            // download again when that stored URL has no file on disk.
            String bgPath = (String) spUtils.get(bgKey(contact), "");
            if (!TextUtils.isEmpty(bgPath)) {
                String localPath = (String) spUtils.get(bgPath, "");
                if (!TextUtils.isEmpty(localPath)) {
                    if (new File(localPath).exists()) {
                        return localPath;
                    } else {
                        if (!TextUtils.isEmpty(url)) {
                            downloadBackground(url, cb, contact, false);
                        }
                    }
                } else if (!TextUtils.isEmpty(url)) {
                    downloadBackground(url, cb, contact, false);
                }
            }
        }
        return bgPath;
    }

    private static void saveBgPath(String url, String path) {
        SpUtils.of(AppContext.get(), "vip_file_name").put(url, path);
    }

    private static void saveBgPathByUrl(String contact, String url) {
        SpUtils.of(AppContext.get(), "vip_file_name").put(bgKey(contact), url);
    }

    public static String loadBackground(ImageView imageView, String contact, String url, boolean isBg, DownloadCallback cb) {
        String bgPath = resolveBackground(contact, url, isBg, cb);
        // On success the result is the contact's stored URL, not the image path. It is read after
        // resolveBackground may have changed it.
        if (!TextUtils.isEmpty(bgPath)) {
            AppUtils.loadImage(AppContext.get(), bgPath, R.color.message_chat_bg, imageView);
            return (String) SpUtils.of(AppContext.get(), "vip_file_name").get(bgKey(contact), "");
        } else {
            // No path: with isBg the contact's stored URL is cleared as well.
            resetBackground(isBg, imageView, contact);
            return null;
        }
    }

    /**
     * Warms the shared default. A cached file is used at once; otherwise a download with no
     * contact and no callback sets bgPath when it completes.
     */
    public static void preloadBackground(String url) {
        if (!TextUtils.isEmpty(url)) {
            bgUrl = url;
            String localPath = (String) SpUtils.of(AppContext.get(), "vip_file_name").get(url, "");
            if (TextUtils.isEmpty(localPath)) {
                downloadBackground(url, null, null, true);
            } else {
                if (!new File(localPath).exists()) {
                    downloadBackground(url, null, null, true);
                } else {
                    bgPath = localPath;
                }
            }
        } else {
            bgPath = "";
        }
    }

    public interface DownloadCallback {
        void onDownloadEnd(boolean isSuccess);
    }

}
