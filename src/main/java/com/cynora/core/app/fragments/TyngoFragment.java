/*
 * Base fragment for these screens. It keeps its instance across configuration changes, turns on
 * options menus, locks the host to portrait, and keeps the support action bar when hosted by
 * MainTabsActivity. The title and logo helpers do nothing if no action bar was found. It also
 * shows a blocking session progress dialog at most once per instance, and dismisses the sweet
 * progress dialog only while its activity is still alive.
 */
package com.cynora.core.app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cynora.core.R;
import com.cynora.core.app.activities.MainTabsActivity;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/**
 * Clase base para los fragment de la aplicación.
 */
public class TyngoFragment extends Fragment{

	protected Menu mMenu;
	protected ActionBar mActionBar;
    /**
     * Guards updateSessionToken so its dialog is shown once; nothing in this class sets it back to
     * false.
     */
    protected Boolean boolEjecucion = false;
	public ProgressDialog progressDialog;
    public SweetAlertDialog sweetProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A retained fragment keeps its field values, such as a form's selections, when the
	    // activity is recreated.
	    setRetainInstance(true);
	    setHasOptionsMenu(true);
	    
	    // Stays null under any other host, which turns the action bar helpers below into no-ops.
	    if(getActivity() instanceof MainTabsActivity)
	    	if(((MainTabsActivity) getActivity()).getSupportActionBar() != null)
	    		mActionBar = ((MainTabsActivity) getActivity()).getSupportActionBar();
	}

    protected void setActionBarTitle(String title){
        if (mActionBar != null)
            mActionBar.setTitle(title);
    }

    protected void setActionBarTitle(int titleResource){
        if (mActionBar != null)
            mActionBar.setTitle(getString(titleResource));
    }

    protected void showActionBarTitle(boolean show){
        if (mActionBar != null)
            mActionBar.setDisplayShowTitleEnabled(show);
    }

    protected void showActionBarLogo(boolean show){
        if (mActionBar != null)
            mActionBar.setDisplayUseLogoEnabled(show);
    }

	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
       	// Forces portrait on the host activity each time a fragment attaches.
       	getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Runs on every start, so any fragment shown hides those tab buttons again.
	    TyngoTabsFragment.HideButtons(getActivity());
	}

	@Override
	public void onStop() {
	    super.onStop();
	}
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    mMenu = menu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
            case android.R.id.home:
                // Home/up closes the whole host activity rather than navigating back within it.
                getActivity().finish();
                return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

    public void updateSessionToken(){
        if (!boolEjecucion){
            boolEjecucion = true;
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), "Comprobando datos de sesi\u00f3n. Por favor, espere...");
        }
    }

    @SuppressLint("NewApi")
    public void hideSweetProgressDialog(){
        if (sweetProgressDialog != null){
            if (sweetProgressDialog.isShowing()){

                boolean dismiss = true;
                // The dialog's base context is checked so that a finishing activity, or from API
                // 17 on a destroyed one, is never asked to dismiss a dialog.
                Context context = ((ContextWrapper) sweetProgressDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if(((Activity)context).isFinishing())
                        dismiss = false;
                    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity)context).isDestroyed())
                        dismiss = false;
                }

                if (dismiss)
                    sweetProgressDialog.dismiss();
            }
            // Cleared even when the dialog was not dismissed, so later calls skip it.
            sweetProgressDialog = null;
        }
    }
}
