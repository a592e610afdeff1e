package com.cynora.core.app.fragments.generics;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynora.core.app.fragments.TyngoFragment;

/**
 * Base para los fragment que muestran una lista.
 */
public class FragmentLV extends TyngoFragment {

    protected ListView mListView;

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }
}
