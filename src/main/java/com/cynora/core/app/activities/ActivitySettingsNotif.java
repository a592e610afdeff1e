package com.cynora.core.app.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cynora.core.R;

/**
 * Ajuste de las notificaciones push, guardado en las preferencias.
 */
public class ActivitySettingsNotif extends TyngoActivity {

    public static final String PREF_NOTIFICATIONS = "notificaciones_push";

    public static boolean isNotificationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_NOTIFICATIONS, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notif);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.notificaciones);
        }

        Switch switchNotif = (Switch) findViewById(R.id.switch_notificaciones);
        switchNotif.setChecked(isNotificationsEnabled(this));
        switchNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceManager.getDefaultSharedPreferences(ActivitySettingsNotif.this).edit()
                        .putBoolean(PREF_NOTIFICATIONS, isChecked).apply();
            }
        });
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
