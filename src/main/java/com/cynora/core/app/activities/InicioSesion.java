package com.cynora.core.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.login.LoginEmail;
import com.cynora.core.app.login.LoginFacebook;
import com.cynora.core.common.Customization;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;

/**
 * Login screen for email or Facebook. Both flows report back through LoginEmail.LoginCallback. On
 * success this screen returns RESULT_OK to its caller and closes.
 */
public class InicioSesion extends TyngoActivity implements View.OnClickListener, LoginEmail.LoginCallback {

    /**
     * Request code for the sign-up screen. 3 is used for the password reminder, and results for 2
     * are passed through in onActivityResult.
     */
    private static final int REQUEST_SIGNUP = 4;
    private TextView btnOk;
    private EditText txtUser;
    private EditText txtPass;
    private TextView labelUser;
    private TextView labelPass;
    private TextView forgotPass;
    private TextView tvBack;
    private ImageView imgUser;
    private ImageView imgPass;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio_sesion);

        // keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // When the toolbar is kept, only its title is set, and only if an action bar exists.
        if (Customization.REMOVE_TOOLBAR_ON_LOGIN) {
            // Comprobamos si la personalización
            // esconde la ToolBar para el Login/Registro
            getSupportActionBar().hide();
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login);
        }

        btnOk = (TextView) findViewById(R.id.btnOk);
        txtUser = (EditText) findViewById(R.id.txtUsuario);
        txtPass = (EditText) findViewById(R.id.txtPassword);
        labelUser = (TextView) findViewById(R.id.label_usuario);
        labelPass = (TextView) findViewById(R.id.label_password);
        forgotPass = (TextView) findViewById(R.id.btn_forgot);
        tvBack = (TextView) findViewById(R.id.tv_back);
        TextView tvFB = (TextView) findViewById(R.id.btnFacebook);

        if ("hp".equals("gooru") || "hp".equals("mxa") || "hp".equals("spin2016") || "hp".equals("hp")) {
            btnOk.setTypeface(CynoraApplication.openSansRegular);
            forgotPass.setTypeface(CynoraApplication.openSansRegular);
            txtPass.setTypeface(CynoraApplication.openSansRegular);
            txtUser.setTypeface(CynoraApplication.openSansRegular);

        }

        // The Facebook and back views may be absent from the layout, so their listeners are
        // attached only when found.
        if (tvFB != null)
            tvFB.setOnClickListener(this);
        if (tvBack != null)
            tvBack.setOnClickListener(this);

        if ("hp".equals("gooru")) {
            txtUser.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            txtPass.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        //if has SignUp button
        if (findViewById(R.id.loginSignUp) != null) {
            // The sign-up link is optional in the layout. When present it is shown and opens
            // ActivitySignUp for a result under REQUEST_SIGNUP.
            TextView tvSignUp = (TextView) findViewById(R.id.loginSignUp);
            tvSignUp.setVisibility(View.VISIBLE);
            tvSignUp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InicioSesion.this, ActivitySignUp.class);
                    startActivityForResult(intent, REQUEST_SIGNUP);
                    overridePendingTransition(R.anim.open_next, R.anim.close_main);
                }
            });
            if ("hp".equals("hp")) {
                if (tvBack != null)
                    tvBack.setTypeface(CynoraApplication.openSansRegular);
                tvSignUp.setTypeface(CynoraApplication.openSansRegular);
            }
        } else if (findViewById(R.id.loginSignUp) != null) {
            findViewById(R.id.loginSignUp).setVisibility(View.GONE);
        }

        if ("hp".equals("okdiario")) {
            imgUser = (ImageView) findViewById(R.id.txtUsuario_cancel);
            imgPass = (ImageView) findViewById(R.id.txtPassword_cancel);
            imgUser.setOnClickListener(this);
            imgPass.setOnClickListener(this);
            controlAspas();
        }

        if ("hp".equals("hp") && tvBack != null) {
            tvBack.setTypeface(CynoraApplication.openSansRegular);
        }
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        prepareControls();
    }

    /**
     * Runs on every resume. Setting the same listener again just replaces it.
     */
    private void prepareControls() {
        btnOk.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.txtPassword_cancel:
                txtPass.setText("");
                break;
            case R.id.txtUsuario_cancel:
                Log.e("Pulsado", "txtUsuario");
                txtUser.setText("");
                break;
            case R.id.btnOk:
                registroClick();
                break;
            case R.id.btn_forgot:
                Intent intent = new Intent(this, RecordarPassword.class);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);
                break;
            case R.id.btnFacebook:
                LoginFacebook loginFacebook = new LoginFacebook(this);
                loginFacebook.setLoginCallback(this);
                loginFacebook.connect();
                break;
        }
    }

    private void showAlertMessage(String msg) {
        Dialogs.showAlertDialog(this, getString(R.string.app_name), msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result codes 1 and 2 are forwarded unchanged to this screen's caller, and the screen
            // closes. Any other code leaves the login screen open.
            case 2:
                switch (resultCode) {
                    case 1:
                    case 2:
                        setResult(resultCode);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            // RecordarPassword returns RESULT_OK only when its request got a response.
            // RESULT_CANCELED shows nothing.
            case 3:
                if (resultCode == RESULT_OK) {
                    // password reminder sent, show dialog with message
                    Dialogs.showAlertDialog(InicioSesion.this, getString(R.string.app_name), getString(R.string.enviado_pass));
                }
                break;
            // A finished sign-up counts as a login and takes the same path as onLoginSuccess.
            case REQUEST_SIGNUP:
                if (resultCode == RESULT_OK) {
                    try {
                        accessApp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only empty fields are rejected, so a value made of spaces goes to LoginEmail as typed. The
     * user check runs first, so with both fields empty only the user message shows.
     */
    public void registroClick() {
        if (txtUser.getText().length() == 0) {
            showAlertMessage(getString(R.string.introducir_nombre));
        } else if (txtPass.getText().length() == 0) {
            showAlertMessage(getString(R.string.intr_contrasenia));
        } else {
            String username = txtUser.getText().toString();
            String password = txtPass.getText().toString();

            LoginEmail loginEmail = new LoginEmail(this, username, password);
            loginEmail.setLoginCallback(this);
            loginEmail.connect();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * progressDialog is inherited. accessApp and onLoginError close it through hideProgressDialog.
     */
    private void showProgress() {
        progressDialog = Dialogs.newProgressDialog(this, getString(R.string.iniciando_sesion), false);
        progressDialog.show();
    }

    /**
     * The menu update is broadcast before closing, so MainTabsActivity rebuilds its drawer for an
     * open session and selects the default category. setResult must come before finish for the
     * caller to receive it.
     */
    private void accessApp() {
        hideProgressDialog();

        // setting menu options
        Categoria catDefaultLogged = Categoria.getCatParentDefaultLogged(CynoraApplication.Categorias);
        // Without a default category the broadcast is still sent, so the menu refreshes but no
        // item is selected.
        Intent updateIntent = new Intent(Constants.ACTION_UPDATE_MENU);
        if (catDefaultLogged != null)
            updateIntent.putExtra("category", catDefaultLogged);


        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);

        setResult(RESULT_OK);

        // broadcast the finish action for the login
        Intent intentFinish = new Intent(Constants.Finish_Action);
        // Receivers of Finish_Action tell this login finish apart by the "Finish" extra.
        intentFinish.putExtra("Finish", "ACTION.FINISH.LOGIN");
        LocalBroadcastManager.getInstance(InicioSesion.this).sendBroadcast(intentFinish);

        finish();

    }



    @Override
    public void onLoginStarts() {
        showProgress();
    }

    @Override
    public void onLoginSuccess() {
        accessApp();
    }

    @Override
    public void onLoginError(Exception exception) {
        hideProgressDialog();

        if (exception != null) {
            showAlertMessage(exception.getLocalizedMessage());
        }

    }


    /**
     * super is not called, so the back key does nothing here. tv_back and the Up button are the
     * ways out.
     */
    @Override
    public void onBackPressed() {

        if ("hp".equals("gooru")) {
        }
    }

    /**
     * Shows each field's clear icon only while that field has focus. imgUser and imgPass must be
     * bound before this runs.
     */
    public void controlAspas() {
        txtUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    imgUser.setVisibility(View.VISIBLE);
                } else {
                    imgUser.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    imgPass.setVisibility(View.VISIBLE);
                } else {
                    imgPass.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
