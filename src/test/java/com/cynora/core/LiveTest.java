/*
 * Drives the live broadcast flow under Robolectric against the server AppRunner starts: from the
 * launcher's live tab through the pre-broadcast form, the streaming screen's countdown and
 * broadcast, chat comments, the stop panel and sharing, back to the new video at the top of home,
 * then the refused-emit and camera-failure paths. The helpers read private fields through
 * reflection and build activities through Robolectric controllers, so each lifecycle step runs
 * when the test asks. Sign-ins switch the shared DataManager session between seeded accounts while
 * screens stay open, so the order of steps matters. A second test checks stream sizes per quality
 * and the limit bar, a third the choice of active camera.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityLivestreamBase;
import com.cynora.core.app.activities.ActivityLivestreamGL;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.adapter.SpinnerSettginsVideoCategoriasAdapter;
import com.cynora.core.app.fragments.PreLifestreamFragment;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.app.share.ShareController;
import com.cynora.core.app.ws.request.CommentRequest;
import com.cynora.core.app.ws.response.EmitirVideoResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.content.obj.User;
import com.cynora.core.content.obj.Video;
import com.cynora.core.util.LarixBroadcast.SettingsUtils;
import com.dorsara.libstream.Streamer;
import com.dorsara.libstream.StreamerGLBuilder;
import com.google.gson.Gson;
import com.pusher.client.channel.Channel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /** A field of the object or of one of its superclasses (the streamer keeps its setup to itself). */
    private static Field declared(Object o, String name) throws Exception {
        // The loop has no condition: it walks from the object's class up through its superclasses
        // and returns the first field of that name, made accessible, so a subclass field wins over
        // a superclass one; only when a class without a superclass also lacks it is the
        // NoSuchFieldException thrown on.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /**
     * Reads the current value of the field that declared finds.
     */
    private static Object field(Object o, String name) throws Exception {
        return declared(o, name).get(o);
    }

    /**
     * Searches the whole view tree of the latest dialog for the string resource's text; it expects
     * a dialog to have been shown already.
     */
    private static boolean dialogShows(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The launcher with a session open, resumed again as after the login screen. */
    private static ActivityController<MainTabsActivity> launcherSignedIn(String user, String pass) {
        // The server is started and the cached database handles dropped before the launcher is
        // built, so the launcher opens this application's database.
        AppRunner.server();
        CynoraApplication.dbWritable = null;
        CynoraApplication.dbReadable = null;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the launcher through create, start, resume and visible before signing in.
        ActivityController<MainTabsActivity> main = Robolectric.buildActivity(MainTabsActivity.class, launcher).setup();
        AppRunner.signIn(main.get(), user, pass);
        // Pausing and resuming after the sign-in makes the launcher pick up the new session, as on
        // return from the login screen.
        return main.pause().resume();
    }

    /** The streaming screen as PreLifestreamFragment starts it, with its surface made; counted gets the countdown. */
    private static ActivityController<ActivityLivestreamGL> startLive(Intent intent, final List<String> counted) {
        // Only created here, so the watcher is in place before start and resume can change the
        // countdown text.
        ActivityController<ActivityLivestreamGL> live = Robolectric.buildActivity(ActivityLivestreamGL.class, intent).create();
        ((TextView) live.get().findViewById(R.id.txtCountDown)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Each change to the countdown text is appended, in order, to counted.
            public void afterTextChanged(Editable s) { counted.add(s.toString()); }
        });
        live.start().postCreate(null).resume().visible();
        SurfaceView surface = live.get().findViewById(R.id.surfaceView);
        // Robolectric's SurfaceView makes no surface of its own; calling surfaceCreated on each
        // registered callback by hand is what lets the screen set up its streamer.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return live;
    }

    private static Video firstAtHome(Activity activity) {
        ListView home = activity.findViewById(R.id.home_list);
        // Returns null while the home list has no adapter or no rows, so waitFor conditions can
        // call it before the list has loaded.
        return home.getAdapter() == null || home.getAdapter().getCount() == 0 ? null : (Video) home.getAdapter().getItem(0);
    }

    @Test
    public void goLiveFromTheLiveTabToTheNewVideoAtHome() throws Exception {
        ActivityController<MainTabsActivity> main = launcherSignedIn("ana", "ana12345");
        MainTabsActivity activity = main.get();
        // The stored quality ALTA is what the streamer checks further down expect: 1280x720 at
        // 2999999 bit/s.
        DataManager.sharedManager(activity).setPropiedadesVideo(new PropiedadesVideo(PropiedadesVideo.Calidad.ALTA));

        // The live tab opens its menu, and its broadcast button the pre-broadcast form
        // (Robolectric's TabHost keeps tab indicators out of the TabWidget, so the live tab's own
        // click listener is never set; its listener's call is made here)
        TyngoTabsFragment.showButtons(activity);
        // showButtons is what makes the live tab's menu visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tablifestreammenu).getVisibility());
        activity.findViewById(R.id.tabsImageEmitir).performClick();
        AppRunner.waitFor("the form", () -> activity.getSupportFragmentManager().findFragmentById(R.id.tab_livestream) instanceof PreLifestreamFragment);
        // The broadcast button also asks for audio and camera permissions, in that order.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Done with an empty form shows the title-required dialog, and with a title but no
        // category the category dialog, so the title is checked before the category.
        shadowOf(activity).clickMenuItem(R.id.menuDone);
        assertTrue(dialogShows(activity, R.string.oblig_titulo));
        ((EditText) activity.findViewById(R.id.txtTituloVideo)).setText("Clase en directo");
        shadowOf(activity).clickMenuItem(R.id.menuDone);
        assertTrue(dialogShows(activity, R.string.oblig_categ));
        Spinner categories = activity.findViewById(R.id.spinnerCategories);
        // The spinner is driven by position, so getPosOfId turns category id 21 into its position
        // in the adapter.
        categories.setSelection(((SpinnerSettginsVideoCategoriasAdapter) categories.getAdapter()).getPosOfId(21));
        AppRunner.pickAudience(activity, "Público");
        // The permissions are granted before the third Done; only then does the form start the
        // streaming screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        shadowOf(activity).clickMenuItem(R.id.menuDone);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityLivestreamGL.class.getName(), forResult.intent.getComponent().getClassName());
        // The launcher is paused and stopped, as when the streaming screen covers it; its started
        // intent is reused for every later streaming screen.
        main.pause().stop();

        // The streamer is set up from the stored quality
        final List<String> counted = new ArrayList<>();
        ActivityController<ActivityLivestreamGL> controller = startLive(forResult.intent, counted);
        final ActivityLivestreamGL live = controller.get();
        Object streamer = field(live, "mStreamer");
        Streamer.Size size = (Streamer.Size) field(streamer, "mVideoSize");
        Object encoder = field(streamer, "mVideoEncoder");
        // Size 1280x720, bitrate 2999999, 24 fps and key frame interval 2 are all read from the
        // streamer's private setup.
        assertEquals(Arrays.asList(1280, 720, 2999999, 24, 2), Arrays.asList(size.width, size.height,
                field(encoder, "bitRate"), field(encoder, "fps"), field(encoder, "keyFrameInterval")));

        // 3-2-1, then the server creates the video and the streamer connects to its url
        final ProgressBar limit = live.findViewById(R.id.limitVideo);
        final TextView elapsed = live.findViewById(R.id.txtTimeLifestream);
        // Waits for the broadcast to be on, the limit bar to have dropped below 59000 after at
        // least one tick and the elapsed time to read as mm:ss.
        AppRunner.waitFor("the broadcast", () -> live.isBroadcastOn() && limit.getProgress() < 59000 && elapsed.getText().toString().matches("\\d\\d:\\d\\d"));
        // The whole sequence of countdown text changes is fixed, so any extra or missing change
        // fails here.
        assertEquals(Arrays.asList("3", "2", "1", "0", "4"), counted);
        assertEquals(View.VISIBLE, live.findViewById(R.id.icon_live).getVisibility());
        // Another scheduleTimerCountdown call while broadcasting leaves the countdown panel
        // hidden.
        live.scheduleTimerCountdown();
        assertEquals(View.INVISIBLE, live.findViewById(R.id.panelCountDown).getVisibility());

        // Luis's comments on the live video reach her screen, each with a heart
        AppRunner.waitFor("the chat channel", ((Channel) field(live, "channel"))::isSubscribed);
        // The session switches to the other account while the live screen stays open, so the
        // comments come from a viewer, not from the broadcaster.
        AppRunner.signIn(activity, "luis", "luis12345");
        final List<View> hearts = new ArrayList<>();
        ((ViewGroup) live.findViewById(R.id.heart_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { hearts.add(child); }
            public void onChildViewRemoved(View parent, View child) {}
        });
        for (final String text : Arrays.asList("¡Hola, Ana!", "Se ve muy bien")) {
            User luis = DataManager.sharedManager(activity).getSessionUser();
            // Each comment goes, synchronously, to the id of the video the server created for this
            // broadcast, with the commenter's name and last name.
            assertTrue(new CommentRequest(activity).execute(((EmitirVideoResponse) field(live, "nodoVideo")).video.id,
                    luis.name, luis.lastname, text).isSuccess());
            // The screen shows the newest comment's text under the commenter's full name.
            AppRunner.waitFor("the comment", () -> text.equals(((TextView) live.findViewById(R.id.video_description)).getText().toString()));
            assertEquals("Luis Pérez", ((TextView) live.findViewById(R.id.video_user)).getText().toString());
            assertEquals(View.VISIBLE, live.findViewById(R.id.video_description_layout).getVisibility());
        }
        // One heart per comment: two comments, two hearts.
        assertEquals(2, hearts.size());
        // The broadcaster signs back in before stopping the broadcast.
        AppRunner.signIn(activity, "ana", "ana12345");

        // Stop: the after-stream panel, whose share buttons go through ShareController
        live.findViewById(R.id.btnInitLifestream).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.panelAfterStream).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.compartir_facebook_after).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.compartir_twitter_after).getVisibility());
        live.findViewById(R.id.compartir_facebook_after).performClick();
        // Sharing without a linked Facebook account only shows a toast.
        assertEquals(live.getString(R.string.error_social_account_not_linked), ShadowToast.getTextOfLatestToast());
        ShareController.getInstance().loginOnFacebook(live, null, true);
        live.findViewById(R.id.compartir_facebook_after).performClick();
        ShareController.getInstance().logoutFromFacebook();
        // After a share made while linked, the icon stays on the active drawable even after the
        // logout that follows.
        assertEquals(R.drawable.compartir_facebook_act,
                shadowOf(((ImageView) live.findViewById(R.id.compartir_facebook_icon)).getDrawable()).getCreatedFromResId());

        // "Ver video" closes it with the video, and the app goes back to its home tab
        live.findViewById(R.id.btnVerVideo).performClick();
        // Ver video finishes with RESULT_OK, puts the video in the video extra, and starts
        // MainTabsActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        final Video video = shadowOf(live).getResultIntent().getParcelableExtra("video");
        assertEquals(MainTabsActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not route the result on its own, so the launcher is restarted, handed
        // the result by hand and resumed, as the system would do.
        main.restart();
        shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(live).getResultIntent());
        main.resume();
        AppRunner.waitFor("the new video at home", () -> firstAtHome(activity) != null && video.id.equals(firstAtHome(activity).id));
        // The new video heads the home list and the home tab, index 0, is selected.
        assertEquals(0, TyngoTabsFragment.getTabHost().getCurrentTab());
        Video listed = firstAtHome(activity);
        assertEquals("Clase en directo", listed.title);
        assertTrue(listed.video, listed.video.matches("rtmp://127\\.0\\.0\\.1/live/1-\\d{13}"));

        // An emit the API refuses (luis may not go live): the error shows and the screen closes
        AppRunner.signIn(activity, "luis", "luis12345");
        ActivityLivestreamGL refused = startLive(forResult.intent, new ArrayList<>()).get();
        AppRunner.waitFor("the close", refused::isFinishing);
        assertEquals(refused.getString(R.string.error_emitiendo), ShadowToast.getTextOfLatestToast());
        // An answer without a success field is a failure, not a crash
        assertFalse(new Gson().fromJson("{\"error\":{\"code\":404}}", EmitirVideoResponse.class).isSuccess());

        // A camera that fails before the countdown ends: its error shows, the screen closes and no broadcast starts
        AppRunner.signIn(activity, "ana", "ana12345");
        // The capture failure is sent right after start, before the countdown can end, so a
        // broadcast never starts.
        ActivityLivestreamGL failed = startLive(forResult.intent, new ArrayList<>()).get();
        failed.onVideoCaptureStateChanged(Streamer.CAPTURE_STATE.FAILED);
        AppRunner.waitFor("the close", failed::isFinishing);
        assertEquals(failed.getString(R.string.streamer_camera_error), ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isBroadcastOn());
    }

    @Test
    public void streamerSizesAndTheLimitBarFollowTheirRules() throws Exception {
        // A third seeded account, whose limit bar, checked below, does not turn red.
        ActivityController<MainTabsActivity> main = launcherSignedIn("marta", "marta12345");
        // Opened without a video, so no countdown starts
        Intent intent = new Intent(main.get(), ActivityLivestreamGL.class).putExtra(ActivityLivestreamBase.REC, true);
        // The flash tapped before the surface is made: no streamer yet, so it stays off
        View flash = Robolectric.buildActivity(ActivityLivestreamGL.class, intent).setup().get().findViewById(R.id.btnFlash);
        // Tapping the flash on a screen whose surface was never made finds no streamer, so its
        // background stays on the off drawable.
        flash.performClick();
        assertEquals(R.drawable.btn_lifestream_flash, shadowOf(flash.getBackground()).getCreatedFromResId());
        // A second screen, this time with its surface made, so it has a streamer.
        ActivityLivestreamGL live = startLive(intent, new ArrayList<String>()).get();

        // Stream size from the back camera's previews; the front camera's size: the same, else the
        // first one fitting inside it
        int[][] sizes = {{1280, 720, 1280, 720}, {800, 480, 640, 480}, {352, 288, 352, 288}};
        // Each row of sizes lines up with a quality by ordinal: stream width and height, then the
        // front camera's. The second quality shows the fallback, with an 800x480 stream and a
        // 640x480 front size.
        for (PropiedadesVideo.Calidad calidad : PropiedadesVideo.Calidad.values()) {
            DataManager.sharedManager(live).setPropiedadesVideo(new PropiedadesVideo(calidad));
            // prepararStreamer rebuilds the streamer from the stored quality, so the private
            // fields are read again on each pass.
            live.prepararStreamer();
            Object streamer = field(live, "mStreamer");
            Streamer.Size size = (Streamer.Size) field(streamer, "mVideoSize");
            // Camera 1 in the streamer's list is the front camera, whose size is checked against
            // the stream size.
            Streamer.Size front = (Streamer.Size) field(((List<?>) field(streamer, "mCameras")).get(1), "videoSize");
            int[] expected = sizes[calidad.ordinal()];
            assertEquals(calidad.name(), Arrays.asList(expected[0], expected[1], expected[2], expected[3]),
                    Arrays.asList(size.width, size.height, front.width, front.height));
        }

        // The limit bar turns red in its last 10 s, for normal accounts only (each timer tick run
        // here at once: a red bar's endless blinking would keep the looper from going idle)
        ProgressBar limit = live.findViewById(R.id.limitVideo);
        // Moving the private start time back and calling the private tick method directly stands
        // for time passing without waiting on the timer.
        Field start = declared(live, "inicioStreaming");
        Method tick = ActivityLivestreamBase.class.getDeclaredMethod("updateTimeStreaming");
        tick.setAccessible(true);
        // (50 s shown as 00:50, in a zone half an hour off UTC too)
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed around the first tick only: 50 s must still show 00:50 and
        // not carry the zone's half-hour offset. The old zone is put back right after.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        start.setLong(live, System.currentTimeMillis() - 50000);
        tick.invoke(live);
        TimeZone.setDefault(zone);
        assertEquals("00:50", ((TextView) live.findViewById(R.id.txtTimeLifestream)).getText().toString());
        // For this account 50 s elapsed already leaves no more than 10000 ms in the bar, yet no
        // blink starts.
        assertTrue(limit.getProgress() <= 10000 && limit.getAnimation() == null);
        AppRunner.signIn(main.get(), "ana", "ana12345");
        start.setLong(live, System.currentTimeMillis() - 48000);
        tick.invoke(live);
        // After switching to a normal account, 48 s elapsed leaves more than 10000 ms in the bar,
        // so it is not yet red.
        assertTrue(limit.getProgress() > 10000 && limit.getAnimation() == null);
        start.setLong(live, System.currentTimeMillis() - 50000);
        tick.invoke(live);
        // At 50 s the last 10000 ms are reached, so the bar starts blinking and switches to the
        // red drawable.
        assertNotNull(limit.getAnimation());
        assertEquals(R.drawable.lifestream_progressbar_red, shadowOf(limit.getProgressDrawable()).getCreatedFromResId());
        // Clearing the blink stops its endless animation, which would otherwise keep the looper
        // from going idle.
        limit.clearAnimation();
    }

    @Test
    public void theActiveCameraIsCameraZeroElseTheFirst() {
        Context c = RuntimeEnvironment.getApplication();
        // The list holds the back camera at index 0 and the front camera at index 1.
        List<Streamer.CameraInfo> cameras = StreamerGLBuilder.getCameraList(c, true);
        Streamer.CameraInfo back = cameras.get(0), front = cameras.get(1);
        // A second call gives another back-camera object, so assertSame can tell which of two
        // camera-zero entries is returned.
        Streamer.CameraInfo otherBack = StreamerGLBuilder.getCameraList(c, true).get(0);
        // Camera 0 is chosen even when it is not first in the list.
        assertSame(back, SettingsUtils.getActiveCameraInfo(Arrays.asList(front, back), c));
        // With two camera-zero entries, the later one in the list is returned.
        assertSame(otherBack, SettingsUtils.getActiveCameraInfo(Arrays.asList(back, front, otherBack), c));
        // With no camera 0, the first entry is returned.
        assertSame(front, SettingsUtils.getActiveCameraInfo(Arrays.asList(front), c));
        // An empty list and a null list both give null.
        assertNull(SettingsUtils.getActiveCameraInfo(new ArrayList<Streamer.CameraInfo>(), c));
        assertNull(SettingsUtils.getActiveCameraInfo(null, c));
    }
}
