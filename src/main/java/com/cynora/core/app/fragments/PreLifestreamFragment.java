/*
 * Prepares a live broadcast on top of the video settings form from SettingsVideoFragment: it
 * checks camera and microphone permissions and starts ActivityLivestreamGL with a video object
 * built from the form. Depending on the same literal test, either the done menu item or the
 * btnLiveDone button calls goToLifestream. Permissions are requested when the view is created and
 * again on each start attempt, and onRequestPermissionsResult explains a refusal with a dialog.
 * When a REQUEST_LIVE_STREAM result of RESULT_OK reaches onActivityResult, the tab bar is shown
 * again and the next onResume loads HomeFragment into the first tab.
 */
package com.cynora.core.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestreamGL;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class PreLifestreamFragment extends SettingsVideoFragment {


    /**
     * Request code given to the live activity; onActivityResult matches on it.
     */
    static final int REQUEST_LIVE_STREAM = 6;
    /**
     * Set by onActivityResult after a finished broadcast and consumed by the next onResume, which
     * replaces this screen with HomeFragment.
     */
    private Boolean onReturn = false;
    private LinearLayout btnLiveDone;
    private final static String TAG = "PreLifeStreamFragment";
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is cleared so that items from earlier inflations do not stay; the done item is
        // added only when the literal test is false, the case in which btnLiveDone is not wired.
        if (menu != null) {
            menu.clear();
        }
        if (!"hp".equalsIgnoreCase("okdiario"))
            inflater.inflate(R.menu.menu_done, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.menuDone:
                goToLifestream();
                break;

            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setActionBarTitle(R.string.prelivestream);
        View v = inflater.inflate(R.layout.f_prelifestream, container, false);

        // The same test, not negated, wires btnLiveDone instead; both paths end in goToLifestream.
        if("hp".equalsIgnoreCase("okdiario")){
            btnLiveDone = (LinearLayout) v.findViewById(R.id.btnLiveDone);
            btnLiveDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToLifestream();
                }
            });
        }
        // The call is made for its permission request; the flag it returns is not used here.
        checkAndRequestPermissions();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        //set back to portrait
        CynoraApplication.cameraOrientation = "portrait";
        // The host is cast to MainTabsActivity; onReturn is cleared before loading, so a later
        // resume does not switch tabs again.
        MainTabsActivity activity = (MainTabsActivity) getActivity();

        if (onReturn) {
            onReturn = false;
            activity.loadFragment(0, R.id.tab_inicio, HomeFragment.class, null);
        }
    }


    public void goToLifestream() {
        // checkForm runs first, so an invalid form requests no permissions; with a permission
        // missing the request is sent and the live activity is not started until a later tap.
        if (checkForm() && checkAndRequestPermissions()) {
            Intent i = new Intent(getActivity(), ActivityLivestreamGL.class);
            i.putExtra("video", generateVideoObjectFromForm());
            // It is started from the activity, so the result is delivered to the activity's
            // onActivityResult with REQUEST_LIVE_STREAM.
            getActivity().startActivityForResult(i, REQUEST_LIVE_STREAM);

        }
    }

    /**
     * Returns true only when both RECORD_AUDIO and CAMERA are granted. Otherwise it requests just
     * the missing ones in a single call and returns false; with camera granted and audio not, only
     * RECORD_AUDIO is requested.
     */
    private boolean checkAndRequestPermissions() {
        boolean mappPermRecord = true;
        int RecordPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);
        int CameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (RecordPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }

        if (CameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            mappPermRecord = false;
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }


        return mappPermRecord;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Both start as granted, so a permission left out of this request because it was
                // already granted does not count as refused.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with both permissions
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check for both permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // A grant only logs; the broadcast starts on the next goToLifestream call,
                        // such as another tap on done.
                        Log.d(TAG, "Camera & Audio record services permission granted");
                        // process the normal flow
                        //else any one or both the permissions are not granted
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        // shouldShowRequestPermissionRationale will return true
                        //show the dialog or snackbar saying its necessary and try again otherwise proceed with setup.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            // Confirming calls checkAndRequestPermissions again, which requests
                            // only the permissions still missing; the second button just closes
                            // the dialog.
                            Dialogs.newConfirmDialog(getActivity(), "Permisos", "Para poder emitir video son necesarios los permisos de acceso a la c\u00e1mara y al micr\u00f3fono."
                                    , new SweetAlertDialog.OnSweetClickListener() {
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
                            ).show();

                        } else {
                            //permission is denied (and never ask again is  checked)
                            //shouldShowRequestPermissionRationale will return false
                            //show a dialog explaining permission and enable permission from settings
                            Dialogs.newConfirmDialog(getActivity(), "Permisos", "Para poder emitir video son necesarios los permisos de acceso a la c\u00e1mara y al micr\u00f3fono."
                                    , new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    },

                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            Utils.openSettings(getActivity());
                                        }
                                    },
                                    "Cancelar",
                                    "Ir a ajustes",
                                    R.drawable.ic_launcher).show();

                        }
                    }
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_LIVE_STREAM with RESULT_OK changes anything; other codes and results fall
        // through.
        switch (requestCode) {
            case REQUEST_LIVE_STREAM:
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        //Desbloqueo el TabWidget
                        TabWidget tabWidget = (TabWidget) getActivity().findViewById(android.R.id.tabs);
                        tabWidget.setVisibility(View.VISIBLE);

                        onReturn = true;
                        break;

                }
        }
    }

}
