package com.cynora.core.app.activities;

import android.os.Bundle;

import com.cynora.core.R;
import com.cynora.core.app.fragments.FragmentSignUp;

/**
 * Hosts FragmentSignUp. The fragment sets RESULT_OK once the account exists.
 */
public class ActivitySignUp extends TyngoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.screens_title_signup);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.signup_container, FragmentSignUp.newInstance()).commit();
        }
    }
}
