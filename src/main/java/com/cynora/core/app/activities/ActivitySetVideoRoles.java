package com.cynora.core.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Role;

import java.util.ArrayList;

/**
 * Audiencia del vídeo: las subroles de CynoraApplication.parentRoles con una casilla cada una.
 * Recibe y devuelve la lista marcada en el extra PARAM_MARK_ROLES.
 */
public class ActivitySetVideoRoles extends TyngoActivity {

    public static final String PARAM_MARK_ROLES = "PARAM_MARK_ROLES";

    private final ArrayList<Role> roles = new ArrayList<>();
    private ListView listRoles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.elige_audiencia);
        }

        ArrayList<String> names = new ArrayList<>();
        for (Role parent : CynoraApplication.parentRoles) {
            if (parent.subroles != null) {
                for (Role role : parent.subroles) {
                    roles.add(role);
                    names.add(role.name);
                }
            }
        }

        listRoles = new ListView(this);
        listRoles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listRoles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        setContentView(listRoles);

        ArrayList<Role> marked = getIntent().getParcelableArrayListExtra(PARAM_MARK_ROLES);
        if (marked != null) {
            for (int i = 0; i < roles.size(); i++) {
                for (Role role : marked) {
                    if (role.id != null && role.id.equals(roles.get(i).id))
                        listRoles.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menuDone:
                ArrayList<Role> marked = new ArrayList<>();
                SparseBooleanArray checked = listRoles.getCheckedItemPositions();
                for (int i = 0; i < roles.size(); i++) {
                    if (checked.get(i))
                        marked.add(roles.get(i));
                }
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PARAM_MARK_ROLES, marked));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
