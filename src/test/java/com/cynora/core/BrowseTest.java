/*
 * Robolectric tests of browsing and watching: the home timeline's paging, refresh, empty and error
 * states, what the menu, tabs and drawer show with and without a session, the profile screens,
 * search, the activity tab, and a push that opens the player. setUp gives each test its own
 * freshly seeded server and clears the app's database statics; tearDown stops that server and
 * points the app back at the shared one from AppRunner. Tests start screens with launch, log in
 * with AppRunner.signIn, and wait on lists through list, which polls the main looper until an
 * adapter holds exactly the expected number of items.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivityProfile;
import com.cynora.core.app.activities.ActivitySearch;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.fragments.HomeFragment;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.app.ws.request.DeleteVideoRequest;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Video;
import com.cynora.stub.ApiServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing and watching, from the launcher, each test on an API stand-in of its own (seeded afresh). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * This server is only for the current test, so deletions in one test do not reach the next.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        // Only the API URL is set here, so other properties keep the values AppRunner gave them.
        System.setProperty("cynora.api.url", server.baseUrl());
        // Clearing the database statics makes the app open a new database for this test.
        CynoraApplication.dbWritable = null;
        CynoraApplication.dbReadable = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // This points the API URL back at the shared server, starting it if needed, so later test
        // classes do not call the stopped one.
        AppRunner.server();
    }

    @Test
    public void homeTimelinePagesRefreshesAndTellsEmptyAndFailure() throws Exception {
        // With no session the home list loads 14 videos.
        MainTabsActivity anonymous = launch(null);
        homeList(anonymous, 14);
        AppRunner.signIn(anonymous, "luis", "luis12345");
        // With a session the app opens on Formación: its first page of 20 of 21 videos
        MainTabsActivity activity = launch(null);
        ListView list = homeList(activity, 20);
        assertEquals("Formación", activity.getSupportActionBar().getTitle());

        // Selecting the last of the 20 rows reaches the end of the list, which loads the next
        // page: one more video, 21 in all.
        list.setSelection(19);
        homeList(activity, 21);
        assertEquals("Tutorial 1", ((Video) list.getAdapter().getItem(20)).title);

        // A refresh starts again from the first page, so the list goes back to 20 items.
        pullToRefresh(activity);
        assertEquals("Charla de ciencia", ((Video) homeList(activity, 20).getAdapter().getItem(0)).title);
        // A pull while the next page (which the scroll to the end starts) is on its way: the first page alone
        ((HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_inicio)).initUpdateUserList();
        pullToRefresh(activity);
        assertEquals("Charla de ciencia", ((Video) homeList(activity, 20).getAdapter().getItem(0)).title);

        // A server that fails: the list is emptied and the alert shows
        System.setProperty("cynora.api.url", "http://127.0.0.1:1/v1.0/");
        pullToRefresh(activity);
        AppRunner.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog(), activity.getString(R.string.ws_error_generic)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyVideo).getVisibility());
        // Dismissing the alert lets the later check see that no new alert is showing.
        ShadowDialog.getLatestDialog().dismiss();

        // Eventos once its authors have deleted its three videos
        System.setProperty("cynora.api.url", server.baseUrl());
        // Each video can be deleted only by its author, so the test signs in as each author in
        // turn.
        AppRunner.signIn(activity, "ana", "ana12345");
        new DeleteVideoRequest(activity).execute(24);
        new DeleteVideoRequest(activity).execute(25);
        AppRunner.signIn(activity, "marta", "marta12345");
        new DeleteVideoRequest(activity).execute(23);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Position 0 of the drawer is a header view, so positions 1 to 3 are Noticias, Formación
        // and Eventos; 3 chooses Eventos.
        drawer.performItemClick(null, 3, 3);
        AppRunner.waitFor("Eventos", () -> "Eventos".equals(activity.getSupportActionBar().getTitle()));
        TextView none = activity.findViewById(R.id.emptyVideo);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(activity.getString(R.string.no_video), none.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.home_list).getVisibility());
        // The latest dialog is still the dismissed one, so an empty category shows no alert.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The app left before a page that fails comes back: its answer finds no screen to show on
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("cynora.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/v1.0/");
            // The screen is gone before the request can fail.
            Robolectric.buildActivity(MainTabsActivity.class).setup().pause().stop().destroy();
        }
        // This waits for the failed task to end; the test fails only if its late result throws.
        AppRunner.waitForTasks();
    }

    @Test
    public void aSessionShowsTheTabsSearchAndAllParentsAndHidesTheLogin() throws Exception {
        MainTabsActivity anonymous = launch(null);
        homeList(anonymous, 14);
        // The options menu is read from the shadow, after the activity has built it.
        Menu menu = shadowOf(anonymous).getOptionsMenu();
        // Without a session the tab bar is hidden and the menu offers login but not search.
        assertEquals(View.GONE, TyngoTabsFragment.getTabHost().getTabWidget().getVisibility());
        assertTrue(menu.findItem(R.id.menuhomeLogin).isVisible());
        assertFalse(menu.findItem(R.id.menuhomeSearch).isVisible());

        AppRunner.signIn(anonymous, "luis", "luis12345");
        // A new launch is needed, since the anonymous screen was built before the session opened.
        MainTabsActivity logged = launch(null);
        homeList(logged, 20);
        menu = shadowOf(logged).getOptionsMenu();
        assertEquals(View.VISIBLE, TyngoTabsFragment.getTabHost().getTabWidget().getVisibility());
        assertFalse(menu.findItem(R.id.menuhomeLogin).isVisible());
        assertTrue(menu.findItem(R.id.menuhomeSearch).isVisible());
    }

    @Test
    public void drawerListsTheSessionParentsLoadsTheChosenOneAndIsRebuiltOnLogin() throws Exception {
        MainTabsActivity activity = launch(null);
        homeList(activity, 14);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The names are read after the header, so only the categories are listed.
        assertEquals(Arrays.asList("Noticias"), drawerNames(drawer));
        // The first category after the header starts out checked.
        assertEquals(1, drawer.getCheckedItemPosition());

        // The home menu's login: InicioSesion sends ACTION_UPDATE_MENU before it closes
        shadowOf(activity).clickMenuItem(R.id.menuhomeLogin);
        // The login screen's start is read here without checking its class, since the next line
        // builds it by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        InicioSesion login = Robolectric.buildActivity(InicioSesion.class, started).setup().get();
        ((EditText) login.findViewById(R.id.txtUsuario)).setText("luis");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("luis12345");
        login.findViewById(R.id.btnOk).performClick();
        AppRunner.waitFor("the login", login::isFinishing);
        // The main screen gets RESULT_OK with no data, as the login screen returns.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        homeList(activity, 20);
        // After the login the drawer is rebuilt with the session's three categories, and the
        // second category is checked and shown.
        assertEquals(Arrays.asList("Noticias", "Formación", "Eventos"), drawerNames(drawer));
        assertEquals(2, drawer.getCheckedItemPosition());
        assertEquals("Formación", activity.getSupportActionBar().getTitle());

        drawer.performItemClick(null, 3, 3);
        // The chosen category's list replaces the home list, with 3 videos.
        ListView list = homeList(activity, 3);
        assertEquals("Coro municipal", ((Video) list.getAdapter().getItem(0)).title);
        assertEquals("Eventos", activity.getSupportActionBar().getTitle());
        assertEquals(3, drawer.getCheckedItemPosition());
    }

    @Test
    public void profileTabShowsTheSessionUserAndItsSettingsOpenTheEditor() throws Exception {
        AppRunner.signIn(launch(null), "marta", "marta12345");
        // The tab extra opens the main screen directly on the profile tab.
        MainTabsActivity tabs = launch(R.id.tab_profile);
        // The user's own video list must be fully loaded before its rows are read.
        ListView videos = videos(tabs, 24);
        assertEquals("Marta Ruiz", ((TextView) tabs.findViewById(R.id.perfil_name)).getText().toString());
        assertEquals("@marta", ((TextView) tabs.findViewById(R.id.perfil_username)).getText().toString());
        assertEquals("Concierto de primavera", ((Video) videos.getItemAtPosition(0)).title);

        tabs.findViewById(R.id.perfil_settings).performClick();
        assertEquals(ActivityEditarPerfil.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileActivityShowsItsUserOrClosesWithTheErrorAlert() throws Exception {
        MainTabsActivity activity = launch(null);
        // The author's picture in the player opens the profile of the video's user
        Video first = (Video) homeList(activity, 14).getAdapter().getItem(0);
        Activity player = Robolectric.buildActivity(ActivityPlayer.class,
                new Intent(activity, ActivityPlayer.class).putExtra("video", first)).setup().get();
        player.findViewById(R.id.player_user_image).performClick();
        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), open.getComponent().getClassName());
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class, open).setup().get();
        videos(profile, 14);
        assertEquals("Ana García", ((TextView) profile.findViewById(R.id.perfil_name)).getText().toString());
        // The profile of another user hides the settings button.
        assertEquals(View.GONE, profile.findViewById(R.id.perfil_settings).getVisibility());

        ActivityProfile none = Robolectric.buildActivity(ActivityProfile.class,
                new Intent(activity, ActivityProfile.class)).setup().get();
        assertEquals(activity.getString(R.string.error_alert), ShadowToast.getTextOfLatestToast());
        // It shows the error as a toast and closes itself.
        assertTrue(none.isFinishing());
    }

    @Test
    public void searchFindsTheMatchingVideosAndOpensOne() throws Exception {
        AppRunner.signIn(launch(null), "luis", "luis12345");
        MainTabsActivity activity = launch(null);
        homeList(activity, 20);
        // Search is only offered with a session, so the test signs in first.
        shadowOf(activity).clickMenuItem(R.id.menuhomeSearch);
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_text)).setText("curso");
        search.findViewById(R.id.search_button).performClick();
        // Four videos match the word curso.
        ListView results = videos(search, 4);
        assertEquals("Curso de edición de vídeo", ((Video) results.getItemAtPosition(0)).title);

        results.performItemClick(null, 0, 0);
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityPlayer.class.getName(), player.getComponent().getClassName());
        // The video extra the player gets is the first result, whose id is 17.
        assertEquals(17, ((Video) player.getParcelableExtra("video")).id.intValue());

        // An accented word reaches the server as the user typed it
        ((EditText) search.findViewById(R.id.search_text)).setText("pádel");
        search.findViewById(R.id.search_button).performClick();
        // Exactly one video matches the accented word.
        assertEquals("Torneo de pádel", ((Video) videos(search, 1).getItemAtPosition(0)).title);
    }

    @Test
    public void activityTabShowsTheSessionUsersActivity() throws Exception {
        AppRunner.signIn(launch(null), "luis", "luis12345");
        MainTabsActivity tabs = launch(R.id.tab_activity);
        // The activity tab lists two videos for this user.
        ListView videos = videos(tabs, 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 2; i++) titles.add(((Video) videos.getItemAtPosition(i)).title);
        // luis likes 1 and 12 and has commented on 1 and 7, which is ana's private video
        assertEquals(Arrays.asList("Exposición de pintura", "Resumen de la semana"), titles);
        assertEquals("Actividad", tabs.getSupportActionBar().getTitle());
    }

    @Test
    public void pushShowsANotificationThatOpensThePlayerOnItsVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The push carries the video's id as a string, its type and the alert text.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cynora.core")
                .putExtra("id", "7").putExtra("type", "video").putExtra("alert", "Nuevo vídeo: Final de baloncesto");
        // The manifest's receiver as the system holds it, and the push sent as GCM does: ordered,
        // by a sender that has the permission the receiver asks for
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.addCategory("com.cynora.core");
        // The receiver asks the sender for the send permission, like the receiver the manifest
        // declares.
        context.registerReceiver(new CynoraApplication.GcmBroadcastReceiver(), filter,
                "com.google.android.c2dm.permission.SEND", null, Context.RECEIVER_EXPORTED);
        // Granting the permission to the app lets its own broadcast pass the receiver's check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        context.sendOrderedBroadcast(push, null);
        // Idling delivers the broadcast, and the receiver starts a service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // onHandleIntent is called directly on this thread, so the notification exists as soon as
        // it returns.
        Robolectric.buildService(GCMIntentService.class, service).create().get().onHandleIntent(service);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's text is the push's alert extra, unchanged.
        assertEquals("Nuevo vídeo: Final de baloncesto", shadowOf(notification).getContentText().toString());
        // The saved intent is what a tap on the notification would send.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<MainTabsActivity> tabs = Robolectric.buildActivity(MainTabsActivity.class, open).setup();
        Intent player = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(ActivityPlayer.class.getName(), player.getComponent().getClassName());
        // The string id 7 from the push reaches the player as the int extra vid.
        assertEquals(7, player.getIntExtra("vid", -1));
        // The screen made again, as on a configuration change: the player opens no second time
        tabs.recreate();
        // After recreate the intent is still there, but the player must not open a second time.
        assertNull(shadowOf(tabs.get()).getNextStartedActivity());
    }

    /**
     * The launcher activity started as the system does, or MainTabsActivity on the tab its "tab"
     * extra names (Robolectric's TabHost keeps no tab views to click).
     */
    private static MainTabsActivity launch(Integer tab) {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is used for its extras, whatever its component; the screen built is
        // always MainTabsActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (tab != null) intent.putExtra("tab", tab);
        return Robolectric.buildActivity(MainTabsActivity.class, intent).setup().get();
    }

    private static ListView homeList(MainTabsActivity activity, int count) {
        // home_list is the timeline list on the home tab.
        return list(activity, R.id.home_list, count);
    }

    private static ListView videos(Activity activity, int count) {
        // videos_list is the video list used by the profile, search and activity screens.
        return list(activity, R.id.videos_list, count);
    }

    private static ListView list(Activity activity, int id, int count) {
        // The wait needs exactly count items, so a list with more or fewer keeps it waiting until
        // the 15-second limit.
        AppRunner.waitFor(count + " videos", () -> {
            // The view is looked up again on each poll, since it may not exist yet or may be
            // replaced.
            ListView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return activity.findViewById(id);
    }

    private static void pullToRefresh(MainTabsActivity activity) throws Exception {
        // The refresh listener sits in a private field, so reflection gets it and calls onRefresh
        // as a swipe would, with no gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe))).onRefresh();
    }

    private static List<String> drawerNames(ListView drawer) {
        List<String> names = new ArrayList<>();
        // Header rows are skipped, and each other item must be a Categoria.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getCount(); i++)
            names.add(((Categoria) drawer.getItemAtPosition(i)).name);
        return names;
    }

    private static boolean shows(Dialog dialog, String text) {
        // A dismissed dialog never counts, even if it still holds the text.
        return dialog.isShowing() && find(dialog.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        // Unlike AccountTest's search, this needs the whole text to be equal, ignoring no case and
        // taking no part of a longer text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        // A view that is neither a matching TextView nor a group gives false.
        return false;
    }
}
