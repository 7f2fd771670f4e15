package com.qy.viso.mission.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera preview surface of the recorder and the video-match screen. A pinch reports the
 * zoom factor and a single tap the touch (for focusing) to the OnZoomListener.
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    public interface OnZoomListener {
        /** factor is the pinch's scale since the last report; true when it was applied. */
        boolean onZoomChanged(float factor);

        boolean onSingleTapUp(MotionEvent e);
    }

    private OnZoomListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public CameraPreviewFrameView(Context context) {
        this(context, null);
    }

    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener != null && listener.onZoomChanged(detector.getScaleFactor());
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener != null && listener.onSingleTapUp(e);
            }
        });
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            handled = gestureDetector.onTouchEvent(event) || handled;
        }
        return handled || super.onTouchEvent(event);
    }
}
