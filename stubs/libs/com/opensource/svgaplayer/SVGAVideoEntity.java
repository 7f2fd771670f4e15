// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGAVideoEntity): a parsed animation: its view
// box size, frame rate and frame count (the sprites themselves are not kept; see SVGAParser).
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.utils.SVGARect;

public class SVGAVideoEntity {
    private final SVGARect videoSize;
    private final int fps;
    private final int frames;

    public SVGAVideoEntity(SVGARect videoSize, int fps, int frames) {
        this.videoSize = videoSize;
        this.fps = fps <= 0 ? 20 : fps;
        this.frames = Math.max(1, frames);
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
