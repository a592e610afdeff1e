/*
 * Runs a screen where a signed-in user edits profile settings. From it the user can pick and
 * upload a new avatar, store a video quality choice and a compression flag, link or unlink
 * Facebook and Twitter, open other settings screens, and sign out. onCreate wires every row to the
 * single onClick switch, then showData and selectBotonByCalidad fill the views from DataManager.
 * Picking a photo passes through a camera and microphone permission check, then EditarFotoPerfil,
 * then onActivityResult, which leaves a base64 JPEG in encodeAvatar. The save menu item runs
 * UpdateUserTask off the main thread, and only a successful answer stores the returned user, saves
 * the compression flag and closes the screen.
 */
package com.cynora.core.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.ws.request.UpdateUserRequest;
import com.cynora.core.app.ws.response.UpdateUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class ActivityEditarPerfil extends TyngoActivity implements View.OnClickListener {

    public final int

            CHANGE_BANNER_REQUEST_CODE = 20;

    /**
     * Request code given to startActivityForResult when opening the photo editor and matched again
     * in onActivityResult.
     */
    public static final int

            CHANGE_FOTO_REQUEST_CODE   = 10;

    private View btnVideoCalidadAlta,
                 btnVideoCalidadMedia,
                 btnVideoCalidadBaja;
    private View facebookCheck,
                 twitterChedk;
    private CheckBox checkCompresion;
    private ImageView imgAvatar;

    /**
     * Starts as the stored avatar URL from showData and becomes the edited image's file path when
     * a photo comes back; avatar keeps the original value so the two can be compared on save.
     */
    private String new_avatar;
    private String avatar;

    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    private static final String TAG = "ActivityEditarPerfil";


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Stays true for the home and save items; any other item falls through to the superclass,
        // whose answer is returned instead.
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.menuSave:
                progressDialog = Dialogs.newProgressDialog(ActivityEditarPerfil.this, getString(R.string.actualizando_perfil), false);
                progressDialog.show();
                // An unchanged avatar leaves new_avatar empty. The request itself sends
                // encodeAvatar, which stays empty unless a photo was picked in onActivityResult.
                if(new_avatar.equals(avatar)){
                    new_avatar = "";
                }
                // The progress dialog opened just above is hidden in UpdateUserTask.onPostExecute,
                // whatever the outcome.
                new UpdateUserTask().execute();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editar_perfil);
        if( getSupportActionBar() != null ) {
            getSupportActionBar().setTitle(getString(R.string.configuracion));
        }

        // Keeps the soft keyboard hidden when the screen opens, even if a text field would take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        btnVideoCalidadAlta  = findViewById(R.id.btnVideoCalidadAlta);
        btnVideoCalidadMedia = findViewById(R.id.btnVideoCalidadMedia);
        btnVideoCalidadBaja  = findViewById(R.id.btnVideoCalidadBaja);

        View btnCondicionesLegales = findViewById(R.id.condiciones_legales);
        checkCompresion = (CheckBox)findViewById(R.id.checkCompresion);

        imgAvatar = (ImageView)findViewById(R.id.imageuser);

        View  layoutAvatar = findViewById(R.id.layout_foto),
              layoutPass = findViewById(R.id.layout_pass),
              layoutNotification = findViewById(R.id.layout_notifications),
              layoutUserInfo = findViewById(R.id.layout_user_info),
              layoutTutorial = findViewById(R.id.layout_tutorial),
              layoutLogout = findViewById(R.id.layout_logout);

        facebookCheck = findViewById(R.id.linkFacebookCheck);
        twitterChedk = findViewById(R.id.linkTwitterCheck);

        updateSocialLinks();

        // The quality buttons are typed as View, so the font is applied only when the layout
        // actually supplies a TextView.
        if(btnVideoCalidadAlta instanceof TextView){
            ((TextView)btnVideoCalidadAlta).setTypeface(CynoraApplication.openSansRegular);
        }
        if(btnVideoCalidadMedia instanceof TextView){
            ((TextView)btnVideoCalidadMedia).setTypeface(CynoraApplication.openSansRegular);
        }
        if(btnVideoCalidadBaja instanceof TextView){
            ((TextView)btnVideoCalidadBaja).setTypeface(CynoraApplication.openSansRegular);
        }

        findViewById(R.id.linkFacebook).setOnClickListener(this);
        findViewById(R.id.linkTwitter).setOnClickListener(this);

        btnVideoCalidadAlta.setOnClickListener(this);
        btnVideoCalidadMedia.setOnClickListener(this);
        btnVideoCalidadBaja.setOnClickListener(this);
        btnCondicionesLegales.setOnClickListener(this);
        layoutAvatar.setOnClickListener(this);
        layoutPass.setOnClickListener(this);
        layoutUserInfo.setOnClickListener(this);
        // Only the logout row is null-checked, so the layout may leave it out; the other rows are
        // dereferenced directly and must exist.
        if(layoutLogout!=null)
            layoutLogout.setOnClickListener(this);
        layoutNotification.setVisibility(View.VISIBLE);
        layoutNotification.setOnClickListener(this);
        layoutTutorial.setVisibility(View.VISIBLE);
        layoutTutorial.setOnClickListener(this);

        // showData needs checkCompresion and imgAvatar, and selectBotonByCalidad needs the three
        // quality buttons, so both calls come after every lookup.
        showData();
        selectBotonByCalidad();
    }

    /**
     * Returns true only when both RECORD_AUDIO and CAMERA are already granted. Otherwise it asks
     * for just the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Both entries default to granted, so a permission left out of the request because
                // it was already granted still counts as granted. For example, if only CAMERA was
                // asked and the answer is [GRANTED], both entries read GRANTED and the success
                // branch runs.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for both permissions
                    if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                        // Success only logs; the photo editor is not opened from here, so the user
                        // taps the avatar row again.
                        Log.d(TAG, "Camera & record_audio services permission granted");
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // permission is denied but can still be asked again, so ask again explaining the usage of permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                            // Confirming runs checkAndRequestPermissions again, which re-issues
                            // the request for whatever is still missing; the second button just
                            // dismisses.
                            Dialogs.newConfirmDialog(ActivityEditarPerfil.this,
                                    "Permisos",
                                    "Para poder cambiar el avatar son necesarios los permisos de acceso a la c\u00e1mara y al micr\u00f3fono.",
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            checkAndRequestPermissions();
                                        }
                                    },
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    }
                            )
                                    .show();

                        } else {
                            // permission is denied and can't be asked again, so offer to open the settings
                            Dialogs.newConfirmDialog(ActivityEditarPerfil.this,
                                    "Permisos",
                                    "Para poder cambiar el avatar son necesarios los permisos de acceso a la c\u00e1mara y al micr\u00f3fono.",
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        // Listener order follows the button labels given below, so
                                        // the first button cancels and the second opens the app's
                                        // system settings.
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    },
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            Utils.openSettings(ActivityEditarPerfil.this);
                                        }
                                    },
                                    "Cancelar",
                                    "Ir a ajustes",
                                    R.drawable.ic_launcher
                            )
                                    .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The Facebook mark counts as linked only with both a login and write permission, while the
     * Twitter mark needs only a login. onClick uses the same tests to choose between logging in
     * and logging out.
     */
    private void updateSocialLinks() {

        ShareController shareController = ShareController.getInstance();

        facebookCheck.setVisibility(
                (shareController.isLoggedOnFacebook() && shareController.hasWritePermissionsOnFacebook())
                ? View.VISIBLE : View.GONE);

        twitterChedk.setVisibility(
                (shareController.isLoggedOnTwitter())
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        Intent i;
        final ShareController shareController = ShareController.getInstance();

        switch (v.getId()) {
            case R.id.layout_logout:
                dialogoConfirmacion();
                break;

            case R.id.layout_foto:
                // When permissions are missing, the request is made and nothing opens; the user
                // has to tap the row again once they are granted.
                if(checkAndRequestPermissions()){
                    // The editor is asked for a square crop, and its result comes back in
                    // onActivityResult under CHANGE_FOTO_REQUEST_CODE.
                    i=new Intent(this,EditarFotoPerfil.class).putExtra("crop_mode",EditarFotoPerfil.CROP_IMAGE_SQUARE);
                    startActivityForResult(i, CHANGE_FOTO_REQUEST_CODE);
                }
                break;
            case R.id.layout_user_info:
                startActivity( new Intent ( this, ActivitySettingsUser.class) ) ;
                break;
            case R.id.layout_pass:
                startActivity( new Intent ( this, EditarPassword.class  ) );
                break;

            // Each quality button saves its choice in DataManager at once, not on save, then
            // re-marks the buttons; only the high setting also shows an explanatory alert.
            case R.id.btnVideoCalidadAlta:
                DataManager.sharedManager(this).setPropiedadesVideo(
                        new PropiedadesVideo(PropiedadesVideo.Calidad.ALTA));
                selectBotonByCalidad();
                Dialogs.showAlertDialog(
                        ActivityEditarPerfil.this,
                        getString(R.string.app_name),
                        getString(R.string.calidad_alta));
                break;
            case R.id.btnVideoCalidadMedia:
                DataManager.sharedManager(this).setPropiedadesVideo(
                        new PropiedadesVideo(PropiedadesVideo.Calidad.MEDIA));
                selectBotonByCalidad();
                break;
            case R.id.btnVideoCalidadBaja:
                DataManager.sharedManager(this).setPropiedadesVideo(
                        new PropiedadesVideo(PropiedadesVideo.Calidad.BAJA));
                selectBotonByCalidad();
                break;
            case R.id.layout_notifications:
                startActivity(new Intent ( this, ActivitySettingsNotif.class));
                break;
            case R.id.condiciones_legales:
                i=new Intent(this,CondicionesLegales.class);
                startActivity(i);
                break;
            case R.id.layout_tutorial:
                startActivity(new Intent ( this, ActivityTutorial.class));
                break;

            case R.id.linkFacebook:

                // A Facebook login without write permission does not count as linked here, so it
                // takes the login path rather than the logout path.
                if(shareController.isLoggedOnFacebook() && shareController.hasWritePermissionsOnFacebook()){
                    shareController.logoutFromFacebook();
                    updateSocialLinks();
                }else{
                    shareController.loginOnFacebook(
                            this,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    // Success, cancel and error all refresh the marks, so the view
                                    // follows whatever state the share controller ends in.
                                    updateSocialLinks();
                                }

                                @Override
                                public void onCancel() {
                                    updateSocialLinks();
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    String message = getString(R.string.error_alert);
                                    // A null error keeps the generic error_alert text.
                                    if(error != null){
                                        message = error.getLocalizedMessage();
                                    }

                                    Dialogs.showAlertDialog(
                                            ActivityEditarPerfil.this,
                                            getString(R.string.app_name),
                                            message);
                                    updateSocialLinks();
                                }
                            },
                            true);
                }
                break;

            case R.id.linkTwitter:

                // Twitter toggles on the login state alone: logged out starts a login, logged in
                // logs out at once.
                if(!shareController.isLoggedOnTwitter()){
                    shareController.loginOnTwitter(this, new Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            updateSocialLinks();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            String message = getString(R.string.error_alert);
                            // Falls back to the generic text when either the exception or its
                            // message is null.
                            if(exception != null && exception.getLocalizedMessage() != null){
                                message = exception.getLocalizedMessage();
                            }
                            Dialogs.showAlertDialog(
                                    ActivityEditarPerfil.this,
                                    getString(R.string.app_name),
                                    message);
                            updateSocialLinks();
                        }
                    });
                }else{
                    shareController.logoutFromTwitter();
                    updateSocialLinks();
                }

                break;
        }
    }

    /**
     * Asks for confirmation before signing out; the yes button runs cerrarSesion and the no button
     * only closes the dialog.
     */
    public void dialogoConfirmacion(){
        SweetAlertDialog alert = Dialogs.newConfirmDialog(this,
                getString(R.string.app_name),
                getResources().getString(R.string.dialog_cerrar_sesion),
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        // This listener does not dismiss the dialog itself; cerrarSesion finishes
                        // the activity right after starting the main screen.
                        cerrarSesion();
                    }
                },
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {sweetAlertDialog.cancel();
                    }
                },
                getResources().getString(R.string.si),
                getResources().getString(R.string.no),
                -1);

        alert.show();
    }

    public void cerrarSesion(){
        // Clears the four stored session values, the name id, user, id and token, by setting each
        // to null.
        DataManager.sharedManager(this).setSessionNameID(null);
        DataManager.sharedManager(this).setSessionUser(null);
        DataManager.sharedManager(this).setSessionID(null);
        DataManager.sharedManager(this).setSessionToken(null);
        DataManager.sharedManager(this).getSessionToken();
        DataManager.sharedManager(this).getSessionUser();
        // Deletes every row of the APPLOG table through the application's writable database.
        CynoraApplication.getDbWritable(getApplicationContext()).execSQL("DELETE FROM APPLOG");
        Intent i = new Intent(this, MainTabsActivity.class);

        // Both social sessions are ended before navigating, so the next user starts unlinked.
        ShareController.getInstance().logoutFromFacebook();
        ShareController.getInstance().logoutFromTwitter();

        // Opens MainTabsActivity and finishes this screen, so the back button does not return to
        // the signed-out profile.
        startActivity(i);
        finish();
    }


    public void showData(){
        // A missing copiaLocal value is filled with "WIFI" before anything else reads it.
        if(CynoraApplication.copiaLocal == null){
            CynoraApplication.copiaLocal = "WIFI";
        }
        if(checkCompresion != null){
            // The box is cleared only when a stored value exists and is false; a null (never
            // saved) or true value shows it checked.
            if( DataManager.sharedManager(this).getCompression() != null &&
                    !DataManager.sharedManager(this).getCompression()){
                checkCompresion.setChecked(false);
            }else{
                checkCompresion.setChecked(true);
            }
        }
        // getSessionUser must return a user here. Both avatar fields start equal, so a save
        // without picking a photo clears new_avatar in onOptionsItemSelected.
        if( DataManager.sharedManager(this).getSessionUser().avatar != null ){
            avatar = DataManager.sharedManager(this).getSessionUser().avatar;
            new_avatar = DataManager.sharedManager(this).getSessionUser().avatar;
        }else{
            avatar = "";
            new_avatar = "";
        }

        // Shows icnprofile as a placeholder while loading or when the URL is empty; 1000 * 60
        // gives 60,000 milliseconds, one minute, as the cache duration passed to
        // UrlImageViewHelper.
        UrlImageViewHelper.setUrlDrawable(imgAvatar,avatar, R.drawable.icnprofile, 1000 * 60);
    }

    /**
     * Marca como seleccionado el boton de la calidad de video actual
     */
    private void selectBotonByCalidad() {

        // These are boxed Booleans, unboxed when passed to setSelected; all start false.
        Boolean

                isAlta = false,
                isMedia = false,
                isBaja = false;

        // At most one flag becomes true; a stored quality matching none of the three cases leaves
        // all three buttons deselected.
        switch( DataManager.sharedManager(this).getPropiedadesVideo().getCalidad() ) {
            case ALTA:
                isAlta = true;
                break;
            case MEDIA:
                isMedia = true;
                break;
            case BAJA:
                isBaja = true;
                break;
        }

        /* Seleccionar boton correspondiente */
        btnVideoCalidadAlta.setSelected(isAlta);
        btnVideoCalidadMedia.setSelected(isMedia);
        btnVideoCalidadBaja.setSelected(isBaja);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // data can be null, for example when the editor returns without an intent, and then extras
        // stays null and nothing changes.
        Bundle extras = data != null? data.getExtras() : null;
        BitmapFactory.Options options = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bm = null;

        switch(requestCode){
            case CHANGE_FOTO_REQUEST_CODE:
                // resultCode is not read; whether a photo is applied depends only on the result
                // carrying extras.
                if(extras != null){
                    // The editor hands back the edited image as a file path under the "path" key.
                    new_avatar = extras.getString("path");
                    imgAvatar.setImageBitmap(null);

                    options = new BitmapFactory.Options();
                    // Decodes the file with default options, so no downscaling is applied, then
                    // re-encodes it as JPEG at quality 75 into memory and decodes that smaller
                    // copy back to a bitmap.
                    BitmapFactory.decodeFile(new_avatar, options).compress(Bitmap.CompressFormat.JPEG, 75, out);
                    bm = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

                    // Only quarter turns are corrected; any other value returned by
                    // Utils.getOrientation leaves the bitmap as decoded.
                    int orientacion = Utils.getOrientation(bm, new_avatar);
                    if(orientacion == 90 || orientacion == 180 || orientacion == 270){
                        bm = Utils.rotateBitmap(bm, orientacion);
                    }

                    imgAvatar.setImageBitmap(bm);

                    // The base64 form of the rotated, recompressed bitmap is what UpdateUserTask
                    // uploads as the avatar.
                    encodeAvatar = Utils.imageTobase64(bm);

                }
                break;
            default:break;
        }

        // The in-memory stream is closed on every path, including request codes that never wrote
        // to it.
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty until a photo result arrives, so a save without a new photo sends an empty avatar
     * value.
     */
    private String encodeAvatar = "";


    private class UpdateUserTask extends AsyncTask<Object, Integer, UpdateUserResponse> {

        @Override
        protected UpdateUserResponse doInBackground(Object... p) {

            // Runs on a background thread; the request holds the activity as its context.
            UpdateUserRequest updateUser = new UpdateUserRequest( ActivityEditarPerfil.this);


            // Sends the session token and user id, with encodeAvatar as the fifth string after
            // four empty ones; every other string field is sent empty.
            return updateUser.execute(
                    DataManager.sharedManager( ActivityEditarPerfil.this ).getSessionToken(),
                    DataManager.sharedManager( ActivityEditarPerfil.this ).getSessionUser().id,
                    "", "", "", "", encodeAvatar, "","", "", "","","","");
        }

        @Override
        protected void onPostExecute(UpdateUserResponse response) {
            // Hidden first so that every branch below, success or error, leaves no progress dialog
            // on screen.
            hideProgressDialog();
            // Success is the string "true" in the response, not a boolean. Only then is the
            // answer's user stored, the result set to RESULT_OK, the compression choice saved and
            // the screen closed, so a failed save keeps the previous compression setting.
            if (response != null && response.success.equals("true")) {
                DataManager.sharedManager(ActivityEditarPerfil.this).getSessionUser().fetchUser(response.user);
                DataManager.sharedManager(ActivityEditarPerfil.this).setSessionUser(DataManager.sharedManager(ActivityEditarPerfil.this).getSessionUser());
                Toast.makeText(ActivityEditarPerfil.this, getString(R.string.perfil_actualizado), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                if(checkCompresion != null){
                    DataManager.sharedManager(ActivityEditarPerfil.this).setCompression(checkCompresion.isChecked());
                }
                finish();
            } else if (response != null && response.error.code == 2006) {
                // Error code 2006 gets its own message, contrasenia_not_equal, instead of the
                // generic text; response is known to be non-null in this branch.
                Dialogs.showAlertDialog(
                        ActivityEditarPerfil.this,
                        getString(R.string.app_name),
                        getString(R.string.contrasenia_not_equal)
                );
            } else {
                // Covers a null response too, passing a null error, so getErrorHumanReadable must
                // cope with null.
                Dialogs.showAlertDialog(
                        ActivityEditarPerfil.this,
                        getString(R.string.app_name),
                        UpdateUserResponse.getErrorHumanReadable(ActivityEditarPerfil.this, response == null? null : response.error)
                );
            }

        }
    }


}
