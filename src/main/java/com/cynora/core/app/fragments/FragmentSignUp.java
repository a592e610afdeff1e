/*
 * Builds an email sign-up form, checks its fields in a fixed order and creates the account through
 * TaskSignUp, a background request. When the server accepts it, the token and user are stored in
 * DataManager. The session, login cache and log entry are written to the local database, and the
 * hosting activity finishes with RESULT_OK. The fragment is also a LoginEmail.LoginCallback: its
 * three callbacks drive the same progress dialog and, on success, accessApp refreshes the menu and
 * asks other screens to close through local broadcasts. The dialog lives in the base-class field
 * sweetProgressDialog, shown by showProgress and closed by hideSweetProgressDialog.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.login.LoginEmail;
import com.cynora.core.app.login.LoginFacebook;
import com.cynora.core.app.ws.request.CreateUserRequest;
import com.cynora.core.app.ws.response.CreateUserResponse;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dates;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

public class FragmentSignUp extends TyngoFragment implements LoginEmail.LoginCallback {

    private EditText etName;
    private EditText etEmail;
    private EditText etPass;
    /**
     * Clear icons, one per text field. They are only looked up inside the block that wires them,
     * so they stay null otherwise, and controlarAspas depends on them.
     */
    private ImageView etName_cancel, etPass_cancel, etEmail_cancel, etPassConfirm_cancel;
    private EditText etPassConfirm;
    private CheckBox cbTerms;
    private Button btOK;
    private TextView tvBack;

    public static FragmentSignUp newInstance() {
        return new FragmentSignUp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_signup, container, false);
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        // A null view leaves every field unset, so later calls such as onSave rely on setupView
        // having found its views.
        if (view != null) {
            etName = (EditText) view.findViewById(R.id.signupNameET);
            etEmail = (EditText) view.findViewById(R.id.signupEmailET);
            etPass = (EditText) view.findViewById(R.id.signupPassET);
            etPassConfirm = (EditText) view.findViewById(R.id.signupPassConfirmET);
            cbTerms = (CheckBox) view.findViewById(R.id.signupTermsCB);
            btOK = (Button) view.findViewById(R.id.signupOKBT);

            tvBack = (TextView) view.findViewById(R.id.tv_back);
            LinearLayout llBack = (LinearLayout) view.findViewById(R.id.btn_volver);

            etName.setTypeface(CynoraApplication.openSansRegular);
            etEmail.setTypeface(CynoraApplication.openSansRegular);
            etPass.setTypeface(CynoraApplication.openSansRegular);
            etPassConfirm.setTypeface(CynoraApplication.openSansRegular);
            if ("hp".equals("gooru") || "hp".equals("hp")) {

                cbTerms.setTypeface(CynoraApplication.openSansRegular);
                btOK.setTypeface(CynoraApplication.openSansRegular);
            }

            if ("hp".equalsIgnoreCase("okdiario")) {
                TextView txtTerminos = (TextView) view.findViewById(R.id.txtTerminos);
                // The terms text is HTML with the terms URL filled in. It goes to a separate label
                // in one branch and to the checkbox's own label in the other.
                txtTerminos.setText(Html.fromHtml(getResources().getString(R.string.signup_terms, Customization.URL_TERMS)));
            } else {
                cbTerms.setText(Html.fromHtml(getResources().getString(R.string.signup_terms, Customization.URL_TERMS)));
            }

            // Link movement lets a link inside the checkbox label open when tapped.
            cbTerms.setMovementMethod(LinkMovementMethod.getInstance());

            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSave();
                }
            });

            if ("hp".equals("gooru")) {
                etName.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                etEmail.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white),  PorterDuff.Mode.SRC_ATOP);
                etPass.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white),   PorterDuff.Mode.SRC_ATOP);
                etPassConfirm.getBackground().mutate().setColorFilter(getResources().getColor(android.R.color.white),   PorterDuff.Mode.SRC_ATOP);
            }

            if ("hp".equals("gooru")) {

                TextView tvSignUp = (TextView) view.findViewById(R.id.loginGoToLogin);
                tvSignUp.setVisibility(View.VISIBLE);
                tvSignUp.setTypeface(CynoraApplication.openSansRegular);
                tvSignUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), InicioSesion.class));
                    }
                });

                TextView tvFB = (TextView) view.findViewById(R.id.btnFacebook);
                tvFB.setTypeface(CynoraApplication.openSansRegular);
                tvFB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginFacebook loginFacebook = new LoginFacebook(getActivity());
                        loginFacebook.setLoginCallback(FragmentSignUp.this);
                        loginFacebook.connect();
                    }
                });
            }

            if ("hp".equals("okdiario")) {

                // Each clear icon empties only its own field; controlarAspas then shows each icon
                // only while its field has focus.
                etName_cancel = (ImageView) view.findViewById(R.id.signupNameET_cancel);
                etName_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etName.setText("");
                    }
                });

                etPass_cancel = (ImageView) view.findViewById(R.id.signupPassET_cancel);
                etPass_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etPass.setText("");
                    }
                });

                etEmail_cancel = (ImageView) view.findViewById(R.id.signupEmailET_cancel);
                etEmail_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etEmail.setText("");
                    }
                });

                etPassConfirm_cancel = (ImageView) view.findViewById(R.id.signupPassConfirmET_cancel);
                etPassConfirm_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etPassConfirm.setText("");
                    }
                });

                controlarAspas();
            }

            if (llBack != null) {
                llBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The transition override is applied right after finish so this closing
                        // animation is used.
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.open_main, R.anim.close_next);
                    }
                });

                // The back label gets the font only when the back container exists.
                if (tvBack != null) {
                    tvBack.setTypeface(CynoraApplication.openSansRegular);
                }
            }

            // When the layout has a separate terms button, the checkbox label set above is
            // replaced with plain text. The link moves to this underlined button, which opens the
            // terms URL in a browser.
            Button btnTerminos = (Button) view.findViewById(R.id.btn_terminos);
            if (btnTerminos != null) {
                cbTerms.setText(getActivity().getResources().getString(R.string.acepto_los));

                btnTerminos.setText(getActivity().getResources().getString(R.string.terminos_y_condiciones));
                // OR-ing in the underline flag keeps the button's other paint flags.
                btnTerminos.setPaintFlags(btnTerminos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btnTerminos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Customization.URL_TERMS));
                        startActivity(browserIntent);
                    }
                });
            }

        }
    }

    public void onSave() {
        // Checks run in order and the first failure stops with its message: all four fields
        // filled, email pattern, password of at least six characters, matching confirmation,
        // accepted terms. E.g. password "abc12" is five long, so the short-password message shows
        // even if the confirmation matches. Nothing is trimmed, so only zero-length values count
        // as empty.
        if (TextUtils.isEmpty(etName.getText().toString()) ||
                TextUtils.isEmpty(etEmail.getText().toString()) ||
                TextUtils.isEmpty(etPass.getText().toString()) ||
                TextUtils.isEmpty(etPassConfirm.getText().toString())) {
            Toast.makeText(getActivity(), R.string.settings_fields_mandatory, Toast.LENGTH_LONG).show();
        } else if (!Utils.checkPatternEmail(etEmail.getText().toString())) {
            Toast.makeText(getActivity(), R.string.ws_signup_email_format, Toast.LENGTH_LONG).show();
        } else if(etPass.getText().toString().length() < 6) {
            Toast.makeText(getActivity(), R.string.ws_signup_pass_short, Toast.LENGTH_LONG).show();
        } else if (!etPass.getText().toString().equals(etPassConfirm.getText().toString())) {
            Toast.makeText(getActivity(), R.string.signup_pass_must_be_equals, Toast.LENGTH_LONG).show();
        } else if(!cbTerms.isChecked()) {
            Toast.makeText(getActivity(), R.string.aceptar_terminos, Toast.LENGTH_LONG).show();
        } else {
            showProgress();
            // Inputs are captured in the task's constructor, so execute gets no arguments.
            mTaskSignUp = new TaskSignUp(etName.getText().toString(), etEmail.getText()
                    .toString(), etPass.getText().toString());
            mTaskSignUp.execute();
        }
    }

    private void showProgress() {
        // Stored in the base-class field so hideSweetProgressDialog can close it later.
        sweetProgressDialog  = Dialogs.newProgressDialog(getActivity(),getResources().getString(R.string.registrando_user),false);
        sweetProgressDialog.show();
    }

    /**
     * Used after email sign-up: reports RESULT_OK to the caller and closes, without the broadcasts
     * accessApp sends.
     */
    private void signUpOK() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Reached from onLoginSuccess; the dialog opened by onLoginStarts is closed first.
     */
    private void accessApp() {
        hideSweetProgressDialog();
        // Capturamos categoría para mostrar
        Categoria catDefaultLogged = Categoria.getCatParentDefaultLogged(CynoraApplication.Categorias);
        Intent updateMenuIntent = new Intent(Constants.ACTION_UPDATE_MENU);
        if(catDefaultLogged != null) {
            updateMenuIntent.putExtra("category", catDefaultLogged);
        }

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateMenuIntent);//Refrescar menu

        getActivity().setResult(Activity.RESULT_OK);

        // The second broadcast, tagged with the login finish value, lets other screens listening
        // for this action close too. It is sent before finish, so getActivity still returns the
        // activity.
        final Intent inicio = new Intent(Constants.Finish_Action);
        inicio.putExtra("Finish", "ACTION.FINISH.LOGIN");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(inicio);
        getActivity().finish();
    }

    @Override
    public void onLoginStarts() {
        showProgress();
    }

    @Override
    public void onLoginSuccess() {
        accessApp();
    }

    private void showAlertMessage(String msg) {
        Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), msg);
    }

    @Override
    public void onLoginError(Exception exception) {
        hideSweetProgressDialog();
        // A null exception only hides the dialog, with no message.
        if (exception != null) {
            showAlertMessage(exception.getLocalizedMessage());
        }
    }

    private class TaskSignUp extends AsyncTask<String, Integer, CreateUserResponse> {

        /**
         * Held from the constructor because execute is called with no parameters, so params in
         * doInBackground is empty.
         */
        private String name, email, pass;

        public TaskSignUp(String _name, String _email, String _pass) {
            this.name = _name;
            this.email = _email;
            this.pass = _pass;
        }

        @Override
        protected CreateUserResponse doInBackground(String... params) {
            // The fixed first argument, the email, name and password fill the request's first
            // places. The last one is REG_ID, or an empty string when it is null.
            final CreateUserRequest createUser = new CreateUserRequest(getActivity());
            return createUser.execute("w", email, name, pass, null, null,
                    null, null, null, null, CynoraApplication.REG_ID!= null? CynoraApplication.REG_ID:"");
        }

        @Override
        protected void onPostExecute(final CreateUserResponse response) {
            // The dialog is hidden before the activity check, so it is closed in every case.
            hideSweetProgressDialog();
            // The screen was left while the request ran: there is nothing to show the answer on
            if (getActivity() == null)
                return;
            if (response != null) {
                // A server error is checked before success, so an error response shows its message
                // and stores nothing.
                if (response.isServerError()) {
                    Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
                            response.getErrorMessage(getActivity()));
                } else if (response.isSuccess()) {
                    //Guardar Token de conexion en localStorage
                    DataManager.sharedManager(getActivity()).setSessionToken(response.token);

                    //Guardar usuario en  localStorage
                    DataManager.sharedManager(getActivity()).setSessionUser(response.user);
                    CynoraApplication.ffmpeg_link = "rtmp://" + response.live_server;

                    // The session name joins username and id with "=", e.g. "ana" and 42 give
                    // "ana=42"; the bare id is saved separately as a string.
                    DataManager.sharedManager(getActivity()).setSessionNameID(response.user.username + "=" + response.user.id);
                    DataManager.sharedManager(getActivity()).setSessionID(String.valueOf(response.user.id));

                    // The session row reads back the name ID stored just above, so that call must
                    // come first.
                    AppSession session = new AppSession();
                    session.setSession_token(response.token);
                    session.setSession_name(DataManager.sharedManager(getActivity()).getSessionNameID());
                    session.setUser_uid(response.user.id.toString());

                    AppLoginCache loginCache = new AppLoginCache();
                    // The login cache records the name typed in the form, not the server's
                    // username, with the date from Dates.getDateToBBDD.
                    loginCache.setUsername(name);
                    loginCache.setSession_id(response.token);
                    loginCache.setCreated_at(Dates.getDateToBBDD());

                    // The log entry marks this sign-in as the email type and records the current
                    // local-copy setting.
                    AppLog appLog = new AppLog();
                    appLog.setTipo(AppLog.TIPO.EMAIL.name());
                    appLog.setSession_id(response.token);
                    appLog.setCopiaLocal(CynoraApplication.copiaLocal);

                    // Four rows go to the writable database in this order: user, session, login
                    // cache, log entry.
                    Database.saveData(CynoraApplication.getDbWritable(getActivity()), response.user);
                    Database.saveData(CynoraApplication.getDbWritable(getActivity()), session);
                    Database.saveData(CynoraApplication.getDbWritable(getActivity()), loginCache);
                    Database.saveData(CynoraApplication.getDbWritable(getActivity()), appLog);

                    // Only the email path finishes here; accessApp is not called, so no menu or
                    // finish broadcasts are sent.
                    signUpOK();
                }
            } else {
                // A null response is reported as a connection error.
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.error_conexion));
            }
        }
    }

    /**
     * Latest sign-up task; each valid save replaces it with a new one.
     */
    TaskSignUp mTaskSignUp;


    /**
     * Makes each clear icon visible only while its field has focus. INVISIBLE keeps the icon's
     * space, so the fields do not shift. The four icons must be looked up first, as setupView does
     * just before calling this.
     */
    public void controlarAspas() {

        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    etName_cancel.setVisibility(View.VISIBLE);
                } else {
                    etName_cancel.setVisibility(View.INVISIBLE);

                }

            }
        });

        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    etEmail_cancel.setVisibility(View.VISIBLE);
                } else {
                    etEmail_cancel.setVisibility(View.INVISIBLE);

                }

            }
        });


        etPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    etPass_cancel.setVisibility(View.VISIBLE);
                } else {
                    etPass_cancel.setVisibility(View.INVISIBLE);

                }

            }
        });

        // The confirmation field follows the same focus rule as the other three.
        etPassConfirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    etPassConfirm_cancel.setVisibility(View.VISIBLE);
                } else {
                    etPassConfirm_cancel.setVisibility(View.INVISIBLE);

                }

            }
        });


    }
}
