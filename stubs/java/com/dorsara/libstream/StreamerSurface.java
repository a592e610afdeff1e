// Stand-in for the streaming engine's StreamerSurface (streams frames drawn on an encoder surface; not available here).
package com.dorsara.libstream;

public class StreamerSurface extends Streamer {

    StreamerSurface(int maxBufferItems) {
        // frames are never queued here, so the buffer size has nothing to bound
    }
}
