// Stand-in for the streaming engine's VideoConfig (video encoding settings; the engine is not available here).
package com.dorsara.libstream;

public class VideoConfig {
    public Streamer.Size videoSize = new Streamer.Size(1280, 720);
    public int fps = 30;
    public int keyFrameInterval = 2;
    public int bitRate = 2000000;
}
