package io.agora.vlive.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qy.viso.MOKOApplication;

import io.agora.capture.video.camera.CameraManager;

/**
 * Camera preview of the go-live screens: while attached it is the shared camera capture's local
 * preview; the screen starts and stops the capture itself.
 */
public class CameraTextureView extends TextureView {

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CameraManager camera() {
        return ((MOKOApplication) getContext().getApplicationContext()).getCameraManager();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        camera().setLocalPreview(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        camera().setLocalPreview(null);
        super.onDetachedFromWindow();
    }
}
