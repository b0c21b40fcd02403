/*
 * Robolectric tests for three helpers: the small-stream encoder defaults, the pinch-zoom region
 * mapper, and the audio and video dump folders. The zoom tests drive PlayTouchScale through a
 * callback that copies each reported region into an array. Each region is then compared with
 * values worked out by hand.
 */
package com.ez.basertc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ez.basertc.ConstantKeys;
import com.ez.basertc.RTCConstant;
import com.ez.basertc.RTCConstant.ERTCVideoResolution;
import com.ez.ezrtc.impl.PlayTouchScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    // ------------------------------------------------------------------ EncoderParamUtils

    /** Every big resolution gets the small one of its aspect ratio, at the small fps and bitrate. */
    @Test
    public void smallStreamParamsFollowTheAspectRatio() {
        // Runs over every enum value, so a resolution with any other aspect ratio fails the 16:9
        // assertion below.
        for (ERTCVideoResolution big : ERTCVideoResolution.values()) {
            ERTCVideoResolution expected;
            if (big.getWidth() == big.getHeight()) {
                expected = ERTCVideoResolution.ERTCVideoResolution_120_120;
            } else if (big.getWidth() * 3 == big.getHeight() * 4) {
                expected = ERTCVideoResolution.ERTCVideoResolution_160_120;
            } else {
                // Anything not square or 4:3 must be 16:9; for example, 1280x720 gives 11520 ==
                // 11520.
                assertEquals(big + " is 16:9", big.getWidth() * 9, big.getHeight() * 16);
                expected = ERTCVideoResolution.ERTCVideoResolution_160_90;
            }
            RTCConstant.ERTCVideoEncParam small = EncoderParamUtils.getDefaultSmallVideoEncoderParam(big);
            assertEquals(big.name(), expected, small.videoResolution);
            assertEquals(ConstantKeys.videoFpsSmall, small.videoFps);
            // The bitrate is the small resolution's own recommended value, not a share of the big
            // stream's bitrate.
            assertEquals("the small resolution's bitrate", expected.getRecommendBitrate(), small.videoBitrate);
        }
    }

    // ------------------------------------------------------------------ PlayTouchScale

    /** Video 1920x1080 shown in a 960x540 view, so one view pixel is two frame pixels. */
    private static PlayTouchScale scale(int[] region) {
        // The listener receives the visible region in frame pixels, as left, top, right and
        // bottom.
        PlayTouchScale scale = new PlayTouchScale((left, top, right, bottom) -> {
            region[0] = left;
            region[1] = top;
            region[2] = right;
            region[3] = bottom;
        });
        // The frame size is needed as well as the view size, because regions are reported in frame
        // coordinates.
        scale.setClientInfo(1920, 1080);
        scale.setPlayViewWH(960, 540);
        return scale;
    }

    /**
     * Zoom keeps the pinch point's place in the frame; scale 1 reports -1s; a drag moves the
     * region against the finger and is pushed back inside the frame at every edge.
     */
    @Test
    public void playTouchScaleRegions() {
        int[] region = new int[4];
        PlayTouchScale scale = scale(region);
        scale.resetZoom();
        // At scale 1 the region is reported as all -1s, meaning no crop.
        assertArrayEquals(new int[]{-1, -1, -1, -1}, region);

        // Scale 2 shows half the frame, 960x540, which fills the 960x540 view one to one. The
        // pinch at view point (480,270) is frame point (960,540), and it stays centred, so left =
        // 960 - 480 = 480 and top = 540 - 270 = 270.
        scale.zoomScale(2f, 480, 270);
        assertArrayEquals("centred half", new int[]{480, 270, 1440, 810}, region);
        // A drag of (-100,50) moves the region the opposite way: left 480 + 100 = 580, top 270 -
        // 50 = 220.
        scale.zoomMove(-100, 50);
        assertArrayEquals("against the finger", new int[]{580, 220, 1540, 760}, region);
        // This drag would put left at 580 - 600 = -20 and top at 220 - 300 = -80. Both are clamped
        // to 0, and the region keeps its 960x540 size.
        scale.zoomMove(600, 300);
        assertArrayEquals("left and top edges", new int[]{0, 0, 960, 540}, region);
        // This drag overshoots the far edges, so right and bottom are clamped to 1920 and 1080,
        // and left and top follow at 960 and 540.
        scale.zoomMove(-2000, -2000);
        assertArrayEquals("right and bottom edges", new int[]{960, 540, 1920, 1080}, region);

        // At 1.5 the region is 1280x720. Keeping the pinch point at frame (960,540) would give 960
        // to 2240, so the region is shifted back to end at 1920 and 1080.
        scale.zoomScale(1.5f, 0, 0);
        assertArrayEquals("zooming out at the edge stays inside", new int[]{640, 360, 1920, 1080}, region);
        scale.zoomScale(1f, 0, 0);
        assertArrayEquals(new int[]{-1, -1, -1, -1}, region);
        // At scale 1, a drag reports the whole frame in real coordinates instead of -1s, because
        // there is no slack to move it by.
        scale.zoomMove(300, 300);
        assertArrayEquals("at scale 1 the whole frame, nothing to move", new int[]{0, 0, 1920, 1080}, region);
    }

    /** An app sets the sizes and pinches; the first zoom must centre on the pinch too. */
    @Test
    public void firstZoomCentresWithoutReset() {
        int[] region = new int[4];
        // No resetZoom first, so this checks that the initial state already behaves as centred
        // scale 1.
        scale(region).zoomScale(2f, 480, 270);
        assertArrayEquals(new int[]{480, 270, 1440, 810}, region);
    }

    // ------------------------------------------------------------------ AVFilesUtils

    @Test
    public void avFilesPathsAndDelete() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Both dump folder names add a suffix to the Movies folder path, so the folders sit beside
        // it, not inside it.
        String movies = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        String audioPath = AVFilesUtils.getAVAudioFilePath(context);
        String videoPath = AVFilesUtils.getAVVideoFilePath(context);
        assertEquals(movies + "_Audio", audioPath);
        assertEquals(movies + "_Video", videoPath);
        assertNotEquals(audioPath, videoPath);
        // Returns false when neither folder exists.
        assertFalse("nothing to delete", AVFilesUtils.deleteAVFile(context));

        File audio = new File(audioPath);
        // A nested subfolder checks that deletion is recursive.
        File video = new File(videoPath, "sub");
        assertTrue(audio.mkdirs() && video.mkdirs());
        assertTrue(new File(audio, "a.pcm").createNewFile());
        assertTrue(new File(video, "v.h264").createNewFile());
        // A file inside Movies checks that deletion leaves the folder the dump folders are named
        // after untouched.
        File movie = new File(movies, "keep.mp4");
        assertTrue(movie.createNewFile());

        // True once both folders are removed along with their contents.
        assertTrue(AVFilesUtils.deleteAVFile(context));
        assertFalse(new File(audioPath).exists());
        assertFalse(new File(videoPath).exists());
        assertTrue("the Movies folder itself is left", movie.exists());
    }
}
