package com.dorsara.libstream;

import android.annotation.TargetApi;
import android.util.Log;

@TargetApi(21)
public class StreamerSurfaceBuilder extends StreamerBuilder {
    private static final String TAG = "BuilderSurface";

    /**
     * Create Streamer with default AUDIO_VIDEO mode
     *
     * @return new instance of Streamer, or null when the build fails
     */
    @Override
    public StreamerSurface build() {
        return build(Streamer.MODE.AUDIO_VIDEO);
    }

    /**
     * Create Streamer
     *
     * @param mode use one of Streamer.MODE constants
     * @return new instance of Streamer, or null when the build fails
     */
    public StreamerSurface build(Streamer.MODE mode) {
        AudioEncoder audioEncoder = null;
        VideoEncoder videoEncoder = null;
        boolean buildSuccess = true;

        final StreamerSurface streamer = new StreamerSurface(mMaxBufferItems);

        // A null context does not stop the encoders being created, so every failure gets logged
        // before the outcome is decided.
        if (mContext == null) {
            buildSuccess = false;
            Log.e(TAG, "Build failed: context is null");
        }

        // In VIDEO_ONLY mode audioEncoder stays null, and that null is what setAudioEncoder
        // receives.
        if (mode != Streamer.MODE.VIDEO_ONLY) {
            audioEncoder = createAudioEncoder();

            if ((audioEncoder == null) || (audioEncoder.getEncoder() == null)) {
                buildSuccess = false;
                Log.e(TAG, "Build failed: can't create audio encoder");
            }
        }

        if (mode != Streamer.MODE.AUDIO_ONLY) {
            videoEncoder = createVideoEncoder();
            if ((videoEncoder == null) || (videoEncoder.getEncoder() == null)) {
                buildSuccess = false;
                Log.e(TAG, "Build failed: can't create video encoder");
            }
        }

        if (buildSuccess) {
            streamer.setContext(mContext);
            streamer.setListener(mListener);
            streamer.setVideoEncoder(videoEncoder);
            streamer.setAudioEncoder(audioEncoder);
            streamer.setAudioSource(mAudioConfig.audioSource);
            streamer.setUserAgent(mUserAgent);
            setEncodingSetup(streamer);
        } else {
            // On failure, any encoder that was created is released, because the streamer never
            // takes it.
            if (audioEncoder != null) {
                audioEncoder.release();
            }
            if (videoEncoder != null) {
                videoEncoder.release();
            }
        }

        // A failed build returns null, so callers can tell it from a streamer that was set up.
        return buildSuccess ? streamer : null;
    }
}
