// Stand-in for the streaming engine's VideoListener (its per-camera drawing state; the engine is not available here).
package com.dorsara.libstream;

interface VideoListener {

    class FlipCameraInfo {
        final String cameraId;
        final Streamer.Size videoSize;
        float scale = 1.0f;
        float scale_letterbox = 1.0f;
        float scale_landscape_pillarbox = 1.0f;
        float scale_landscape_letterbox = 1.0f;
        float scale_horizon = 1.0f;

        FlipCameraInfo(String cameraId, Streamer.Size videoSize) {
            this.cameraId = cameraId;
            this.videoSize = videoSize;
        }
    }
}
