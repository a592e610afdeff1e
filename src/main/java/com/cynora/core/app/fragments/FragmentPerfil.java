package com.cynora.core.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.cynora.core.R;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.fragments.generics.FragmentVideosLV;
import com.cynora.core.app.ws.request.GetUserVideosRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.User;

/**
 * Perfil de un usuario: sus datos y sus vídeos. Sin argumentos muestra el usuario de la sesión.
 */
public class FragmentPerfil extends FragmentVideosLV {

    private User user;
    private View btnSettings;
    private ImageView ivAvatar;
    private TextView tvName, tvUsername, tvDescription;

    public FragmentPerfil() {
    }

    public static FragmentPerfil newInstance(User user) {
        FragmentPerfil f = new FragmentPerfil();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);
        ivAvatar = (ImageView) view.findViewById(R.id.perfil_avatar);
        tvName = (TextView) view.findViewById(R.id.perfil_name);
        tvUsername = (TextView) view.findViewById(R.id.perfil_username);
        tvDescription = (TextView) view.findViewById(R.id.perfil_description);
        btnSettings = view.findViewById(R.id.perfil_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityEditarPerfil.class));
            }
        });
        setupVideoList(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a "user" argument this is the profile tab, so the session user is read again
        // after a visit to the settings.
        if (getArguments() != null && getArguments().getParcelable("user") instanceof User)
            user = getArguments().getParcelable("user");
        else
            user = DataManager.sharedManager(getActivity()).getSessionUser();
        if (user != null) {
            showData();
            loadVideos();
        }
    }

    private void showData() {
        setActionBarTitle(user.getFullName());
        tvName.setText(user.getFullName());
        tvUsername.setText(user.username != null ? "@" + user.username : "");
        tvDescription.setText(user.description);
        UrlImageViewHelper.setUrlDrawable(ivAvatar, user.avatar, R.drawable.default_avatar, 60000L);

        User sessionUser = DataManager.sharedManager(getActivity()).getSessionUser();
        boolean own = sessionUser != null && user.id != null && user.id.equals(sessionUser.id);
        btnSettings.setVisibility(own ? View.VISIBLE : View.GONE);
    }

    @Override
    protected GetTimelineUserResponse requestVideos() {
        return new GetUserVideosRequest(getActivity()).execute(user.id, 1, NUM_VIDEOS);
    }
}
