// Stand-in for the streaming engine's AudioConfig (audio capture settings; the engine is not available here).
package com.dorsara.libstream;

import android.media.MediaRecorder;

public class AudioConfig {
    public int sampleRate = 44100;
    public int channelCount = 1;
    public int audioSource = MediaRecorder.AudioSource.MIC;
}
