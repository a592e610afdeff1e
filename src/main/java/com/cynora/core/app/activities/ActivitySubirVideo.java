package com.cynora.core.app.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.cynora.core.R;
import com.cynora.core.app.ws.request.UploadVideoRequest;
import com.cynora.core.app.ws.response.GetVideoResponse;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sube el vídeo del extra "video" con el fichero de "video_file_uri". Devuelve RESULT_OK si se
 * ha subido; si no, RESULT_CANCELED.
 */
public class ActivitySubirVideo extends TyngoActivity {

    private Video video;
    private String videoFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.screens_title_subir_video);
        }
        video = getIntent().getParcelableExtra("video");
        videoFileUri = getIntent().getStringExtra("video_file_uri");

        progressDialog = Dialogs.newProgressDialog(this, getString(R.string.subiendo_video), false);
        progressDialog.show();
        new UploadVideoTask().execute();
    }

    /**
     * Accepts a content: or file: uri, or a plain file path.
     */
    private String readBase64(String location) throws IOException {
        Uri uri = Uri.parse(location);
        if (uri.getScheme() == null)
            uri = Uri.fromFile(new File(location));
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    private class UploadVideoTask extends AsyncTask<Object, Integer, GetVideoResponse> {

        @Override
        protected GetVideoResponse doInBackground(Object... params) {
            if (video == null || videoFileUri == null)
                return null;
            try {
                String videoBase64 = readBase64(videoFileUri);
                String thumbBase64 = video.thumbnail != null ? readBase64(video.thumbnail) : null;
                return new UploadVideoRequest(ActivitySubirVideo.this).execute(video.title, video.description,
                        video.category.id, thumbBase64, video.getTagsAsStrings(), video.getIDsRoles(), videoBase64);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(GetVideoResponse response) {
            hideProgressDialog();
            // SubirVideoSelectFragment tells of a failure
            setResult(response != null && response.success ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
