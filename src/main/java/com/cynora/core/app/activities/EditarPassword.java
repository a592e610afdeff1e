/*
 * Screen for changing the signed-in user's password. The save menu item runs onSave, which checks
 * the fields in a fixed order and shows the first failing rule in an error dialog. When all checks
 * pass, it shows a progress dialog and starts UpdateUserTask. The task sends the session token,
 * the user id, the new password and the current one through UpdateUserRequest in the background.
 * onPostExecute then hides the dialog and either refreshes the cached login, shows a toast and
 * finishes, or shows an error.
 */
package com.cynora.core.app.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dialogs;

public class EditarPassword extends TyngoActivity {

  private EditText etActual;
  private EditText etNueva;
  private EditText etRepiteNueva;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.menu_save, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menuSave:
        onSave();
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.editar_password);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.cambiar_contrasenia));
    }
    etActual = (EditText) findViewById(R.id.et_actual);
    etNueva = (EditText) findViewById(R.id.et_nueva);
    etRepiteNueva = (EditText) findViewById(R.id.et_repite_nueva);

    etActual.setTypeface(CynoraApplication.openSansRegular);
    etNueva.setTypeface(CynoraApplication.openSansRegular);
    etRepiteNueva.setTypeface(CynoraApplication.openSansRegular);

  }

  public void onSave() {

    // Checks in order: current password not empty, new password not empty, repeat equals new, new
    // differs from current, new is at least 6 characters. For example, a new password "abc12"
    // typed twice passes the first four checks and fails on length.
    if (TextUtils.isEmpty(etActual.getText().toString())) {
      showAlertMessage(getString(R.string.intr_contrasenia));
    } else if (TextUtils.isEmpty(etNueva.getText().toString())) {
      showAlertMessage(getString(R.string.intr_nueva_contrasenia));
    } else if (!etNueva.getText().toString().equals(etRepiteNueva.getText().toString())) {
      showAlertMessage(getString(R.string.no_coincide));
    } else if (etNueva.getText().toString().equals(etActual.getText().toString())) {
      showAlertMessage(getString(R.string.coincide));
    } else if(etNueva.getText().toString().length() < 6) {
      showAlertMessage(getString(R.string.contrasenia_invalid));
    } else {
      // The inherited progressDialog stays up until onPostExecute calls hideProgressDialog.
      progressDialog = Dialogs.newProgressDialog(EditarPassword.this, getString(R.string.actualizando_contrasenia), false);
      progressDialog.show();
      new UpdateUserTask().execute();
    }
  }

  private void showAlertMessage(String msg) {
    Dialogs.showAlertDialog(EditarPassword.this, "Error", msg);
  }

  private class UpdateUserTask extends AsyncTask<Object, Integer, UpdateUserResponse> {

    @Override
    protected UpdateUserResponse doInBackground(Object... params) {
      UpdateUserRequest updateUser = new UpdateUserRequest(EditarPassword.this);
      // The request takes positional arguments: every other profile field is sent blank, and the
      // new password comes before the current one.
      return updateUser.execute(
              DataManager.sharedManager(EditarPassword.this).getSessionToken(),
              DataManager.sharedManager(EditarPassword.this).getSessionUser().id,
              "",
              "",
              "",
              "",
              "",
              "",
              "",
              "",
              etNueva.getText().toString(),
              etActual.getText().toString(),
              "",
              ""

      );
    }

    @Override
    protected void onPostExecute(UpdateUserResponse response) {
      hideProgressDialog();
      // Success requires a non-null response whose success field is the string "true".
      if (response != null && response.success.equals("true")) {
        // Re-saves, as read, the cached login entry for the last logged session.
        AppLog appLog = CynoraData.getLastLog(EditarPassword.this);
        if (appLog != null) {
          AppLoginCache appLoginCache = CynoraData.getLastLoginEmail(EditarPassword.this, appLog.session_id);
          if (appLoginCache != null) {
            Database.saveData(CynoraApplication.getDbWritable(EditarPassword.this), appLoginCache);
          }
        }

        Toast.makeText(EditarPassword.this, getString(R.string.contrasenia_actualizada), Toast.LENGTH_LONG).show();
        finish();
      } else if (response != null && response.error != null && response.error.code.intValue() == 2006) {
        Dialogs.showAlertDialog(EditarPassword.this, getString(R.string.app_name), getString(R.string.contrasenia_not_equal));
      } else {
        Dialogs.showAlertDialog(EditarPassword.this, getString(R.string.app_name), UpdateUserResponse.getErrorHumanReadable(EditarPassword.this, (response == null ? null : response.error)));
      }
    }

  }
}
