/*
 * Tests the streaming classes of this package under Robolectric: that StreamerSurfaceBuilder hands
 * its settings to the StreamerSurface it builds and picks encoders by mode, and that
 * VideoLetterboxCalc.calculateLetterboxing fills the five scale factors of a FlipCameraInfo. The
 * tests sit in the same package so they can read protected and package-private fields directly
 * instead of going through getters.
 */
package com.dorsara.libstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Handler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibstreamTest {

    /**
     * Each call returns a fresh builder, so the three builds in the test below do not share one.
     */
    private static StreamerSurfaceBuilder builder(Context context, Streamer.Listener listener, VideoConfig video) {
        StreamerSurfaceBuilder builder = new StreamerSurfaceBuilder();
        builder.setContext(context);
        builder.setListener(listener);
        builder.setUserAgent("cynora/1.0");
        builder.setVideoConfig(video);
        return builder;
    }

    @Test
    public void surfaceBuilderSetsUpTheStreamerOnlyWithAContext() {
        Context context = RuntimeEnvironment.getApplication();
        // Its getHandler returns null, so Streamer.report would run any event at once on the
        // calling thread; this test starts no capture or connection, so none fires.
        Streamer.Listener listener = new Streamer.Listener() {
            public Handler getHandler() { return null; }
            public void onConnectionStateChanged(int connectionId, Streamer.CONNECTION_STATE state, Streamer.STATUS status) {}
            public void onVideoCaptureStateChanged(Streamer.CAPTURE_STATE state) {}
            public void onAudioCaptureStateChanged(Streamer.CAPTURE_STATE state) {}
        };
        VideoConfig video = new VideoConfig();
        video.videoSize = new Streamer.Size(800, 480);

        // assertSame checks that the context, listener and video size are passed by reference, not
        // copied; the default mode is expected to get both an H.264 and an AAC encoder.
        StreamerSurface streamer = builder(context, listener, video).build();
        assertSame(context, streamer.mContext);
        assertSame(listener, streamer.mListener);
        assertEquals("cynora/1.0", streamer.mUserAgent);
        assertSame(video.videoSize, streamer.mVideoSize);
        assertEquals(Arrays.asList("video/avc", "audio/mp4a-latm"),
                Arrays.asList(streamer.mVideoEncoder.getEncoder(), streamer.mAudioEncoder.getEncoder()));
        // VIDEO_ONLY is expected to leave the audio encoder unset.
        assertNull(builder(context, listener, video).build(Streamer.MODE.VIDEO_ONLY).mAudioEncoder);

        // Without a context the build is expected to give null rather than a half set-up streamer.
        assertNull(builder(null, listener, video).build());
    }

    /**
     * Makes camera "0" at the given capture size, then lets calculateLetterboxing set its factors
     * against the stream size.
     */
    private static VideoListener.FlipCameraInfo letterbox(int cameraWidth, int cameraHeight, int streamWidth, int streamHeight) {
        VideoListener.FlipCameraInfo info = new VideoListener.FlipCameraInfo("0", new Streamer.Size(cameraWidth, cameraHeight));
        VideoLetterboxCalc.calculateLetterboxing(info, new Streamer.Size(streamWidth, streamHeight));
        return info;
    }

    /** scale, scale_letterbox, scale_landscape_pillarbox, scale_landscape_letterbox, scale_horizon */
    private static void assertFactors(VideoListener.FlipCameraInfo info, double... expected) {
        // Only the first expected.length factors are compared; the 1e-3 tolerance covers the float
        // fields and the expected values rounded to four places, and the message names the index
        // that failed.
        double[] factors = {info.scale, info.scale_letterbox, info.scale_landscape_pillarbox,
                info.scale_landscape_letterbox, info.scale_horizon};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("factor " + i, expected[i], factors[i], 1e-3);
        }
    }

    /**
     * In the landscape cases the expected scale is stream height/width times camera height/width:
     * 0.5625 × 0.5625 = 0.3164, 0.5625 × 0.75 = 0.4219 and 0.5625 × 0.4167 = 0.2344. The pillarbox
     * 0.75 is the camera ratio 1.333 over the stream ratio 1.778, the third letterbox is 1.778 /
     * 2.4 ≈ 0.741, and the portrait 0.4219 is 0.75 squared.
     */
    @Test
    public void letterboxFactorsFollowTheirComments() {
        // Matching ratios, 1280x720: (720/1280)^2 and its inverse for the horizon
        assertFactors(letterbox(1280, 720, 1280, 720), 0.3164, 1, 1, 1, 3.1605);
        // A 640x480 camera in a 1280x720 stream: fitted by height, pillarbox 0.75
        assertFactors(letterbox(640, 480, 1280, 720), 0.4219, 1, 0.75, 1, 1);
        // A camera wider than the stream: fitted by width, stream ratio over camera ratio
        assertFactors(letterbox(1920, 800, 1280, 720), 0.2344, 1, 1, (1280 / 720.0) / (1920 / 800.0), 1);
        // A portrait stream: landscape letterbox always set, and here the letterbox factor too
        assertFactors(letterbox(640, 480, 720, 1280), 1, 0.75, 1, 0.4219, 1);
    }
}
