// Stand-in for the streaming engine's StreamerGL (camera preview and stream drawn with OpenGL; not available here).
package com.dorsara.libstream;

import java.util.List;

public class StreamerGL extends Streamer {

    public enum ORIENTATIONS {PORTRAIT, LANDSCAPE}

    private final List<VideoListener.FlipCameraInfo> mCameras;
    private VideoListener.FlipCameraInfo mActiveCamera;

    StreamerGL(List<VideoListener.FlipCameraInfo> cameras, String activeCameraId) {
        mCameras = cameras;
        mActiveCamera = cameras.get(0);
        for (VideoListener.FlipCameraInfo camera : cameras) {
            if (camera.cameraId.equals(activeCameraId)) {
                mActiveCamera = camera;
            }
        }
    }

    @Override
    void setVideoSize(Size videoSize) {
        super.setVideoSize(videoSize);
        VideoLetterboxCalc.calculateLetterboxing(mActiveCamera, videoSize);
    }

    /**
     * Switches to the next added camera.
     */
    public void flip() {
        mActiveCamera = mCameras.get((mCameras.indexOf(mActiveCamera) + 1) % mCameras.size());
        VideoLetterboxCalc.calculateLetterboxing(mActiveCamera, mVideoSize);
    }

    public String getActiveCameraId() {
        return mActiveCamera.cameraId;
    }

    public void toggleTorch() {
        // there is no torch here
    }

    public void setSurfaceSize(Size size) {
        // nothing is drawn here, so there is no surface to size
    }

    public void setVideoOrientation(ORIENTATIONS orientation) {
        // no frame is encoded here, so there is nothing to turn
    }

    public void setDisplayRotation(int rotation) {
        // nothing is drawn here, so there is no preview to turn
    }
}
