package com.cynora.core.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.fragments.generics.FragmentVideosLV;
import com.cynora.core.app.ws.request.SearchVideosRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;

/**
 * Búsqueda de vídeos por texto.
 */
public class Busqueda extends FragmentVideosLV {

    private EditText etSearch;
    private String text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_busqueda, container, false);
        setActionBarTitle(R.string.buscar_cynora);
        setupVideoList(view);
        etSearch = (EditText) view.findViewById(R.id.search_text);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    private void search() {
        text = etSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            CynoraApplication.hideSoftKeyboard(getActivity());
            loadVideos();
        }
    }

    @Override
    protected GetTimelineUserResponse requestVideos() {
        return new SearchVideosRequest(getActivity()).execute(text, 1, NUM_VIDEOS);
    }
}
