// Stand-in for the Agora RTC SDK 3.x: VideoEncoderConfiguration. The in-process engine uses its size
// and orientation as the size remote users are told of.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);
    public static final VideoDimensions VD_840x480 = new VideoDimensions(840, 480);

    public enum FRAME_RATE {
        /**
         * Only 15, 24 and 30 fps are defined here. The SDK's FRAME_RATE also offers other rates,
         * such as 1, 7, 10 and 60 fps.
         */
        FRAME_RATE_FPS_15(15), FRAME_RATE_FPS_24(24), FRAME_RATE_FPS_30(30);

        private final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE, ORIENTATION_MODE_FIXED_LANDSCAPE, ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public VideoDimensions dimensions;
    public int frameRate;
    /** 0 lets the engine pick the standard bitrate. */
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration() {
        this(VD_640x360, FRAME_RATE.FRAME_RATE_FPS_15, 0, ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.getValue();
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
