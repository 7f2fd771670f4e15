// Stand-in for the Qiniu short-video SDK (com.qiniu.pili.droid.shortvideo): no native media engine or camera here.
package com.qiniu.pili.droid.shortvideo;

import android.hardware.Camera;

public class PLCameraSetting {
    CAMERA_FACING_ID cameraId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    CAMERA_PREVIEW_SIZE_RATIO previewSizeRatio = CAMERA_PREVIEW_SIZE_RATIO.RATIO_4_3;
    CAMERA_PREVIEW_SIZE_LEVEL previewSizeLevel = CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P;

    /** Asks the device: front and back by each camera's facing, the third by a third camera. */
    public static boolean hasCameraFacing(CAMERA_FACING_ID id) {
        int count = Camera.getNumberOfCameras();
        if (id == CAMERA_FACING_ID.CAMERA_FACING_3RD) {
            return count > 2;
        }
        int facing = id == CAMERA_FACING_ID.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public PLCameraSetting setCameraId(CAMERA_FACING_ID id) {
        cameraId = id;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
        previewSizeRatio = ratio;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
        previewSizeLevel = level;
        return this;
    }

    public enum CAMERA_FACING_ID {
        CAMERA_FACING_BACK,
        CAMERA_FACING_FRONT,
        CAMERA_FACING_3RD
    }

    /**
     * Only 4:3 is defined in this stub, while the library also offers 16:9; the stub recorder
     * builds 4:3 frames whatever is set.
     */
    public enum CAMERA_PREVIEW_SIZE_RATIO {
        RATIO_4_3
    }

    public enum CAMERA_PREVIEW_SIZE_LEVEL {
        PREVIEW_SIZE_LEVEL_720P,
        PREVIEW_SIZE_LEVEL_1200P
    }
}
