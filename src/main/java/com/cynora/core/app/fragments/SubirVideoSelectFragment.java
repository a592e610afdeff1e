/*
 * Lets the user pick a video on the device and upload it together with the inherited settings
 * form. A video comes either from the inline gallery through onVideoSelected or from
 * SelectVideoActivity through onActivityResult; both store the media id and path and show a
 * thumbnail preview. Read storage permission is checked before the gallery loads on resume and
 * before the picker opens. The Done item runs onDone, which needs a video and a valid form, then
 * hands the Video and the file path to ActivitySubirVideo while the window ignores input. That
 * activity's result restores input and then either finishes with RESULT_OK or shows an error.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cynora.core.R;
import com.cynora.core.app.activities.ActivitySubirVideo;
import com.cynora.core.app.activities.SelectVideoActivity;
import com.cynora.core.app.fragments.manager.VideoGalleryManager;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import z.lib.view.sweetAlertDialog.SweetAlertDialog;

public class SubirVideoSelectFragment extends SettingsVideoFragment implements VideoGalleryManager.VideoGalleryListener, View.OnClickListener {

    private final static String TAG = "SubirVideoSelectFragment";
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    private VideoGalleryManager videoGalleryManager;
    /**
     * Stays true until the gallery has loaded once; onResume checks and clears it.
     */
    private boolean isFirstLoad = true;
    /**
     * MediaStore video id held as text; it is parsed to an int for thumbnails, so it must be
     * numeric. Null means nothing is chosen yet, which onDone rejects.
     */
    private String selectedVideoId = null;
    private String selectedVideoPath = null;
    private View previewSelectedVideo;
    private ImageView previewSelectedVideoThumb;

    /**
     * These must differ from the inherited REQUEST_ROLES (212) and REQUEST_TAGS (132), because
     * super.onActivityResult sees every result as well.
     */
    public static final int REQUEST_SUBIR_VIDEO = 2;
    public static final int REQUEST_SELECT_VIDEO = 3;

    @Override
    public void onVideoSelected(String videoId, String videoPath) {
        this.selectedVideoId = videoId;
        this.selectedVideoPath = videoPath;
        if ("hp".equals("hp")) {
            ContentResolver crThumb = getActivity().getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            // Integer.parseInt throws NumberFormatException if the id is not numeric.
            Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, Integer.parseInt(selectedVideoId), MediaStore.Video.Thumbnails.MINI_KIND, options);
            previewSelectedVideo.setVisibility(View.VISIBLE);
            previewSelectedVideoThumb.setImageBitmap(curThumb);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the Done item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done runs onDone and reports the item as handled; any other item, home included, goes to
        // the base class.
        boolean flag = false;
        switch(item.getItemId()){
            case R.id.menuDone:
                onDone();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates this screen's own layout. The inherited inflateView later binds the form fields
        // on this view from onActivityCreated.
        View view = inflater.inflate(R.layout.f_subir_video_select, container, false);


        View galleryContent = view.findViewById(R.id.subir_video_gallery_content);
        View selectYourVideoContent = view.findViewById(R.id.layout_select_your_video);
        previewSelectedVideo = view.findViewById(R.id.layout_preview_video_selected);
        previewSelectedVideoThumb = (ImageView) view.findViewById(R.id.video_thumb);

        // The preview stays hidden until a video is chosen, and the picker entry is hidden too, so
        // the inline gallery is the visible path.
        previewSelectedVideo.setVisibility(View.GONE);
        selectYourVideoContent.setVisibility(View.GONE);

        galleryContent.setVisibility(View.VISIBLE);
        // The manager reports choices through onVideoSelected; it only loads its content when
        // onResume calls updateVideoGallery.
        videoGalleryManager = new VideoGalleryManager(galleryContent, getActivity(), this);

        if("hp".equalsIgnoreCase("okdiario"))
            view.findViewById(R.id.btnLiveDone).setVisibility(View.GONE);

        // Every newly made view starts with an empty tag list.
        tags = new ArrayList<String>();

        return view;
    }

    /**
     * Opens the picker only if permission is already held. Otherwise the request is sent and the
     * user must tap again after granting. A current choice is passed along so the picker knows it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_your_video:
                if (checkAndRequestPermissions()) {
                    Intent intent = new Intent(getActivity(), SelectVideoActivity.class);
                    if (this.selectedVideoId != null) {

                        intent.putExtra("selectedVideoID", this.selectedVideoId);
                    }
                    startActivityForResult(intent, REQUEST_SELECT_VIDEO);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "Permission callback ");

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }

                if(shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Dialog dialog = Dialogs.newConfirmDialog(getActivity(), "Permisos", "Para poder subir videos es necesario permiso de lectura.",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // Asks again; the new answer comes back into this same method.
                                    checkAndRequestPermissions();
                                }
                            },
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                    dialog.show();
                }else{
                    Dialog dialog = Dialogs.newConfirmDialog(getActivity(), "Permisos", "Para poder subir videos es necesario permiso de almacenamiento.",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            },
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // Sends the user to the system settings, the only place a
                                    // permanently refused permission can still be granted.
                                    Utils.openSettings(getActivity());
                                }
                            }, "Cancelar", "Ir a ajustes", R.drawable.ic_launcher);

                    dialog.show();
                }

                break;
            }
        }
    }

    private boolean checkAndRequestPermissions() {
        // Returns true only when read access is already granted. Otherwise it starts the request
        // and returns false, so callers must act again after the grant arrives.
        int readExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Fragment.requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // txtDescription is set by the parent's inflateView inside super.onActivityCreated, so the
        // hint can only be applied after that call.
        if (txtDescription != null){
            txtDescription.setHint(R.string.descripcion_hint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The gallery is loaded only on the first resume after the manager exists and read access
        // is granted; until then read access is asked for. The flag stays true until then, so a
        // later resume retries.
        if (this.isFirstLoad) {
            if (this.videoGalleryManager != null && checkAndRequestPermissions()) {
                this.videoGalleryManager.updateVideoGallery();
                this.isFirstLoad = false;
            }
        }
    }

    /**
     * Blocks the upload until a video is chosen and checkForm passes. It then builds the Video,
     * attaches a thumbnail URI, and starts the upload activity.
     */
    public void onDone(){

        if (selectedVideoId == null) {
            Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.selecciona_video));
        } else {
            if(checkForm()) {
                Bundle extras = new Bundle();
                ContentResolver crThumb = getActivity().getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Unlike the preview, this thumbnail is decoded without downsampling;
                // Utils.getThumbnailURI turns it into the string stored on the Video.
                Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, Integer.parseInt(selectedVideoId), MediaStore.Video.Thumbnails.MINI_KIND, options);
                String thumb = Utils.getThumbnailURI(getActivity(), curThumb);
                Video video = generateVideoObjectFromForm();
                video.thumbnail = thumb;
                extras.putParcelable("video", video);
                extras.putString("video_file_uri", selectedVideoPath);

                // Bloqueamos la interacción con la ventana mientras se sube el vídeo
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

                // The result returns under REQUEST_SUBIR_VIDEO, where the window flags set above
                // are cleared again.
                Intent i = new Intent(getActivity(), ActivitySubirVideo.class);
                i.putExtras(extras);
                startActivityForResult(i, REQUEST_SUBIR_VIDEO);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flags are cleared for every result code, so the screen takes input again after a
        // failure too.
        if (requestCode == REQUEST_SUBIR_VIDEO) {

            // Restauramos la interacción con la ventana
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            if(resultCode == Activity.RESULT_OK){
                // Passes success on to whoever started this activity, then closes it.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }else{
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.error_actualizar));
            }

        }else if (requestCode == REQUEST_SELECT_VIDEO) {
            if (resultCode == Activity.RESULT_OK){
                // The picker's extras replace the current choice; the thumbnail steps then match
                // onVideoSelected.
                if (data != null) {
                    this.selectedVideoId = data.getStringExtra("selectedVideoID");
                    this.selectedVideoPath = data.getStringExtra("selectedVideoPath");

                    ContentResolver crThumb = getActivity().getContentResolver();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, Integer.parseInt(this.selectedVideoId), MediaStore.Video.Thumbnails.MINI_KIND, options);
                    previewSelectedVideo.setVisibility(View.VISIBLE);
                    previewSelectedVideoThumb.setImageBitmap(curThumb);

                }
            }

        }
    }



}
