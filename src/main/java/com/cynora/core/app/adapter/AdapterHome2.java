package com.cynora.core.app.adapter;

import android.content.Context;

import com.cynora.core.R;
import com.cynora.core.app.fragments.HomeFragment;
import com.cynora.core.content.obj.Video;

import java.util.List;

/**
 * The home rows of the compact layout: the thumbnail beside the texts instead of above them.
 */
public class AdapterHome2 extends HomeGridViewAdapter {

    public AdapterHome2(Context context, List<Video> videos, HomeFragment fragment) {
        super(context, videos, fragment);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.row_screens_home2;
    }
}
