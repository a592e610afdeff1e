package com.cynora.core.app.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.fragments.EditVideoFragment;
import com.cynora.core.content.obj.Video;

/**
 * Hosts EditVideoFragment, which reads the Video from this activity's "video" extra. It finishes
 * with a toast when the extra is missing. The fragment sets RESULT_OK with "delete" after a
 * delete, or 1 with "videoEdited" after an edit.
 */
public class ActivityEditarVideo extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getIntent().getParcelableExtra("video") instanceof Video)) {
            Toast.makeText(this, R.string.error_alert, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_editar_video);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.screens_title_editar_video);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.editar_video_container, new EditVideoFragment()).commit();
        }
    }
}
