package com.cynora.core.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.fragments.FragmentPerfil;
import com.cynora.core.content.obj.User;

/**
 * Shows FragmentPerfil for the User passed as the "user" extra.
 */
public class ActivityProfile extends TyngoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {			
			// Mostrar los datos del usuario recibido en el intent
			showUserData();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored so showUserData reads it; each new intent replaces the shown
		// profile.
		setIntent(intent);
		// Mostrar los datos del usuario recibido en el intent
		showUserData();

	}
	
	private void showUserData(){
		// A missing extra, or one of another type, shows a toast and finishes.
		if((getIntent() != null) && (getIntent().getParcelableExtra("user") instanceof User)){
			User user = (User) getIntent().getParcelableExtra("user");
			
			if (getSupportActionBar() != null){
				 String title = user.name;
				 if ("hp".equals("gooru"))
					title = user.getFullName();
				getSupportActionBar().setTitle(title);
			}
			
			Fragment f = FragmentPerfil.newInstance(user);
			
			getSupportFragmentManager().beginTransaction()
			.replace(android.R.id.content, f).commit();
		} else {
			Toast.makeText(this, R.string.error_alert, Toast.LENGTH_LONG).show();
			finish();
		}
	}

}
