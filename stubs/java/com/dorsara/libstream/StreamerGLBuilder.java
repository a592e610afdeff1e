// Stand-in for the streaming engine's StreamerGLBuilder (sets up camera streaming; the engine is not available here).
package com.dorsara.libstream;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StreamerGLBuilder extends StreamerBuilder {
    private final List<VideoListener.FlipCameraInfo> mCameras = new ArrayList<>();
    private String mCameraId;

    /**
     * A back camera "0" and a front camera "1" with the sizes such devices usually offer.
     */
    public static List<Streamer.CameraInfo> getCameraList(Context context, boolean useCamera2) {
        Streamer.Size[] back = sizes(1920, 1080, 1280, 720, 960, 540, 800, 480, 640, 480, 352, 288);
        Streamer.Size[] front = sizes(1280, 720, 640, 480, 352, 288);
        return Arrays.asList(new Streamer.CameraInfo("0", back, back),
                new Streamer.CameraInfo("1", front, front));
    }

    private static Streamer.Size[] sizes(int... widthHeight) {
        Streamer.Size[] sizes = new Streamer.Size[widthHeight.length / 2];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = new Streamer.Size(widthHeight[2 * i], widthHeight[2 * i + 1]);
        }
        return sizes;
    }

    public void setCamera2(boolean useCamera2) {
        // both camera interfaces are the same here
    }

    public void setFocusMode(String focusMode) {
        // there is no lens to focus here
    }

    public void setSurface(Surface surface) {
        // nothing is drawn here, so the surface is not kept
    }

    public void setSurfaceSize(Streamer.Size size) {
        // nothing is drawn here, so there is no surface to size
    }

    public void setVideoOrientation(StreamerGL.ORIENTATIONS orientation) {
        // no frame is encoded here, so there is nothing to turn
    }

    public void setDisplayRotation(int rotation) {
        // nothing is drawn here, so there is no preview to turn
    }

    public void addCamera(CameraConfig config) {
        mCameras.add(new VideoListener.FlipCameraInfo(config.cameraId, config.videoSize));
    }

    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
    }

    /**
     * Null without a context, a camera or working encoders.
     */
    @Override
    public StreamerGL build() {
        if (mContext == null || mCameras.isEmpty()) {
            return null;
        }
        AudioEncoder audioEncoder = createAudioEncoder();
        VideoEncoder videoEncoder = createVideoEncoder();
        if (audioEncoder.getEncoder() == null || videoEncoder.getEncoder() == null) {
            audioEncoder.release();
            videoEncoder.release();
            return null;
        }
        StreamerGL streamer = new StreamerGL(new ArrayList<>(mCameras), mCameraId);
        streamer.setContext(mContext);
        streamer.setListener(mListener);
        streamer.setVideoEncoder(videoEncoder);
        streamer.setAudioEncoder(audioEncoder);
        streamer.setUserAgent(mUserAgent);
        setEncodingSetup(streamer);
        return streamer;
    }
}
