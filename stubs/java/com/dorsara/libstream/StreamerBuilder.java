// Stand-in for the streaming engine's StreamerBuilder (common streamer setup; the engine is not available here).
package com.dorsara.libstream;

import android.content.Context;

public abstract class StreamerBuilder {
    protected Context mContext;
    protected Streamer.Listener mListener;
    protected AudioConfig mAudioConfig = new AudioConfig();
    protected VideoConfig mVideoConfig = new VideoConfig();
    protected String mUserAgent;
    protected int mMaxBufferItems = 10;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(Streamer.Listener listener) {
        mListener = listener;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setAudioConfig(AudioConfig config) {
        mAudioConfig = config;
    }

    public void setVideoConfig(VideoConfig config) {
        mVideoConfig = config;
    }

    public abstract Streamer build();

    protected AudioEncoder createAudioEncoder() {
        return new AudioEncoder(mAudioConfig);
    }

    protected VideoEncoder createVideoEncoder() {
        return new VideoEncoder(mVideoConfig);
    }

    protected void setEncodingSetup(Streamer streamer) {
        streamer.setVideoSize(mVideoConfig.videoSize);
    }
}
