package com.cynora.core.app.activities;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.RemindPasswordRequest;
import com.cynora.core.util.Dialogs;

/**
 * @Description: Recordar la contraseña
 */
public class RecordarPassword extends TyngoActivity implements View.OnClickListener {
    private Button btnOk;
    private ImageView imgUser;
    private EditText txtUser;
    private TextView labelUser;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the title is changed here; the toolbar may still be hidden below.
        if (getSupportActionBar() != null) {
            if ("hp".equals("spin2016")) {
                getSupportActionBar().setTitle("");
            } else {
                getSupportActionBar().setTitle(R.string.recuperar_pass);
            }
        }

        setContentView(R.layout.recordar_password);

        if ("hp".equalsIgnoreCase("tec") ||
                "hp".equalsIgnoreCase("sek") ||
                "hp".equalsIgnoreCase("teachstream") ||
                "hp".equalsIgnoreCase("hp")) {
            // Se oculta la ToolBar y se usa el botón volver del layout
            getSupportActionBar().hide();

            // btn_volver replaces the hidden toolbar. It plays the same closing animation as the
            // back key.
            LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_volver);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.anim.open_main, R.anim.close_next);
                }
            });
        }

        /*
		 * Keep the keyboard hidden when the screen opens
		 */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btnOk = (Button) findViewById(R.id.btnOk);
        txtUser = (EditText) findViewById(R.id.txtUsuario);
        labelUser = (TextView) findViewById(R.id.label_usuario);
        txtUser.setTypeface(CynoraApplication.openSansRegular);


        btnOk.setOnClickListener(this);

        if ("hp".equals("gooru")) {
            txtUser.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }

        if ("hp".equals("okdiario")) {
            imgUser = (ImageView) findViewById(R.id.txtUsuario_cancel);
            imgUser.setOnClickListener(this);
            controlarAspas();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtUsuario_cancel:
                txtUser.setText("");
                break;
            case R.id.btnOk:
                // Only an empty field is rejected; the text is sent as typed.
                if (TextUtils.isEmpty(txtUser.getText().toString())) {
                    Dialogs.showAlertDialog(this, getString(R.string.app_name), getString(R.string.introducir_mail));
                } else {
                    // progressDialog is inherited. RemindPassTask closes it when the request ends.
                    progressDialog = Dialogs.newProgressDialog(this, getString(R.string.enviando_mensaje), false);
                    progressDialog.show();
                    new RemindPassTask().execute(txtUser.getText().toString());
                }
                break;
        }

    }

    /**
     * Plays the reverse of the transition used to open this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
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
     * Sends the reminder off the main thread. Only params[0] is used, and a null argument yields a
     * null response.
     */
    private class RemindPassTask extends AsyncTask<String, Integer, WsResponse> {

        @Override
        protected WsResponse doInBackground(String... params) {

            WsResponse response = null;

            if (params != null && params[0] != null) {
                RemindPasswordRequest wservice = new RemindPasswordRequest(RecordarPassword.this);
                response = wservice.execute(params[0]);
            }
            return response;
        }

        @Override
        protected void onPostExecute(WsResponse result) {

            // Closed before finish so the dialog does not outlive this activity.
            progressDialog.dismiss();

            // Only a successful response counts as sent, and InicioSesion shows the confirmation
            // for RESULT_OK. A failed one shows the API's text and leaves the screen open.
            if (result != null && result.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else if (result != null) {
                Dialogs.showAlertDialog(RecordarPassword.this, getString(R.string.app_name), WsResponse.getErrorHumanReadable(RecordarPassword.this, result.error));
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

        }
    }

    /**
     * Muestra el aspa del EditText de usuario solo mientras tiene el foco
     */
    public void controlarAspas() {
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
    }

}
