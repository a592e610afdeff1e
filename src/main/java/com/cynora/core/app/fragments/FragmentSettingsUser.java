/*
 * Shows the signed-in user's profile for editing, filled from the session user held by
 * DataManager, and saves it through a background update request. A new photo is picked in a
 * separate editor activity. Its result comes back to onActivityResult, where it is re-encoded as
 * JPEG, rotated if needed and kept as base64 in encodeAvatar until the next save. The save menu
 * item calls onSave, which checks the two mandatory names, shows the progress dialog and starts
 * UpdateUserTask. That task sends the text fields plus encodeAvatar and, on success, refreshes the
 * session user and closes the activity.
 */
package com.cynora.core.app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.activities.EditarPassword;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.User;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FragmentSettingsUser extends TyngoFragment implements View.OnClickListener {

    private EditText etName;
    private EditText etSurnames;
    private EditText etDescription;
    /**
     * Base64 JPEG of a photo picked on this screen. It stays empty until onActivityResult fills
     * it, and it is sent with every save, so an empty value goes out when no new photo was chosen.
     */
    private String encodeAvatar = "";
    private ImageView imgAvatar;
    /**
     * avatar is the session user's image URL at load time, or empty when it has none; new_avatar
     * starts equal to it and becomes the local file path of a picked photo.
     */
    private String new_avatar, avatar;

    public static FragmentSettingsUser newInstance() {
        return new FragmentSettingsUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_user, container, false);

        etName = (EditText) view.findViewById(R.id.settingsuserNameET);
        etSurnames = (EditText) view.findViewById(R.id.settingsuserSurnamesET);
        etDescription = (EditText) view.findViewById(R.id.settingsuserMinibioET);

        TextView txtNombre = (TextView) view.findViewById(R.id.settingsuserNameTV);
        // The asterisk marks name and surnames as mandatory, matching the two checks in onSave.
        txtNombre.append("*");

        TextView txtApellidos = (TextView) view.findViewById(R.id.settingsuserSurnamesTV);
        txtApellidos.append("*");

        etName.setTypeface(CynoraApplication.openSansRegular);
        etSurnames.setTypeface(CynoraApplication.openSansRegular);
        etDescription.setTypeface(CynoraApplication.openSansRegular);

        // Fields are filled from the current session user; the description keeps the layout's
        // default when the user has none.
        User user = DataManager.sharedManager(getActivity()).getSessionUser();
        etName.setText(user.name);
        etSurnames.setText(user.lastname);
        if(!TextUtils.isEmpty(user.description)) {
            etDescription.setText(user.description);
        }

        View editPassword = view.findViewById(R.id.layout_pass);
        if (editPassword != null) {
            editPassword.setOnClickListener(this);
        }

        View editImage = view.findViewById(R.id.layout_foto);
        if (editImage != null) {
            editImage.setOnClickListener(this);

            View profileImage = view.findViewById(R.id.profileImage);
            if (profileImage != null) {
                imgAvatar = (ImageView) profileImage;
                // A null avatar becomes an empty string, so both fields hold a value and the image
                // loader falls back to the placeholder.
                if (DataManager.sharedManager(getActivity()).getSessionUser().avatar != null) {
                    avatar = DataManager.sharedManager(getActivity()).getSessionUser().avatar;
                    new_avatar = avatar;
                } else {
                    avatar = "";
                    new_avatar = "";
                }
                // Shows the user icon until the URL loads; the last argument is how long, in
                // milliseconds, a cached copy counts as fresh, here one minute.
                UrlImageViewHelper.setUrlDrawable(imgAvatar, avatar, R.drawable.icnuser, 60000);
            }
        }

        TextView txtEmail = (TextView) view.findViewById(R.id.settingsuserEmail);
        if (txtEmail != null) {
            txtEmail.setText(user.email);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Opens the password editor, or the photo editor in square crop mode. Only the photo
        // editor is started for a result, which comes back to onActivityResult under
        // CHANGE_FOTO_REQUEST_CODE.
        switch (v.getId()) {
            case R.id.layout_pass:
                startActivity(new Intent(getActivity(), EditarPassword.class));
                break;
            case R.id.layout_foto:
                Intent intent = new Intent(getActivity(), EditarFotoPerfil.class)
                        .putExtra("crop_mode", EditarFotoPerfil.CROP_IMAGE_SQUARE);
                startActivityForResult(intent, ActivityEditarPerfil.CHANGE_FOTO_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the save item is handled here; any other item goes to the parent so its default
        // handling still applies.
        switch (item.getItemId()) {
            case R.id.menuSave:
                onSave();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onSave() {
        // Name is checked before surnames and both failures show the same message;
        // TextUtils.isEmpty only rejects zero length, so a value of spaces passes.
        if(TextUtils.isEmpty(etName.getText().toString())) {
            Toast.makeText(getActivity(), R.string.settings_fields_mandatory, Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(etSurnames.getText().toString())) {
            Toast.makeText(getActivity(), R.string.settings_fields_mandatory, Toast.LENGTH_LONG).show();
        } else {
            // The dialog is kept in the base-class field so UpdateUserTask can close it when the
            // request ends.
            sweetProgressDialog  = Dialogs.newProgressDialog(getActivity(),getResources().getString(R.string.actualizando_perfil),false);
            sweetProgressDialog.show();

            // A missing avatar and an unchanged one are both reset to empty; e.g. if no photo was
            // picked, new_avatar still equals avatar and becomes "".
            if(new_avatar == null) {
                new_avatar = "";
            } else if(new_avatar.equals(avatar)) {
                new_avatar = "";
            }

            // The three values arrive in doInBackground as params[0] to params[2], in this order.
            new UpdateUserTask().execute(etName.getText().toString(),
                    etSurnames.getText().toString(), etDescription.getText().toString());
        }
    }

    private class UpdateUserTask extends AsyncTask<String, Integer, UpdateUserResponse> {
        @Override
        protected UpdateUserResponse doInBackground(String... params) {
            final UpdateUserRequest updateUser = new UpdateUserRequest(getActivity());
            // Runs off the main thread with the session token and user id, and the empty strings
            // fill the request's other positions. encodeAvatar is read when the task runs, so a
            // photo picked before saving is included.
            return updateUser.execute(DataManager.sharedManager(getActivity()).getSessionToken(),
                    DataManager.sharedManager(getActivity()).getSessionUser().id,
                    "", "", "",
                    params[0],params[1],params[2],encodeAvatar,
                    "","","","","","", "");
        }

        @Override
        protected void onPostExecute(final UpdateUserResponse response) {
            hideSweetProgressDialog();
            // The screen was left while the update ran: there is nothing to show the answer on
            if (getActivity() == null)
                return;
            // Success means the literal string "true"; a null response goes to the error branch
            // with a null error code.
            if ((response != null) && (response.success.equals("true"))) {
                //Actualizamos el usuario en localStorage
                DataManager.sharedManager(getActivity()).getSessionUser().fetchUser(response.user);
                // fetchUser copies the returned data into the session user object, and that same
                // object is then passed to setSessionUser so the manager records the change.
                DataManager.sharedManager(getActivity()).setSessionUser(DataManager.sharedManager(getActivity()).getSessionUser());
                Toast.makeText(getActivity(), getString(R.string.perfil_actualizado), Toast.LENGTH_LONG).show();
                // The activity closes only after the session user has been updated and the
                // confirmation shown.
                getActivity().finish();
            } else {
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
                        UpdateUserResponse.getErrorHumanReadable(getActivity(), response == null ? null : response.error));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        // An editor that returns no Intent leaves extras null, so the current photo and
        // encodeAvatar are kept.
        if (data != null) {
            extras = data.getExtras();
        }else{
            extras = null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        switch (requestCode) {
            case ActivityEditarPerfil.CHANGE_FOTO_REQUEST_CODE:
                if (extras != null) {
                    new_avatar = extras.getString("path");
                    imgAvatar.setImageBitmap(null);
                    // Decodes the picked file, re-encodes it as JPEG at quality 75 into memory and
                    // decodes that again, so the bitmap shown and uploaded is the compressed one.
                    BitmapFactory.decodeFile(new_avatar, options).compress(Bitmap.CompressFormat.JPEG, 75, out);
                    Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

                    // Only the three quarter-turn angles rotate the bitmap; any other value, such
                    // as 0, leaves it as decoded.
                    int orientacion = Utils.getOrientation(bm, new_avatar);
                    if(orientacion == 90 || orientacion == 180 || orientacion == 270) {
                        bm = Utils.rotateBitmap(bm, orientacion);
                    }

                    imgAvatar.setImageBitmap(bm);
                    // Kept for the next save rather than sent now; picking again overwrites it.
                    encodeAvatar=Utils.imageTobase64(bm);

                }
                break;
        }

        // The stream is closed on every path, including when no photo came back.
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
