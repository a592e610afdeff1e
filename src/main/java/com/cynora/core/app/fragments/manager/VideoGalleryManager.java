/*
 * Fills the given container with a three-column grid of square thumbnails of the device's videos,
 * and reports a tap through the listener. The constructor builds the adapter and the grid. The
 * grid shows nothing until updateVideoGallery() loads rows from MediaStore into two parallel
 * lists, ids and paths. The adapter reads those lists to draw cells, and the click handler reads
 * them for the tapped item.
 */
package com.cynora.core.app.fragments.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Muestra los vídeos del dispositivo (MediaStore) como miniaturas dentro de la vista dada.
 */
public class VideoGalleryManager {

    public interface VideoGalleryListener {
        void onVideoSelected(String videoId, String videoPath);
    }

    private final Activity activity;
    /**
     * Holds each video's MediaStore _ID as text, while paths holds the file path at the same
     * index, so both lists must always be filled and cleared together.
     */
    private final List<String> ids = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final BaseAdapter adapter;

    public VideoGalleryManager(View view, Activity activity, final VideoGalleryListener listener) {
        this.activity = activity;
        // Side of each square cell in pixels, a third of the screen width to match the three
        // columns; a 1080-pixel-wide screen gives 360.
        final int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return ids.size();
            }

            @Override
            public Object getItem(int position) {
                return ids.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Parses the stored text id back into the numeric id that getThumbnail needs.
                return Long.parseLong(ids.get(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when there is one, and only builds and sizes a new
                // ImageView otherwise.
                ImageView thumb = (ImageView) convertView;
                if (thumb == null) {
                    thumb = new ImageView(VideoGalleryManager.this.activity);
                    thumb.setLayoutParams(new GridView.LayoutParams(size, size));
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Fetches the micro thumbnail on the calling thread for every bind, reused cells
                // included, so a recycled view never keeps the previous video's image.
                thumb.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(
                        VideoGalleryManager.this.activity.getContentResolver(), getItemId(position),
                        MediaStore.Video.Thumbnails.MICRO_KIND, null));
                return thumb;
            }
        };

        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the id and path found at the tapped position, which relies on both lists
                // sharing indices.
                listener.onVideoSelected(ids.get(position), paths.get(position));
            }
        });
        ((ViewGroup) view).addView(grid, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reloads the device's videos, newest first. Without read permission the gallery stays empty.
     */
    public void updateVideoGallery() {
        // Both lists are emptied first, so a reload replaces the old rows instead of appending to
        // them.
        ids.clear();
        paths.clear();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                    null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            // A null cursor from the query is treated like a device with no videos.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is _ID and column 1 is DATA, in the order of the projection above.
                    ids.add(cursor.getString(0));
                    paths.add(cursor.getString(1));
                }
                cursor.close();
            }
        }
        // Notifies the grid in every branch, so it also redraws when the lists were only emptied.
        adapter.notifyDataSetChanged();
    }
}
