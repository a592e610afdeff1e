/*
 * Holds a single VideoView reference in a public field.
 */
package com.cynora.core.content.obj;

import android.widget.VideoView;

public class VideoViewHolder {
    public VideoView videoView;
}
