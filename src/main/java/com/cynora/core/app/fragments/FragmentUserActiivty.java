package com.cynora.core.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynora.core.R;
import com.cynora.core.app.fragments.generics.FragmentVideosLV;
import com.cynora.core.app.ws.request.GetUserActivityRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;

/**
 * Actividad del usuario de la sesión: los vídeos que le han gustado o que ha comentado.
 */
public class FragmentUserActiivty extends FragmentVideosLV {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_list, container, false);
        setActionBarTitle(R.string.tab_center);
        setupVideoList(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideos();
    }

    @Override
    protected GetTimelineUserResponse requestVideos() {
        return new GetUserActivityRequest(getActivity()).execute(1, NUM_VIDEOS);
    }
}
