/*
 * Shows a paged list of videos for one parent category and fetches each page in the background
 * with GetTimelineTask. onActivityCreated finds the views, empties the video list and the shared
 * holder map, wires scrolling and pull to refresh, then asks for the first page. Each request
 * sends start and limit; populateData appends the answer to mVideos, moves start on by the number
 * of videos received, and either builds the adapter or notifies it. The loading flag lets one
 * request run at a time, while updateLayout and a refresh reset paging before the next fetch.
 * Video views kept in CynoraApplication.viewHolderList are stopped on scroll, on stop and before
 * opening login or search.
 */
package com.cynora.core.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivitySearch;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.adapter.AdapterHome2;
import com.cynora.core.app.adapter.HomeGridViewAdapter;
import com.cynora.core.app.component.SwipeRefreshLayoutOverlay;
import com.cynora.core.app.ws.request.GetTimelineRequest;
import com.cynora.core.app.ws.response.GetTimelineUserResponse;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.User;
import com.cynora.core.content.obj.Video;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.util.Constants;
import com.cynora.core.util.Dialogs;
import com.cynora.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import z.lib.view.sweetAlertDialog.ProgressWheel;

public class HomeFragment extends TyngoFragment {

    private AdapterHome2 adapter2;
    private HomeGridViewAdapter adapter;
    private ListView list;
    private SwipeRefreshLayoutOverlay swipe;
    private ProgressWheel progressBar;
    private TextView tvEmpty;

    /**
     * On the next successful response, firstLoad creates and sets the adapter instead of only
     * notifying it. firstInActivity keeps the very first populateData from touching the refresh
     * indicator, unless a pull to refresh has already started it.
     */
    private Boolean firstLoad = true;
    private Boolean firstInActivity = true;
    private Boolean firstVideoSeen = false;
    /**
     * Set from each page's size in populateData; while true, onScroll may fetch the next page when
     * the end of the list comes into view.
     */
    private Boolean boolCargarMas = true;
    /**
     * The offset sent with the next request, starting at 1; after two full pages of 20 it is 41.
     */
    private Integer start = 1;
    private Integer limit = 20;
    /**
     * True from initUpdateUserList until populateData runs, so only one GetTimelineTask is started
     * at a time; refresh and updateLayout clear it.
     */
    private Boolean loading = false;
    private GetTimelineTask mTimelineTask;

    private MenuItem mMenuitemLogin, mMenuitemSearch;

    private List<Video> mVideos;
    private int myVisibleItemCount = 0;
    private int myFirstVisibleItem = 0;

    private Boolean scrolling = false;
    private Boolean isWifi = false;
    public Categoria parentCategory;

    /**
     * Uses the negation of the same literal test that picks the layout and adapter;
     * updateToolbarIcons also requires an open session before showing search.
     */
    private boolean mustShowSearchButton = !"hp".equals("gooru");

