package com.cynora.core.app.activities;

import android.os.Bundle;

import com.cynora.core.R;
import com.cynora.core.app.fragments.FragmentSettingsUser;

/**
 * Hosts FragmentSettingsUser, which edits the session user's data.
 */
public class ActivitySettingsUser extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_user);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.screens_title_settings_user);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.settings_user_container, FragmentSettingsUser.newInstance()).commit();
        }
    }
}
