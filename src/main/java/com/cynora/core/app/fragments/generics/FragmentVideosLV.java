package com.cynora.core.app.fragments.generics;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de vídeos (búsqueda, perfil, actividad). Cada fila abre el reproductor con su vídeo.
 */
public abstract class FragmentVideosLV extends FragmentLV implements AdapterView.OnItemClickListener {

    protected static final int NUM_VIDEOS = 50;

    private final List<Video> mVideos = new ArrayList<>();
    private ArrayAdapter<Video> mAdapter;
    private TextView tvEmpty;

    /**
     * Runs off the main thread and returns the videos to show.
     */
    protected abstract GetTimelineUserResponse requestVideos();

    protected void setupVideoList(View view) {
        setListView((ListView) view.findViewById(R.id.videos_list));
        tvEmpty = (TextView) view.findViewById(R.id.videos_empty);
        mAdapter = new ArrayAdapter<Video>(getActivity(), 0, mVideos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_video_list, parent, false);
                Video video = getItem(position);
                ((TextView) convertView.findViewById(R.id.row_video_title)).setText(video.title);
                ((TextView) convertView.findViewById(R.id.row_video_date)).setText(video.getDate(getContext(), true));
                UrlImageViewHelper.setUrlDrawable((ImageView) convertView.findViewById(R.id.row_video_thumb),
                        video.thumbnail, R.drawable.empty, 60000L);
                return convertView;
            }
        };
        setListAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    protected void loadVideos() {
        tvEmpty.setVisibility(View.GONE);
        new GetVideosTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(getActivity(), ActivityPlayer.class).putExtra("video", mVideos.get(position)));
    }

    private class GetVideosTask extends AsyncTask<Object, Integer, GetTimelineUserResponse> {

        @Override
        protected GetTimelineUserResponse doInBackground(Object... params) {
            return requestVideos();
        }

        @Override
        protected void onPostExecute(GetTimelineUserResponse response) {
            if (getActivity() == null)
                return;
            if (response == null || response.error != null) {
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
                        GetTimelineUserResponse.getErrorHumanReadable(getActivity(), response == null ? null : response.error));
            } else {
                mVideos.clear();
                mVideos.addAll(response.timeline);
                mAdapter.notifyDataSetChanged();
            }
            tvEmpty.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
