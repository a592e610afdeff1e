// Stand-in for the streaming engine's AudioEncoder (an AAC hardware encoder; not available here).
package com.dorsara.libstream;

class AudioEncoder {
    private String mEncoder;

    /**
     * Takes AAC for mono or stereo at a positive sample rate; any other setup has no encoder.
     */
    AudioEncoder(AudioConfig config) {
        if (config.sampleRate > 0 && (config.channelCount == 1 || config.channelCount == 2)) {
            mEncoder = "audio/mp4a-latm";
        }
    }

    String getEncoder() {
        return mEncoder;
    }

    void release() {
        mEncoder = null;
    }
}
