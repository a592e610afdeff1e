package com.cynora.core.app.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * A SwipeRefreshLayout whose single child may be a container overlaying a list with other views
 * (progress, empty text). The pull only starts when the visible list inside is at its top.
 */
public class SwipeRefreshLayoutOverlay extends SwipeRefreshLayout {

    public SwipeRefreshLayoutOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        View scrollable = findScrollable(this);
        return scrollable != null ? scrollable.canScrollVertically(-1) : super.canChildScrollUp();
    }

    private static View findScrollable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof AbsListView || child instanceof ScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findScrollable((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
