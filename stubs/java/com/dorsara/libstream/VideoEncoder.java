// Stand-in for the streaming engine's VideoEncoder (an H.264 hardware encoder; not available here).
package com.dorsara.libstream;

class VideoEncoder {
    final int bitRate;
    final int fps;
    final int keyFrameInterval;
    private String mEncoder;

    /**
     * Takes H.264 for a positive size, frame rate and bit rate; any other setup has no encoder.
     */
    VideoEncoder(VideoConfig config) {
        bitRate = config.bitRate;
        fps = config.fps;
        keyFrameInterval = config.keyFrameInterval;
        if (config.videoSize != null && config.videoSize.width > 0 && config.videoSize.height > 0
                && config.fps > 0 && config.bitRate > 0) {
            mEncoder = "video/avc";
        }
    }

    String getEncoder() {
        return mEncoder;
    }

    void release() {
        mEncoder = null;
    }
}
