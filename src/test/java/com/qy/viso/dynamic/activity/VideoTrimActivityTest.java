/*
 * Checks the trim screen end to end on a file whose contents are never decoded. describe registers
 * metadata for a path with Robolectric's ShadowMediaMetadataRetriever. The test writes a file of
 * zero bytes, starts the screen with that path, presses OK, and pumps the main looper until the
 * screen finishes. PostScreensTest calls describe for its recording before opening the same
 * screen.
 */
package com.qy.viso.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.chat.moko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Trimming a recorded video: OK trims and transcodes it and hands back the new file and length. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {

    /** What the platform reads from the video at path (there is no decoder here): 720x1280, 8 s. */
    public static void describe(String path) {
        // The metadata is keyed by the path string, so a caller must pass exactly the path the
        // screen will open.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // 240 frames over 8000 ms gives 30 frames per second.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "240");
    }

    @Test
    public void okReturnsTheTrimmedVideo() throws IOException, InterruptedException {
        // 4096 zero bytes make the file exist with a nonzero length; only the registered metadata
        // describes it.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recorded.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        String path = video.getAbsolutePath();
        describe(path);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoTrimActivity.class).putExtra("path", path);
        VideoTrimActivity activity = Robolectric.buildActivity(VideoTrimActivity.class, start).setup().get();
        activity.findViewById(R.id.activity_video_trim_ok).performClick();
        // Waits up to 15 s of wall time, idling the main looper and sleeping 10 ms each round so
        // work off the main thread can post the finish.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned path must name a file that exists, and the returned duration must be
        // positive.
        assertTrue(new File(result.getStringExtra("path")).exists());
        assertTrue(result.getLongExtra("duration", 0) > 0);
    }
}
