// Stand-in for the streaming engine's CameraConfig (one camera to capture from; the engine is not available here).
package com.dorsara.libstream;

public class CameraConfig {
    public String cameraId;
    public Streamer.Size videoSize;
}
