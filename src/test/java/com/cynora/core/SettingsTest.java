/*
 * Robolectric tests cover the profile settings hub (ActivityEditarPerfil) and the screens it
 * opens. They check video quality, social links, avatar and compression, logout, user data,
 * password change, photo capture and crop, push notifications, terms and the tutorial. Most tests
 * make a user of their own with newUser. openHub then signs in, shows the profile tab and taps its
 * settings button. start() builds whichever Activity the current screen last started, so the tests
 * move from screen to screen. The dialog helpers walk the latest dialog's view tree, either
 * collecting its visible text or clicking the Button that shows a given text.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivityEditarPerfil;
import com.cynora.core.app.activities.ActivityLivestreamBase;
import com.cynora.core.app.activities.ActivityLivestreamGL;
import com.cynora.core.app.activities.ActivitySettingsUser;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.app.ws.request.CreateUserRequest;
import com.cynora.core.app.ws.request.LoginRequest;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.content.obj.Video;
import com.cynora.core.db.CynoraData;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub and the screens it opens, under the start's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Set by openHub, and used again later for the live screen's Intent, for logout's return and
     * for signing in once more. A test must call openHub before anything reads this field.
     */
    private MainTabsActivity main;

    /** A user of its own, so that changes made here meet no other test. */
    private static String newUser() {
        AppRunner.server();
        // nanoTime gives a name that differs between calls in one run, and the e-mail address is
        // built from it.
        String name = "u" + System.nanoTime();
        // The password passed here, "clave123", is the one the tests sign in with. "Nombre" is the
        // first name that the user-data test reads back.
        new CreateUserRequest(RuntimeEnvironment.getApplication())
                .execute(LoginRequest.TYPE_EMAIL, name + "@correo.es", name, "clave123", null, "Nombre", "Apellido", null, null, null, null);
        return name;
    }

    /** Signs in, opens the profile tab and taps its settings button. */
    private ActivityEditarPerfil openHub(String user, String pass) throws Exception {
        main = (MainTabsActivity) AppRunner.startLauncher();
        AppRunner.signIn(main, user, pass);
        // The tab bar's tap on the profile tab (Robolectric's TabHost keeps no indicator views)
        ((TyngoTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabs_fragment)).loadTab(R.id.tab_profile);
        // The settings button exists only once the profile tab is inflated, so the wait checks
        // both that it is not null and that it is visible.
        AppRunner.waitFor("the profile", () -> main.findViewById(R.id.perfil_settings) != null
                && main.findViewById(R.id.perfil_settings).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.perfil_settings).performClick();
        // The cast holds only if the settings button starts ActivityEditarPerfil.
        return (ActivityEditarPerfil) start(main);
    }

    private static Activity start(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class named in the recorded Intent is built by reflection, so a caller need not know
        // which screen comes next. An Intent with no component fails here.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Collects visible TextViews in depth-first order, one per line; Buttons are included
        // because Button extends TextView.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Taps the button of the latest dialog that shows the text. */
    private static void click(String text) {
        // Every Button with that exact text is clicked, not only the first one found.
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        AppRunner.waitFor("the dialog", () -> true);
    }

    private static void clickIn(View v, String text) {
        if (v instanceof Button && text.contentEquals(((TextView) v).getText())) v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickIn(((ViewGroup) v).getChildAt(i), text);
    }

    @Test
    public void settingsHubKeepsQualityCompressionLinksAvatarAndLogsOut() throws Exception {
        // A user of its own, since this test changes quality, links, avatar, compression and the
        // session.
        String user = newUser();
        ActivityEditarPerfil hub = openHub(user, "clave123");

        // Quality: the choice is stored and marked, ALTA explained; the live screen then sizes its video by it
        hub.findViewById(R.id.btnVideoCalidadBaja).performClick();
        assertEquals(PropiedadesVideo.Calidad.BAJA, DataManager.sharedManager(hub).getPropiedadesVideo().getCalidad());
        assertTrue(hub.findViewById(R.id.btnVideoCalidadBaja).isSelected());
        // Choosing ALTA unselects BAJA and opens a dialog with the calidad_alta text.
        hub.findViewById(R.id.btnVideoCalidadAlta).performClick();
        assertEquals(PropiedadesVideo.Calidad.ALTA, DataManager.sharedManager(hub).getPropiedadesVideo().getCalidad());
        assertTrue(hub.findViewById(R.id.btnVideoCalidadAlta).isSelected());
        assertFalse(hub.findViewById(R.id.btnVideoCalidadBaja).isSelected());
        assertTrue(dialogText().contains(hub.getString(R.string.calidad_alta)));
        Customization.AUTO_START_STREAM = false; // the live screen is only looked at here, not broadcast from
        try {
            // Opened for recording (REC true) with a dummy video built from the main screen.
            ActivityLivestreamGL live = Robolectric.buildActivity(ActivityLivestreamGL.class, new Intent(main, ActivityLivestreamGL.class)
                    .putExtra("video", Video.createDummyVideo(main)).putExtra(ActivityLivestreamBase.REC, true)).setup().get();
            SurfaceView sv = live.findViewById(R.id.surfaceView);
            // Robolectric creates no real surface, so the fake holder's surfaceCreated callbacks
            // are fired by hand, as a real surface would fire them.
            for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
                c.surfaceCreated(sv.getHolder());
            // With ALTA stored, the resolution the live screen picks is 1280 wide.
            assertEquals(1280, live.obtenerResolucion(live).width);
        } finally {
            // Restored in finally even when the assertion fails, so other tests see the flag set
            // again.
            Customization.AUTO_START_STREAM = true;
        }

        // Facebook and Twitter marks follow linking and unlinking
        View fb = hub.findViewById(R.id.linkFacebookCheck), tw = hub.findViewById(R.id.linkTwitterCheck);
        // Facebook's mark changes at once on each tap. Twitter's appears only after the link
        // completes, hence the wait on its first tap.
        assertEquals(View.GONE, fb.getVisibility());
        hub.findViewById(R.id.linkFacebook).performClick();
        assertEquals(View.VISIBLE, fb.getVisibility());
        hub.findViewById(R.id.linkFacebook).performClick();
        assertEquals(View.GONE, fb.getVisibility());
        hub.findViewById(R.id.linkTwitter).performClick();
        AppRunner.waitFor("twitter", () -> tw.getVisibility() == View.VISIBLE);
        hub.findViewById(R.id.linkTwitter).performClick();
        assertEquals(View.GONE, tw.getVisibility());

        // A newly picked avatar and the unchecked compression box are kept by a successful save
        File picked = new File(hub.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a 40 by 40 JPEG into the cache directory; its path goes to the hub as the
            // photo editor's result.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Calls onActivityResult directly, with the "path" extra in the form the photo editor
        // returns (see the crop step of the photo test).
        hub.onActivityResult(ActivityEditarPerfil.CHANGE_FOTO_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
        ((CheckBox) hub.findViewById(R.id.checkCompresion)).setChecked(false);
        String before = DataManager.sharedManager(hub).getSessionUser().avatar;
        // The save goes through the menu, and the hub finishes once the save succeeds.
        shadowOf(hub).clickMenuItem(R.id.menuSave);
        AppRunner.waitFor("the save", hub::isFinishing);
        // Compared with Boolean.FALSE, so a stored null fails just as true does.
        assertEquals(Boolean.FALSE, DataManager.sharedManager(hub).getCompression());
        // The session user, which the profile tab shows on its return, has the new photo at once
        String avatar = DataManager.sharedManager(hub).getSessionUser().avatar;
        assertNotEquals(before, avatar);
        // The new avatar is a server media path, not the local file's path.
        assertTrue(avatar.contains("/media/avatar-"));

        // Logout asks, then clears the session and APPLOG and returns to the tabs without a session
        main.findViewById(R.id.perfil_settings).performClick();
        ActivityEditarPerfil again = (ActivityEditarPerfil) start(main);
        again.findViewById(R.id.layout_logout).performClick();
        assertTrue(dialogText().contains(again.getString(R.string.dialog_cerrar_sesion)));
        // A last log record exists before logout, so its absence below shows that logout removed
        // it.
        assertNotNull(CynoraData.getLastLog(again));
        click(again.getString(R.string.si));
        assertNull(DataManager.sharedManager(again).getSessionToken());
        assertNull(DataManager.sharedManager(again).getSessionUser());
        assertNull(CynoraData.getLastLog(again));
        assertTrue(again.isFinishing());
        // The hub returns to MainTabsActivity, and the application reports no open session.
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(CynoraApplication.sessionOpened(again));
    }

    @Test
    public void userInfoNeedsNameAndSurnamesAndSavesThemAtTheServerAndInTheSession() throws Exception {
        String user = newUser();
        ActivityEditarPerfil hub = openHub(user, "clave123");
        hub.findViewById(R.id.layout_user_info).performClick();
        Activity info = start(hub);
        EditText name = info.findViewById(R.id.settingsuserNameET), surnames = info.findViewById(R.id.settingsuserSurnamesET);
        assertEquals("Nombre", name.getText().toString());

        // An empty name and then empty surnames must each be refused with the mandatory-fields
        // toast.
        name.setText("");
        shadowOf(info).clickMenuItem(R.id.menuSave);
        assertEquals(info.getString(R.string.settings_fields_mandatory), ShadowToast.getTextOfLatestToast());
        name.setText("Rosa");
        surnames.setText("");
        // The toast shadow is cleared so the next read shows a toast from the second save, not the
        // first.
        ShadowToast.reset();
        shadowOf(info).clickMenuItem(R.id.menuSave);
        assertEquals(info.getString(R.string.settings_fields_mandatory), ShadowToast.getTextOfLatestToast());

        surnames.setText("Prieto Gil");
        shadowOf(info).clickMenuItem(R.id.menuSave);
        AppRunner.waitFor("the save", info::isFinishing);
        assertEquals("Rosa", DataManager.sharedManager(info).getSessionUser().name);
        // The stored session, as the next start of the app reads it
        String stored = info.getSharedPreferences("cynora_data", Activity.MODE_PRIVATE).getString("session_user", "");
        assertTrue(stored.contains("\"lastname\":\"Prieto Gil\""));
        // Signing in again loads the user from the server, so these surnames show that the server
        // kept them.
        AppRunner.signIn(main, user, "clave123");
        assertEquals("Prieto Gil", DataManager.sharedManager(info).getSessionUser().lastname);

        // The screen left while a save is on its way: its answer finds no screen to show on
        hub.findViewById(R.id.layout_user_info).performClick();
        // The user-data screen is opened once more and a save is sent; the screen is destroyed
        // before the answer comes.
        ActivityController<ActivitySettingsUser> left = Robolectric.buildActivity(ActivitySettingsUser.class, shadowOf(hub).getNextStartedActivity()).setup();
        shadowOf(left.get()).clickMenuItem(R.id.menuSave);
        left.pause().stop().destroy();
        AppRunner.waitForTasks();
    }

    @Test
    public void passwordChecksThenChangesItAtTheServerAndKeepsItOffTheDevice() throws Exception {
        String user = newUser();
        ActivityEditarPerfil hub = openHub(user, "clave123");
        hub.findViewById(R.id.layout_pass).performClick();
        Activity screen = start(hub);
        // Each case gives current, new and repeated password, then the name of the string resource
        // the error dialog must show. Every case before the last fails, so "clave123" stays
        // current until the null case changes it to "nueva12".
        String[][] cases = {
                {"", "nueva12", "nueva12", "intr_contrasenia"},
                {"clave123", "", "", "intr_nueva_contrasenia"},
                {"clave123", "nueva12", "nueva13", "no_coincide"},
                {"clave123", "clave123", "clave123", "coincide"},
                {"clave123", "abc", "abc", "contrasenia_invalid"},
                {"mala1234", "nueva12", "nueva12", "contrasenia_not_equal"},
                {"clave123", "nueva12", "nueva12", null}};
        for (String[] c : cases) {
            ((EditText) screen.findViewById(R.id.et_actual)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.et_nueva)).setText(c[1]);
            ((EditText) screen.findViewById(R.id.et_repite_nueva)).setText(c[2]);
            // Dialogs are reset so the text read below comes from this case's dialog, not the one
            // before.
            ShadowDialog.reset();
            shadowOf(screen).clickMenuItem(R.id.menuSave);
            // The null case is the valid change; the loop ends and the screen's finish is waited
            // on below.
            if (c[3] == null) break;
            // getIdentifier resolves the resource name at run time and returns 0 if no such string
            // exists.
            int text = screen.getResources().getIdentifier(c[3], "string", screen.getPackageName());
            AppRunner.waitFor(c[3], () -> dialogText().contains(screen.getString(text)));
        }
        AppRunner.waitFor("the change", screen::isFinishing);
        // The login record stored for the last session holds no password.
        assertNull(CynoraData.getLastLoginEmail(screen, CynoraData.getLastLog(screen).session_id).password);
        // Signing in with "nueva12" shows that the server changed the password.
        AppRunner.signIn(main, user, "nueva12");
    }

    /**
     * The device's gallery as the Android versions of the app kept it: a row names its file in _data
     * (Robolectric's own media store refuses _data, as scoped storage does).
     */
    private static class Gallery extends ContentProvider {
        /**
         * File paths in insertion order; a row's id is its 1-based position in this list.
         */
        final List<String> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The first insert gets id 1, the id the photo test later picks from the gallery.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection and sort order are ignored; every stored file is returned.
            MatrixCursor c = new MatrixCursor(projection);
            // Rows come newest first. Each column gets the file path for "_data" and the row's id
            // i for any other column. With two files and projection {_id, _data}, the rows are (2,
            // second path) and then (1, first path).
            for (int i = files.size(); i > 0; i--) {
                Object[] row = new Object[projection.length];
                for (int j = 0; j < row.length; j++) row[j] = projection[j].equals("_data") ? files.get(i - 1) : i;
                c.addRow(row);
            }
            return c;
        }
    }

    @Test
    public void profilePhotoFromCameraOrGalleryIsCroppedShownAndUploaded() throws Exception {
        String user = newUser();
        ActivityEditarPerfil hub = openHub(user, "clave123");
        Gallery gallery = new Gallery();
        // Registered under the media store's authority, so the app's inserts and queries reach
        // Gallery instead of Robolectric's store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        // The device is made to report a camera, so the photo flow offers the camera.
        shadowOf(hub.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);

        // The hub asks for its permissions first and opens the photo editor once they are granted
        hub.findViewById(R.id.layout_foto).performClick();
        // The first tap requests permissions and opens no editor.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(hub).getNextStartedActivity().getAction());
        // Denying the microphone shows why it is needed
        hub.onRequestPermissionsResult(shadowOf(hub).getLastRequestedPermission().requestCode,
                new String[] {android.Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains("micrófono"));
        // Every permission the hub asked for is granted, so the second tap opens the photo editor.
        shadowOf(hub.getApplication()).grantPermissions(shadowOf(hub).getLastRequestedPermission().requestedPermissions);
        hub.findViewById(R.id.layout_foto).performClick();
        // Kept so the editor's final result can be delivered to the hub later.
        ShadowActivity.IntentForResult toPhoto = shadowOf(hub).getNextStartedActivityForResult();
        EditarFotoPerfil photo = Robolectric.buildActivity(EditarFotoPerfil.class, toPhoto.intent).setup().get();

        // The camera's picture is saved under Pictures/Cynora and added to the gallery
        photo.findViewById(R.id.btn_foto).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cynora");
        // The camera picture counts as saved once it has been inserted into Gallery.
        AppRunner.waitFor("the picture", () -> !gallery.files.isEmpty());
        File picture = new File(gallery.files.get(0));
        assertEquals(dir, picture.getParentFile());
        assertTrue(picture.length() > 0);
        // as one JPEG: its end marker is the file's last two bytes
        byte[] saved = Files.readAllBytes(picture.toPath());
        int end = 0;
        while (saved[end] != (byte) 0xFF || saved[end + 1] != (byte) 0xD9) end++;
        // The first end marker must be the last two bytes, so the file holds a single JPEG with
        // nothing after it.
        assertEquals(saved.length - 2, end);

        // A picture picked from the gallery goes to the crop as well
        photo.findViewById(R.id.btnGaleria).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Id 1 is the camera picture, the first file inserted into Gallery.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked URI is passed on to the crop as its data.
        assertEquals(picked, shadowOf(photo).getNextStartedActivityForResult().intent.getData());

        // Accept crops the camera's picture with android-crop and returns the cropped file's path
        photo.findViewById(R.id.btn_aceptar).performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(photo).getNextStartedActivityForResult();
        // The crop request's data is the camera file's URI.
        assertEquals(Uri.fromFile(picture), toCrop.intent.getData());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        // The cropper shows a dialog while it prepares the image, and the crop box is ready once
        // that dialog closes.
        Dialog preparing = ShadowDialog.getLatestDialog();
        AppRunner.waitFor("the crop box", () -> !preparing.isShowing());
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        AppRunner.waitFor("the crop", cropper::isFinishing);
        // Robolectric does not pass results between built Activities, so the cropper's result code
        // and Intent are handed to the editor by hand.
        shadowOf(photo).receiveResult(toCrop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(photo.isFinishing());
        Intent result = shadowOf(photo).getResultIntent();
        // The cropped file lies in the editor's cache directory under the name "cropped".
        assertEquals(new File(photo.getCacheDir(), "cropped").getPath(), result.getStringExtra("path"));

        // Both settings screens show it; the user screen uploads it as base64 with its save
        shadowOf(hub).receiveResult(toPhoto.intent, Activity.RESULT_OK, result);
        assertTrue(((ImageView) hub.findViewById(R.id.imageuser)).getDrawable() instanceof BitmapDrawable);
        hub.findViewById(R.id.layout_user_info).performClick();
        Activity info = start(hub);
        info.findViewById(R.id.layout_foto).performClick();
        ShadowActivity.IntentForResult fromInfo = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(EditarFotoPerfil.class.getName(), fromInfo.intent.getComponent().getClassName());
        shadowOf(info).receiveResult(fromInfo.intent, Activity.RESULT_OK, result);
        assertTrue(((ImageView) info.findViewById(R.id.profileImage)).getDrawable() instanceof BitmapDrawable);
        String before = DataManager.sharedManager(info).getSessionUser().avatar;
        shadowOf(info).clickMenuItem(R.id.menuSave);
        AppRunner.waitFor("the save", info::isFinishing);
        String avatar = DataManager.sharedManager(info).getSessionUser().avatar;
        assertNotEquals(before, avatar);
        byte[] stored;
        // The avatar is read back from the server's URL. Its first two bytes, 0xFF 0xD8, are the
        // JPEG start-of-image marker.
        try (InputStream in = new URL(avatar).openStream()) {
            stored = in.readAllBytes();
        }
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }

    /** A push message as GCM delivers it to the manifest's receiver; returns whether it was shown. */
    private static boolean push(Activity activity, String alert) {
        // Sent only to this package, with the message text in "alert" and the notification id "7"
        // in "id".
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("alert", alert).putExtra("id", "7"));
        AppRunner.waitFor("the push", () -> true);
        // The receiver starts a service, which Robolectric records but does not run, so the test
        // builds GCMIntentService itself and handles the Intent.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks for notification 7, the id sent in the extra.
        return shadowOf(nm).getNotification(7) != null;
    }

    @Test
    public void notificationSettingTermsAndTutorialFromTheHub() throws Exception {
        // A seeded user is enough here, since nothing this test changes is stored on the server.
        ActivityEditarPerfil hub = openHub("luis", "luis12345");
        // Robolectric starts no receiver of the manifest itself
        hub.getApplication().registerReceiver(new CynoraApplication.GcmBroadcastReceiver(),
                new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), Context.RECEIVER_EXPORTED);
        hub.findViewById(R.id.layout_notifications).performClick();
        Activity notif = start(hub);
        Switch onOff = notif.findViewById(R.id.switch_notificaciones);
        // Notifications start on. Turned off, a push must show nothing; turned back on, the same
        // push must show.
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertFalse(push(notif, "Nuevo vídeo"));
        onOff.performClick();
        assertTrue(push(notif, "Nuevo vídeo"));

        hub.findViewById(R.id.condiciones_legales).performClick();
        Activity terms = start(hub);
        // The terms screen's content view holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Customization.URL_TERMS, shadowOf(web).getLastLoadedUrl());

        hub.findViewById(R.id.layout_tutorial).performClick();
        Activity tutorial = start(hub);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(Customization.TUTORIAL_NUM_PAGES, pager.getAdapter().getCount());
        // Each tap on next moves the pager one page ahead; from the last page, next finishes the
        // tutorial.
        for (int page = 1; page < Customization.TUTORIAL_NUM_PAGES; page++) {
            tutorial.findViewById(R.id.tutorial_next).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertFalse(tutorial.isFinishing());
        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
