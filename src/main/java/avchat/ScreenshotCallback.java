package avchat;

import android.graphics.Bitmap;

/** Receives one snapshot of the call's video (AgoraAVChatManager.takeSnapshot). */
public interface ScreenshotCallback {
    void onScreenshot(Bitmap bitmap);
}
