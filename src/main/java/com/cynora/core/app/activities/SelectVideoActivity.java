package com.cynora.core.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.cynora.core.R;
import com.cynora.core.app.fragments.manager.VideoGalleryManager;

/**
 * Elige un vídeo del dispositivo y lo devuelve en los extras selectedVideoID y selectedVideoPath.
 */
public class SelectVideoActivity extends TyngoActivity implements VideoGalleryManager.VideoGalleryListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.selecciona_video);
        }
        new VideoGalleryManager(findViewById(android.R.id.content), this, this).updateVideoGallery();
    }

    @Override
    public void onVideoSelected(String videoId, String videoPath) {
        setResult(RESULT_OK, new Intent()
                .putExtra("selectedVideoID", videoId)
                .putExtra("selectedVideoPath", videoPath));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
