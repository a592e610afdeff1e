/*
 * Opens a player fragment for a video given either as a parcelable "video" extra or as a non-zero
 * "vid" int extra; with neither, it shows an error toast and finishes. The back key first closes
 * the fragment's chat if it is in front, and only then leaves the activity.
 */
package com.cynora.core.app.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.fragments.FragmentPlayer;
import com.cynora.core.content.obj.Video;

public class ActivityPlayer extends TyngoActivity { 

	FragmentPlayer mFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if("hp".equalsIgnoreCase("periodistadigital")){
			buildCustomToolbar();
		}
		
		// On recreation the fragment manager restores the existing fragment, so it is added only
		// the first time and looked up again after that.
		if (savedInstanceState == null) {
			// A vid of 0 counts as missing, so it alone cannot open the player.
			if((getIntent() != null && getIntent().getParcelableExtra("video") instanceof Video) || (getIntent() != null && getIntent().getIntExtra(
							"vid", 0) != 0)) {
				Video video = null;
				Integer vid = null;
				
				if (getIntent().getParcelableExtra("video") instanceof Video) {
					video = (Video) getIntent().getParcelableExtra("video");
				}
				// An explicit vid takes precedence over the id of the passed video.
				if (getIntent().getIntExtra("vid", 0) != 0) {
					vid = getIntent().getIntExtra("vid", 0);
				} else if (video != null) {
					vid = video.id;
				}
				if((getSupportActionBar() != null) && (video != null)){
					setPlayerTitle(video);
				}

				// Instanciar el fragment
				mFragment = FragmentPlayer.newInstance(vid, video);
				getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, mFragment).commit();
				
			} else {
				Toast.makeText(this, R.string.error_alert, Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			mFragment = (FragmentPlayer) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}
	
	private void setPlayerTitle(Video video){
		if( (("hp".equalsIgnoreCase("tec")) || ("hp".equalsIgnoreCase("sek")) || ("hp".equalsIgnoreCase("hp")) 
			|| ("hp".equalsIgnoreCase("teachstream"))) && 
			(video.category.name != null)){
			getSupportActionBar().setTitle(video.category.name);
		}else if (video.title != null){
			getSupportActionBar().setTitle(video.title);
		}
	}

	@Override
	public void onBackPressed() {
		// mFragment is assigned in onCreate, either when it is added or when the restored one is
		// looked up.
		if (mFragment.isChatOnFront()) {
			mFragment.bringChatToFront(false);
		} else {
			super.onBackPressed();
		}
	}
}
