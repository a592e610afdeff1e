package com.cynora.core.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.component.ViewUser;
import com.cynora.core.app.fragments.HomeFragment;
import com.cynora.core.content.obj.Video;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.util.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Home timeline rows: thumbnail, duration, author, title, plays and date. A tap opens the player
 * for a result through the fragment, under Constants.REQUEST_PLAYER. Each row view created gets
 * its VideoViewHolder in CynoraApplication.viewHolderList under the next free key, so the keys
 * run from 0 to size-1.
 */
public class HomeGridViewAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<Video> videos;
    protected final HomeFragment fragment;
    private final LayoutInflater inflater;
    private final DisplayImageOptions imageOptions;

    public HomeGridViewAdapter(Context context, List<Video> videos, HomeFragment fragment) {
        this.context = context;
        this.videos = videos;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty)
                .showImageForEmptyUri(R.drawable.video_not_available)
                .showImageOnFail(R.drawable.video_not_available)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    protected int getRowLayout() {
        return R.layout.row_screens_home;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        Integer id = videos.get(position).id;
        return id != null ? id : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getRowLayout(), parent, false);
            holder = new Holder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.rowhome_thumbnail);
            holder.duration = (TextView) convertView.findViewById(R.id.rowhome_duration);
            holder.title = (TextView) convertView.findViewById(R.id.rowhome_title);
            holder.info = (TextView) convertView.findViewById(R.id.rowhome_info);
            holder.user = (ViewUser) convertView.findViewById(R.id.rowhome_user);
            holder.videoHolder = new VideoViewHolder();
            holder.videoHolder.videoView = (VideoView) convertView.findViewById(R.id.rowhome_video);
            if (CynoraApplication.viewHolderList == null) {
                CynoraApplication.viewHolderList = new HashMap<>();
            }
            CynoraApplication.viewHolderList.put(CynoraApplication.viewHolderList.size(), holder.videoHolder);
            if (CynoraApplication.openSansRegular != null) {
                holder.title.setTypeface(CynoraApplication.openSansRegular);
                holder.info.setTypeface(CynoraApplication.openSansLight);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Video video = videos.get(position);
        holder.title.setText(video.title);
        holder.user.setUser(video.user);

        boolean live = TextUtils.isEmpty(video.duration) || "00:00".equals(video.duration);
        holder.duration.setText(live ? context.getString(R.string.screens_live) : video.duration);

        int plays = video.plays != null ? video.plays : 0;
        String info = context.getResources().getQuantityString(R.plurals.screens_plays, plays, plays);
        String date = video.getDate(context, true);
        if (!TextUtils.isEmpty(date)) {
            info = info + " \u00b7 " + date;
        }
        holder.info.setText(info);

        ImageLoader.getInstance().displayImage(video.thumbnail, holder.thumbnail, imageOptions);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer(video);
            }
        });
        return convertView;
    }

    private void openPlayer(Video video) {
        fragment.stopVideo();
        Intent intent = new Intent(context, ActivityPlayer.class).putExtra("video", video);
        fragment.startActivityForResult(intent, Constants.REQUEST_PLAYER);
    }

    private static class Holder {
        ImageView thumbnail;
        TextView duration, title, info;
        ViewUser user;
        VideoViewHolder videoHolder;
    }
}
