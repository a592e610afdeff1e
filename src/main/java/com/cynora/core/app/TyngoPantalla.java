/*
 * Describes a screen to open: an activity class, a tab id, a placeholder id, launch extras and an
 * optional fragment; the private constructor limits creation to this class.
 */
package com.cynora.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TyngoPantalla {
    public Class activityClass;
    public int tabId;
    public int placeHolder;
    public Bundle extras;
    public Fragment fragment;

    private TyngoPantalla(Class activityClass, int tabId, int placeHolder, Fragment fragment, Bundle extras){
        this.activityClass = activityClass;
        this.tabId = tabId;
        this.placeHolder = placeHolder;
        this.extras = extras;
        this.fragment = fragment;
    }

    /**
     * Null when no fragment is set.
     */
    private Activity getActivity(){
        return (this.fragment != null ? this.fragment.getActivity() : null);
    }
}
