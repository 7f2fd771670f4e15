/*
 * Small draggable window a connected call is shown in outside the call screen. It shows the peer's
 * remote video in a fixed-size container with the call time over it. The window manager places it
 * through windowParams, which must be set with setWindowParams before dragging has any effect.
 * Touches tell a drag from a tap: dragging moves the window and records its x, and a tap calls the
 * manager's minimizeCall. The inner CallStateListener, taken from getAgoraAVChatStateListener,
 * updates the time and video and removes the window on hangup.
 */
package com.qy.viso.agora.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.qy.viso.agora.helper.AgoraAVChatManager;
import com.qy.viso.agora.helper.AgoraAVChatState;
import com.qy.viso.view.BeautyPanel;

import app.util.DensityUtil;
import avchat.CallStateListener;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * The small window a connected call shrinks to (over other apps and screens). It shows the
 * peer's video, or the timer for audio calls, can be dragged, and brings the call screen back
 * when tapped. It ends itself when the call hangs up.
 */
public class AgoraAVChatFloatingView extends FrameLayout {
    /**
     * Movement threshold in raw screen pixels: a gesture becomes a drag once either axis has moved
     * more than 10 px from the down point.
     */
    private static final int TAP_SLOP = 10;

    private final FrameLayout videoContainer;
    private final TextView timeText;
    private WindowManager.LayoutParams windowParams;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragged;

    public AgoraAVChatFloatingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoContainer = new FrameLayout(context);
        // The video area has a fixed size of 90×160 dp, converted to pixels once at construction.
        addView(videoContainer, new LayoutParams(DensityUtil.dpToPx(90), DensityUtil.dpToPx(160)));
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setPadding(12, 8, 12, 8);
        // The time label sits over the bottom centre of the video; its padding is given in raw
        // pixels.
        addView(timeText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setWindowParams(WindowManager.LayoutParams params) {
        this.windowParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The window position at touch-down is stored so each move sets an absolute
                // position from the start point and errors do not add up. Without params, the
                // start is 0,0.
                downX = windowParams != null ? windowParams.x : 0;
                downY = windowParams != null ? windowParams.y : 0;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once set, dragged stays true for the rest of the gesture, even if the finger
                // comes back within the slop.
                if (Math.abs(dx) > TAP_SLOP || Math.abs(dy) > TAP_SLOP) {
                    dragged = true;
                }
                // Moves before the slop, without params, or while the view is detached are
                // swallowed without moving anything. For example, a start x of 100 and a finger 25
                // px to the right gives x 125.
                if (dragged && windowParams != null && isAttachedToWindow()) {
                    windowParams.x = downX + (int) dx;
                    windowParams.y = downY + (int) dy;
                    // The last x is kept in a shared static field on DensityUtil, outside this
                    // view.
                    DensityUtil.floatWindowX = windowParams.x;
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.updateViewLayout(this, windowParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap.
                if (!dragged) {
                    performClick();
                }
                return true;
            default:
                // Other actions, such as cancel, go to FrameLayout's default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Back to the call screen, which takes the call over from this window.
        AgoraAVChatManager.getInstance().minimizeCall();
        return true;
    }

    public CallStateListener getAgoraAVChatStateListener() {
        return listener;
    }

    // The small window has no controls, preview or dialogs, so the listener methods for those
    // have nothing to do here.
    private final CallStateListener listener = new CallStateListener() {
        @Override
        public void onJoinChannel(boolean success) {
        }

        @Override
        public void onCallStateChanged(AgoraAVChatState state) {
        }

        @Override
        public void onCallDuration(long duration) {
            // The duration goes to TimeUtil.formatTime as it arrives from the manager.
            timeText.setText(TimeUtil.formatTime(duration));
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // With no engine there is nothing to bind a renderer to, so the event is ignored.
            RtcEngine engine = AgoraAVChatManager.getInstance().getRtcEngine();
            if (engine == null) {
                return;
            }
            // Clearing first keeps a repeated first-frame event from adding a second renderer
            // surface.
            videoContainer.removeAllViews();
            SurfaceView view = RtcEngine.CreateRendererView(getContext());
            videoContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            engine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            // GONE hides the video area and takes it out of layout, leaving the time label.
            videoContainer.setVisibility(muted ? GONE : VISIBLE);
        }

        @Override
        public void onLocalVideoStateChanged(boolean showingText) {
        }

        @Override
        public void setLocalPreview(TextureView preview) {
        }

        @Override
        public void showBeautyDialog(BeautyPanel.OnBeautyChangeListener listener) {
        }

        @Override
        public void showGiftDialog() {
        }

        @Override
        public void takeSnapshot() {
            // Before layout the container has zero size and a bitmap cannot be made, so the
            // request is ignored.
            if (videoContainer.getWidth() <= 0 || videoContainer.getHeight() <= 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(videoContainer.getWidth(), videoContainer.getHeight(), Bitmap.Config.ARGB_8888);
            // The manager copies the renderer surface itself when it can and returns true;
            // otherwise the container is drawn into the bitmap and handed to the manager.
            if (AgoraAVChatManager.getInstance().copySurfaceSnapshot(videoContainer.getChildAt(0), bitmap, videoContainer)) {
                return;
            }
            videoContainer.draw(new android.graphics.Canvas(bitmap));
            AgoraAVChatManager.getInstance().onSnapshotTaken(bitmap);
        }

        @Override
        public void onHangup() {
            // The manager forgets this window while it clears the call, so the window takes
            // itself down here.
            if (isAttachedToWindow()) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(AgoraAVChatFloatingView.this);
            }
        }

        @Override
        public void release() {
            // Drops the renderer view so the call screen can bind its own renderer to the call.
            videoContainer.removeAllViews();
        }
    };
}
