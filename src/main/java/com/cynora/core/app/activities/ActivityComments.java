/*
 * Comments screen for one video: it reads the video id and a keyboard flag from its launch intent,
 * sets up a toolbar with an up button, and exposes both values through getters.
 */
package com.cynora.core.app.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.cynora.core.R;

public class ActivityComments extends TyngoActivity {
    private int videoID;
    private Boolean hideKeyboard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras the fields keep 0 and false; getInt and getBoolean also return those
        // defaults when a key is missing.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            this.videoID = extras.getInt("VIDEO_ID");
            this.hideKeyboard = extras.getBoolean("HIDE_KEYBOARD");
        }

        setContentView(R.layout.activity_comments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Comentarios");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public int getVideoID() {
        return videoID;
    }

    public Boolean getHideKeyboard() {
        return hideKeyboard;
    }
}
