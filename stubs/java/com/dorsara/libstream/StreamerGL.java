// Stand-in for the streaming engine's StreamerGL (camera preview and stream drawn with OpenGL; not available here).
package com.dorsara.libstream;

import android.view.Surface;

import java.util.List;

public class StreamerGL extends Streamer {

    public enum ORIENTATIONS {PORTRAIT, LANDSCAPE}

    private final List<VideoListener.FlipCameraInfo> mCameras;
    private VideoListener.FlipCameraInfo mActiveCamera;
    private boolean mTorchOn;
    private Surface mSurface;
    private Size mSurfaceSize;
    private ORIENTATIONS mVideoOrientation;
    private int mDisplayRotation;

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
     * Switches to the next added camera; the torch goes off with the camera it lit.
     */
    public void flip() {
        mActiveCamera = mCameras.get((mCameras.indexOf(mActiveCamera) + 1) % mCameras.size());
        mTorchOn = false;
        VideoLetterboxCalc.calculateLetterboxing(mActiveCamera, mVideoSize);
    }

    public String getActiveCameraId() {
        return mActiveCamera.cameraId;
    }

    public void toggleTorch() {
        mTorchOn = !mTorchOn;
    }

    void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setSurfaceSize(Size size) {
        mSurfaceSize = size;
    }

    public void setVideoOrientation(ORIENTATIONS orientation) {
        mVideoOrientation = orientation;
    }

    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;
    }
}
