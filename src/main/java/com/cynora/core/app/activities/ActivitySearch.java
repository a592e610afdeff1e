package com.cynora.core.app.activities;

import android.os.Bundle;

import com.cynora.core.R;
import com.cynora.core.app.fragments.Busqueda;

/**
 * Pantalla de búsqueda de vídeos: aloja el fragment Busqueda.
 */
public class ActivitySearch extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.buscar_cynora);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Busqueda()).commit();
        }
    }
}
