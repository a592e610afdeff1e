package com.cynora.core.app.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the home lists.
 */
public class SwipeRefreshLayoutOverlay extends SwipeRefreshLayout {

    public SwipeRefreshLayoutOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
