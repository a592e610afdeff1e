package com.cynora.core.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cynora.core.R;
import com.facebook.CallbackManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

/**
 * Base of the app's screens: Calligraphy fonts, a shared progress dialog, and the Facebook
 * CallbackManager, which is handed every activity result.
 */
public class TyngoActivity extends AppCompatActivity {

    public SweetAlertDialog progressDialog;

    /**
     * Set to false before super.onCreate to keep the screen on while the activity is open.
     */
    public Boolean boolSavePantalla = true;

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!boolSavePantalla) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Replaces the action bar title with the app logo, centred.
     */
    protected void buildCustomToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(R.drawable.ic_launcher);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(logo, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
