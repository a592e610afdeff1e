package com.cynora.core.app.activities;

import android.os.Bundle;

import com.cynora.core.R;
import com.cynora.core.app.fragments.SubirVideoSelectFragment;

/**
 * Hosts SubirVideoSelectFragment. The fragment sets RESULT_OK once the upload has finished.
 */
public class ActivitySubirVideoSelect extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subir_video_select);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.screens_title_subir_video);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.subir_video_select_container, new SubirVideoSelectFragment()).commit();
        }
    }
}