    public HomeFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // If the "category" argument is missing, parentCategory stays null and GetTimelineTask
            // picks one from CynoraApplication.Categorias.
            parentCategory = getArguments().getParcelable("category");
            //comprobar push notification
            if(getArguments().getInt("vid",-1) != -1){
                // When the arguments carry a "vid" other than -1, the player opens at once while
                // the list still loads underneath. The vid is then dropped, so a view made again
                // for this fragment does not open the player again.
                int vid = getArguments().getInt("vid",-1);
                startActivity(new Intent(getActivity(), ActivityPlayer.class).putExtra("vid", vid));
                getArguments().remove("vid");
            }
        }
        // The same literal test decides the adapter in populateData, so the home2 layout always
        // goes with AdapterHome2 and the home layout with HomeGridViewAdapter.
        return "hp".equals("gooru") ? inflater.inflate(R.layout.home2, container, false) :
                inflater.inflate(R.layout.home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isWifi = Utils.isConnected(getActivity());
        // The views are looked up on the activity, not on the inflated view, so they must already
        // be in the activity's hierarchy when onActivityCreated runs.
        list = (ListView) getActivity().findViewById(R.id.home_list);
        progressBar = (ProgressWheel) getActivity().findViewById(R.id.progressBar);
        tvEmpty = (TextView) getActivity().findViewById(R.id.emptyVideo);
        swipe = (SwipeRefreshLayoutOverlay) getActivity().findViewById(R.id.swipe);
        progressBar.setBarColor(getResources().getColor(R.color.color_corporative_primary));

        swipe.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipe.setColorSchemeResources(R.color.color_corporative_primary,
                        R.color.menu_selected,
                        R.color.color_corporative_primary,
                        R.color.menu_selected);
            }
        }, 200);

        // Both are created before updateLayout, which calls mVideos.clear(), and before stopVideo
        // or the scroll listener can read the holder map.
        mVideos = new ArrayList<>();
        CynoraApplication.viewHolderList = new HashMap<>();

        setListeners();
        updateLayout();
        // updateLayout has just set start to 1 and loading to false, so this call always starts a
        // fetch of the first page.
        initUpdateUserList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops any video views that are still playing.
        stopVideo();
    }

    public void setListeners() {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // Holders are fetched with the loop index as the key, so the loop reaches holders
                // stored under the keys 0 up to size - 1.
                for (int i = 0; i < CynoraApplication.viewHolderList.size(); i++) {
                    VideoViewHolder h = CynoraApplication.viewHolderList.get(i);

                    // Any change of scroll state, including the return to idle, stops and hides
                    // visible video views; the adapters are then notified so the rows redraw.
                    if (h.videoView.getVisibility() == View.VISIBLE) {
                        h.videoView.stopPlayback();
                        h.videoView.setVisibility(View.INVISIBLE);
                    }
                }

                if (adapter != null) adapter.notifyDataSetChanged();
                if (adapter2!=null) adapter2.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                myVisibleItemCount = visibleItemCount;
                myFirstVisibleItem = firstVisibleItem;
                if (!loading) {
                    // Load more once the list is past its second item and the last visible item is
                    // within one of the end. With first 15, 5 visible and total 20: 15+1+5=21 >
                    // 20. After an empty or failed page boolCargarMas stays false until the user
                    // scrolls away from the end.
                    if (firstVisibleItem > 1 && (firstVisibleItem + 1 + visibleItemCount) > totalItemCount) {
                        if (boolCargarMas) {
                            initUpdateUserList();
                        }
                    } else {
                        boolCargarMas = true;
                    }
                }
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayoutOverlay.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Paging restarts from 1 and the list is emptied before fetching. A page still
                // loading is cancelled, so its answer is not added to the emptied list, and loading
                // is cleared so the new request starts; the answer to it ends this refresh.
                if (mTimelineTask != null) mTimelineTask.cancel(false);
                swipe.setRefreshing(true);
                start = 1;
                firstLoad = true;
                firstInActivity = false;
                loading = false;
                firstVideoSeen = false;
                mVideos.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                if (adapter2!=null) adapter2.notifyDataSetChanged();
                initUpdateUserList();
            }
        });
    }

    /**
     * Starts one background fetch with the current start and limit. A call while loading is true
     * does nothing, so onScroll, which fires many times near the end, sends only one request.
     */
    public void initUpdateUserList() {
        if (!loading) {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            progressBar.spin();
            mTimelineTask = new GetTimelineTask();
            mTimelineTask.execute(start, limit);
        }
    }

    /**
     * Unlike the scroll listener, this tests isPlaying and hides with GONE. The null check covers
     * calls made before onActivityCreated has created the map.
     */
    public void stopVideo() {
        if (CynoraApplication.viewHolderList != null) {
            for (int i = 0; i < CynoraApplication.viewHolderList.size(); i++) {
                VideoViewHolder h = CynoraApplication.viewHolderList.get(i);
                if (h.videoView.isPlaying()) {
                    h.videoView.stopPlayback();
                    h.videoView.setVisibility(View.GONE);
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
            if (adapter2!=null) adapter2.notifyDataSetChanged();
        }
    }

    /**
     * execute passes start and then limit as Integers, which doInBackground casts back from
     * params.
     */
    private class GetTimelineTask extends AsyncTask<Object, String, GetTimelineUserResponse> {

        @Override
        protected GetTimelineUserResponse doInBackground(Object... params) {

            GetTimelineRequest getTimeline = new GetTimelineRequest(getActivity());

            //update parent categories
            Integer parentCategoryID = -1;
            // A category is chosen only when none was passed in and the categories are loaded.
            // With an open session the logged-in default wins, otherwise the first parent; without
            // a session only parents from getAllCategoriesParent with true count. The choice stays
            // in parentCategory, so later pages and refreshes reuse it.
            if (parentCategory == null && CynoraApplication.Categorias.size() != 0) {

                if (CynoraApplication.sessionOpened(getActivity())) {
                    //intentar sacar la categoria por defecto del usuario registrado
                    Categoria catDefaultLogged = Categoria.getCatParentDefaultLogged(CynoraApplication.Categorias);
                    if (catDefaultLogged != null) {
                        parentCategory = catDefaultLogged;
                    } else { //sino sacar el primer padre
                        ArrayList<Categoria> parentsCategories = Categoria.getAllCategoriesParent(CynoraApplication.Categorias,false);
                        if (parentsCategories.size() != 0) {
                            parentCategory = parentsCategories.get(0);
                        }
                    }
                } else { //usuario anonimo
                    //sacamos los padres que tengan acceso
                    ArrayList<Categoria> parentsCategories = Categoria.getAllCategoriesParent(CynoraApplication.Categorias,true);
                    if (parentsCategories.size() != 0) {
                        parentCategory = parentsCategories.get(0);
                    }
                }
            }
            // With no category the id stays -1, and getAllSubCategories is called with -1.
            if (parentCategory != null) {
                parentCategoryID = parentCategory.id;
            }
            // A user with no session is sent as id -1.
            User user = DataManager.sharedManager(getActivity()).getSessionUser();

            // The request returns its response here, on the background thread, and onPostExecute
            // receives it on the UI thread.
            return getTimeline.execute(user != null ? user.id : -1, (Integer) params[0], (Integer) params[1],
                    Categoria.getAllSubCategories(CynoraApplication.Categorias, parentCategoryID));
        }

        @Override
        protected void onPostExecute(GetTimelineUserResponse response) {
            // Once the fragment has left its activity there is nothing to show the answer on.
            if (getActivity() == null)
                return;
            // The error dialog does not end the method; populateData still runs, so loading is
            // cleared and the empty text can appear.
            if(response==null||response.error!=null)
                Dialogs.showAlertDialog(getActivity(), getString(R.string.app_name),
                        GetTimelineUserResponse.getErrorHumanReadable(getActivity(), response == null ? null : response.error));

            // The title and the selected menu item follow the category chosen in doInBackground,
            // even when the request failed.
            if(getActivity()!=null&&parentCategory!=null){
                setActionBarTitle(parentCategory.name);
                if(getActivity() instanceof MainTabsActivity&&parentCategory.id!=null){
                    ((MainTabsActivity)getActivity()).setSelectedItemMenu(parentCategory.id);
                }
            }
            populateData(response);
        }
    }

    private void populateData(GetTimelineUserResponse response) {
        if (response != null && response.error == null) {
            if (mVideos == null) mVideos = response.timeline;
            else mVideos.addAll(response.timeline);
            // start moves on by the number received: from 1 with 20 videos it becomes 21, and a
            // short last page still moves it by exactly its size.
            start += response.timeline.size();

            if (firstLoad) {
                if("hp".equals("gooru")){
                    // The adapter is given mVideos itself, so videos appended later show once
                    // notifyDataSetChanged is called.
                    adapter2 = new AdapterHome2(getActivity(), mVideos, this);
                    list.setAdapter(adapter2);
                }else{
                    adapter = new HomeGridViewAdapter(getActivity(), mVideos, this);
                    list.setAdapter(adapter);
                }

            } else {
                if (adapter != null) adapter.notifyDataSetChanged();
                if (adapter2!=null) adapter2.notifyDataSetChanged();
            }
            // An empty page turns the gate off, so reaching the end of the timeline stops sending
            // requests.
            boolCargarMas = response.timeline.size() > 0;
        } else {
            // So does a failed one, so that scrolling at the end does not repeat the request.
            boolCargarMas = false;
        }
        if (!firstInActivity) swipe.setRefreshing(false);
        firstInActivity = false;
        // Clearing loading lets the next scroll near the end or a refresh start a new request.
        loading = false;
        firstLoad = false;
        // The empty text depends on all videos loaded so far, so an empty later page leaves the
        // list in view.
        if (mVideos.isEmpty()) {
            list.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.no_video);
        } else {
            list.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This only empties the list; a reload happens only for REQUEST_PLAYER with
        // RESULT_NEED_UPDATE.
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK, whatever the request code, resets paging and updates the toolbar
            // icons, for example after the login opened from the menu.
            updateLayout();

        }
        if (requestCode == Constants.REQUEST_PLAYER && resultCode == Constants.RESULT_NEED_UPDATE) {
            updateLayout();
            initUpdateUserList();
        }
    }

    /**
     * Resets paging so that the next initUpdateUserList fetches from 1 and the next answer builds
     * a new adapter; it starts no fetch itself.
     */
    public void updateLayout() {
        firstLoad = true;
        start = 1;
        loading = false;
        mVideos.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (adapter2!=null) adapter2.notifyDataSetChanged();

        updateToolbarIcons();
    }

    private void updateToolbarIcons(){
        // The menu items exist only after onCreateOptionsMenu, so calls before it return without
        // change; onCreateOptionsMenu calls this again once they are found.
        if(mMenuitemLogin==null||mMenuitemSearch==null) return;

        boolean sessionOpened = CynoraApplication.sessionOpened(getActivity());
        // Login shows only without a session, search only with one and when mustShowSearchButton
        // is true.
        mMenuitemLogin.setVisible(!sessionOpened);
        mMenuitemSearch.setVisible(sessionOpened&&mustShowSearchButton);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu kept from the previous call is cleared before inflating, so the items are not
        // added twice.
        if (mMenu != null) mMenu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        mMenu = menu;


        mMenuitemLogin = mMenu.findItem(R.id.menuhomeLogin);
        mMenuitemSearch = mMenu.findItem(R.id.menuhomeSearch);

        updateToolbarIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;

        switch (item.getItemId()) {
            case R.id.menuhomeWeb:
                Utils.openURL(getActivity(), Customization.BUTTON_LINK_WEB_URL);
                break;

            case R.id.menuhomeLogin:
                // Playback stops before leaving; the login result comes back through
                // onActivityResult, where RESULT_OK resets the list and the icons.
                stopVideo();
                //login
                Intent intent = new Intent(getActivity(), InicioSesion.class);
                startActivityForResult(intent, Constants.REQUEST_LOGIN);
                break;
            case R.id.menuhomeSearch:
                stopVideo();
                startActivity(new Intent(getActivity(), ActivitySearch.class));
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }
}
