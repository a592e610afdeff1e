// Stand-in for the streaming engine's Streamer (camera capture, encoders, network sending; not available here).
package com.dorsara.libstream;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Streamer {

    public enum MODE {AUDIO_VIDEO, AUDIO_ONLY, VIDEO_ONLY}

    public enum CONNECTION_STATE {INITIALIZED, CONNECTED, DISCONNECTED}

    public enum STATUS {SUCCESS, CONN_FAIL}

    public enum CAPTURE_STATE {STARTED, STOPPED, FAILED, ENCODER_FAIL}

    public interface Listener {
        Handler getHandler();

        void onConnectionStateChanged(int connectionId, CONNECTION_STATE state, STATUS status);

        void onVideoCaptureStateChanged(CAPTURE_STATE state);

        void onAudioCaptureStateChanged(CAPTURE_STATE state);
    }

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public double getRatio() {
            return (double) width / height;
        }
    }

    public static class CameraInfo {
        public final String cameraId;
        public final Size[] previewSizes;
        public final Size[] recordSizes;

        CameraInfo(String cameraId, Size[] previewSizes, Size[] recordSizes) {
            this.cameraId = cameraId;
            this.previewSizes = previewSizes;
            this.recordSizes = recordSizes;
        }
    }

    private static final int AUDIO_BIT_RATE = 64000;

    protected Context mContext;
    protected Listener mListener;
    protected VideoEncoder mVideoEncoder;
    protected AudioEncoder mAudioEncoder;
    protected String mUserAgent;
    protected Size mVideoSize;

    private static class Connection {
        final Listener listener;
        final long connectedAt = System.currentTimeMillis();
        long bytesAtRelease = -1;

        Connection(Listener listener) {
            this.listener = listener;
        }
    }

    private final Map<Integer, Connection> mConnections = new HashMap<>();

    void setContext(Context context) {
        mContext = context;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    void setVideoEncoder(VideoEncoder encoder) {
        mVideoEncoder = encoder;
    }

    void setAudioEncoder(AudioEncoder encoder) {
        mAudioEncoder = encoder;
    }

    void setAudioSource(int audioSource) {
        // no audio is captured here, so the source is never opened
    }

    void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    void setVideoSize(Size videoSize) {
        mVideoSize = videoSize;
    }

    /**
     * Returns -1 when the url names no server; otherwise the connection reports
     * INITIALIZED and then CONNECTED to the given listener.
     */
    public int createConnection(String url, MODE mode, final Listener listener) {
        if (url == null || Uri.parse(url).getHost() == null) {
            return -1;
        }
        final int id = mConnections.size();
        mConnections.put(id, new Connection(listener));
        report(listener, () -> listener.onConnectionStateChanged(id, CONNECTION_STATE.INITIALIZED, STATUS.SUCCESS));
        report(listener, () -> listener.onConnectionStateChanged(id, CONNECTION_STATE.CONNECTED, STATUS.SUCCESS));
        return id;
    }

    public void releaseConnection(final int connectionId) {
        final Connection connection = mConnections.get(connectionId);
        if (connection == null || connection.bytesAtRelease >= 0) {
            return;
        }
        connection.bytesAtRelease = getBytesSent(connectionId);
        report(connection.listener, () -> connection.listener.onConnectionStateChanged(connectionId, CONNECTION_STATE.DISCONNECTED, STATUS.SUCCESS));
    }

    public long getBytesSent(int connectionId) {
        Connection connection = mConnections.get(connectionId);
        if (connection == null) {
            return 0;
        }
        if (connection.bytesAtRelease >= 0) {
            return connection.bytesAtRelease;
        }
        long bitRate = (mVideoEncoder != null ? mVideoEncoder.bitRate : 0) + (mAudioEncoder != null ? AUDIO_BIT_RATE : 0);
        return (System.currentTimeMillis() - connection.connectedAt) * bitRate / 8000;
    }

    public void startVideoCapture() {
        final CAPTURE_STATE state = mVideoEncoder != null && mVideoEncoder.getEncoder() != null ? CAPTURE_STATE.STARTED : CAPTURE_STATE.ENCODER_FAIL;
        report(mListener, () -> mListener.onVideoCaptureStateChanged(state));
    }

    public void startAudioCapture() {
        final CAPTURE_STATE state = mAudioEncoder != null && mAudioEncoder.getEncoder() != null ? CAPTURE_STATE.STARTED : CAPTURE_STATE.ENCODER_FAIL;
        report(mListener, () -> mListener.onAudioCaptureStateChanged(state));
    }

    public void stopVideoCapture() {
        report(mListener, () -> mListener.onVideoCaptureStateChanged(CAPTURE_STATE.STOPPED));
    }

    public void stopAudioCapture() {
        report(mListener, () -> mListener.onAudioCaptureStateChanged(CAPTURE_STATE.STOPPED));
    }

    public void stopRecord() {
        // nothing is ever written to a local file here, so there is no recording to stop
    }

    public void release() {
        for (Integer id : mConnections.keySet()) {
            releaseConnection(id);
        }
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
        }
    }

    /**
     * States reach the listener on its handler, later, as a device reports them.
     */
    private static void report(Listener listener, Runnable event) {
        if (listener == null) {
            return;
        }
        Handler handler = listener.getHandler();
        if (handler != null) {
            handler.post(event);
        } else {
            event.run();
        }
    }
}
