/*
 * Robolectric tests that drive the app's video upload, edit and delete screens end to end against
 * an ApiServer that each test starts for itself, then check both what the screens show and what
 * that server returns. Each test signs in through signedIn, which starts the launcher, swaps in a
 * fresh server and points the app at it through the cynora.api.url system property. Screens that
 * the app starts for a result are not run by Robolectric, so startedForResult builds each one from
 * its recorded intent. Its result is then handed back with receiveResult, in the order the system
 * would deliver it. The helpers share the api field, that property, the latest shown dialog and
 * the main looper, which they idle so that posted work runs before any view is read.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynora.core.app.activities.ActivityEditarVideo;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.ActivitySubirVideo;
import com.cynora.core.app.activities.ActivitySubirVideoSelect;
import com.cynora.core.app.activities.EditarFotoPerfil;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.SelectVideoActivity;
import com.cynora.core.app.fragments.SubirVideoSelectFragment;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.app.ws.request.GetVideoRequest;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Video;
import com.cynora.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoManageTest {

    /** A stand-in of this test's own, so uploads, edits and deletes stay out of other tests. */
    private ApiServer api;

    /**
     * Runs after every test, even a failed one, so this test's server does not outlive it;
     * AppRunner.server() is then called, and its return value is not used here.
     */
    @After
    public void backToTheSharedServer() {
        if (api != null) api.stop();
        AppRunner.server();
    }

    /** The launcher with a session open, back from the login screen as the app is. */
    private MainTabsActivity signedIn(String user, String pass) throws Exception {
        // The launcher is started before the server is replaced, so the new address only affects
        // the sign-in and the requests after it.
        MainTabsActivity main = (MainTabsActivity) AppRunner.startLauncher();
        // signedIn can run twice in one test, as the upload-failure test does for a second user,
        // so the earlier server is stopped before the field is overwritten.
        if (api != null) api.stop();
        api = ApiServer.start(0);
        // The app picks up this property when it makes a request, as the edit test shows by
        // changing it between two saves; it must be set before signIn.
        System.setProperty("cynora.api.url", api.baseUrl());
        AppRunner.signIn(main, user, pass);
        pauseAndResume(main);
        return main;
    }

    /** The screen paused and resumed, as when a screen or a system dialog over it closes. */
    private static void pauseAndResume(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and resume are run together on the main thread so that the activity never sees a
        // state between them.
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnResume(activity);
        });
        // Idling runs whatever onResume posted, such as the gallery reload after a permission
        // grant, before the caller checks any view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One video in the device's MediaStore, an MP4's boxes of 1 min 23 s, and the device's thumbnail of it. */
    private static File deviceVideo() throws Exception {
        // Inserts a row and reads back the DATA column that Robolectric's MediaStore assigned,
        // then writes the video at that path.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clase.mp4");
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        File file;
        // Reads the first row, so this relies on the inserted video being the first one in the
        // table.
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The path from the cursor may point into a folder that does not exist yet, so it is
        // created before the write.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Builds 44 bytes: an 8-byte ftyp box, then a 36-byte moov box holding a 28-byte mvhd
            // box (8-byte header plus version/flags, two times, timescale 1000 and duration
            // 83500). 83500 / 1000 is 83.5 s, which the timeline later shows as 01:23.
            out.write(ByteBuffer.allocate(44).putInt(8).put("ftyp".getBytes()).putInt(36).put("moov".getBytes())
                    .putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(83500).array());
        }
        // Every thumbnail request to the shadow MediaStore gets this 32x18 bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        // Granted by default; the first upload test revokes it straight after to go through the
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return file;
    }

    /** The tab menu the live tab opens (Robolectric's TabHost adds no tab views to tap); its upload option. */
    private static View uploadOption(MainTabsActivity main) {
        TyngoTabsFragment.showButtons(main);
        return main.findViewById(R.id.tabsImageSubirVideo);
    }

    /** Starts the activity the screen started for a result as the system would, with its extras parcelled. */
    private static <T extends Activity> T startedForResult(Class<T> cls, IntentForResult started) {
        // Fails at once if the screen started a different activity than the one the caller
        // expects.
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back gives the new activity a copy of its
        // extras, as a real start would, so extras that don't survive parcelling show up here.
        started.intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without this the read would begin after the written data.
        parcel.setDataPosition(0);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /**
     * Sets the title, a fixed description and the spinner entry whose Categoria id matches
     * categoryId, then idles so the selection listener runs.
     */
    private static void fillForm(Activity screen, String title, int categoryId) {
        ((EditText) screen.findViewById(R.id.txtTituloVideo)).setText(title);
        ((EditText) screen.findViewById(R.id.txtDescription)).setText("Grabado en el aula");
        // If no item has that id, the spinner keeps its current selection; if several do, the last
        // one wins.
        Spinner categories = screen.findViewById(R.id.spinnerCategories);
        // The loop starts at position 1, so position 0 is never selected or cast to Categoria.
        for (int i = 1; i < categories.getCount(); i++)
            if (((Categoria) categories.getItemAtPosition(i)).id == categoryId) categories.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of every view in the latest dialog, or an empty string when there is none
     * or it is hidden, so callers can use contains() without a null check.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : shadowOf((ViewGroup) dialog.getWindow().getDecorView()).innerText();
    }

    /**
     * Returns null while the home list has no adapter or no rows, which lets it serve as a waitFor
     * condition.
     */
    private static Video firstListed(Activity main) {
        ListView list = main.findViewById(R.id.home_list);
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null : (Video) list.getAdapter().getItem(0);
    }

    /**
     * Asks the server itself, not the screens, so assertions can compare the stored video with
     * what the UI shows; once the video is deleted, the result's video is null.
     */
    private Video onServer(int id) {
        return new GetVideoRequest(RuntimeEnvironment.getApplication()).execute(id).video;
    }

    /** Opens the player from the row of the home list that shows that title. */
    private static ActivityPlayer playerFromHome(MainTabsActivity main, String title) {
        // Rows only exist after the first timeline page has loaded.
        AppRunner.waitFor("the timeline", () -> firstListed(main) != null);
        ListView list = main.findViewById(R.id.home_list);
        // Builds a fresh row view for each match and clicks it, so every row with that title is
        // clicked; getNextStartedActivityForResult then takes the first start that was queued.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((Video) list.getAdapter().getItem(i)).title))
                list.getAdapter().getView(i, null, list).performClick();
        return startedForResult(ActivityPlayer.class, shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Reads the Edit item's visibility from the options menu Robolectric recorded for the player.
     */
    private static boolean canEdit(ActivityPlayer player) {
        return shadowOf(player).getOptionsMenu().findItem(R.id.menuplayerEdit).isVisible();
    }

    /**
     * Clicks the matching text in the latest dialog and idles, so the dialog's click handler has
     * run when this returns.
     */
    private static void clickInDialog(String text) {
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text
     * exactly, not only the first one.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickText(((ViewGroup) view).getChildAt(i), text);
    }

    /**
     * Covers the upload path: tab menu, gallery with its permission prompt, form, upload screen,
     * then the timeline read back from the server.
     */
    @Test
    public void uploadGoesFromTheTabMenuToTheTimeline() throws Exception {
        MainTabsActivity main = signedIn("ana", "ana12345");
        deviceVideo();
        // Revokes the grant that deviceVideo made, so the gallery must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View upload = uploadOption(main);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        IntentForResult openSelect = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, openSelect.requestCode);
        ActivitySubirVideoSelect select = startedForResult(ActivitySubirVideoSelect.class, openSelect);

        // The gallery asks for read access; once granted, it lists the device's video; a tap previews it
        GridView gallery = (GridView) ((ViewGroup) select.findViewById(R.id.subir_video_gallery_content)).getChildAt(0);
        // With read access denied the gallery lists nothing; it fills only after the grant and a
        // resume.
        assertEquals(0, gallery.getAdapter().getCount());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(select).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The resume stands for the permission dialog closing, which is when the gallery reloads.
        pauseAndResume(select);
        assertEquals(1, gallery.getAdapter().getCount());
        // A null view and position 0 are enough for the gallery's item listener to select the only
        // video.
        gallery.performItemClick(null, 0, gallery.getAdapter().getItemId(0));
        assertEquals(View.VISIBLE, select.findViewById(R.id.layout_preview_video_selected).getVisibility());

        // Category 22 is the one the server later reports as Charlas.
        fillForm(select, "Clase abierta", 22);
        AppRunner.pickAudience(select, "Público");
        shadowOf(select).clickMenuItem(R.id.menuDone);
        IntentForResult sending = shadowOf(select).getNextStartedActivityForResult();
        ActivitySubirVideo subir = startedForResult(ActivitySubirVideo.class, sending);
        // The upload screen finishes when its request ends; its result code and intent are then
        // passed to the select screen.
        AppRunner.waitFor("the upload", subir::isFinishing);
        shadowOf(select).receiveResult(sending.intent, shadowOf(subir).getResultCode(), shadowOf(subir).getResultIntent());
        assertTrue(select.isFinishing());
        // The select screen's result reaches the launcher with no data; the result code alone
        // triggers the success toast.
        shadowOf(main).receiveResult(openSelect.intent, shadowOf(select).getResultCode(), null);
        assertEquals(main.getString(R.string.video_uploaded), ShadowToast.getTextOfLatestToast());

        // The server lists it first in the timeline, with its description, category, audience and thumbnail
        AppRunner.waitFor("the timeline", () -> firstListed(main) != null);
        Video first = firstListed(main);
        assertEquals("Clase abierta", first.title);
        assertEquals("Grabado en el aula", first.description);
        assertEquals("Charlas", first.category.name);
        // The audience picked as Público arrives on the server as role id 101.
        assertEquals(101, (int) first.roles.get(0).id);
        // Opens the thumbnail URL the server returned and checks that its first byte is not 0x89.
        assertNotEquals(0x89, new URL(first.thumbnail).openStream().read());
        ListView home = main.findViewById(R.id.home_list);
        // The duration comes from the mvhd box written by deviceVideo: 83500 / 1000 = 83.5 s,
        // shown as 01:23.
        assertEquals("01:23", ((TextView) home.getAdapter().getView(0, null, home).findViewById(R.id.rowhome_duration)).getText().toString());
    }

    /**
     * Covers the checks made before an upload is sent and the alerts shown when an upload fails.
     */
    @Test
    public void uploadAsksForAVideoAndAFullFormAndTellsOfAFailure() throws Exception {
        // Without p_upload the menu has no upload option
        assertEquals(View.GONE, uploadOption(signedIn("luis", "luis12345")).getVisibility());

        // A second signedIn stops luis's server and signs ana in against a new one.
        MainTabsActivity main = signedIn("ana", "ana12345");
        File file = deviceVideo();
        uploadOption(main).performClick();
        IntentForResult openSelect = shadowOf(main).getNextStartedActivityForResult();
        ActivitySubirVideoSelect select = startedForResult(ActivitySubirVideoSelect.class, openSelect);
        // Done with no video selected stops at the first check.
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertTrue(dialogText().contains(select.getString(R.string.selecciona_video)));

        // The other way to a video: SelectVideoActivity lists the device's and returns the one tapped
        SubirVideoSelectFragment form = (SubirVideoSelectFragment) select.getSupportFragmentManager().findFragmentById(R.id.subir_video_select_container);
        // Calls the fragment's click handler directly with the "select your video" view to reach
        // the second way of choosing a video.
        form.onClick(select.findViewById(R.id.layout_select_your_video));
        IntentForResult choosing = shadowOf(select).getNextStartedActivityForResult();
        SelectVideoActivity chooser = startedForResult(SelectVideoActivity.class, choosing);
        GridView gallery = (GridView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        gallery.performItemClick(null, 0, gallery.getAdapter().getItemId(0));
        assertTrue(chooser.isFinishing());
        shadowOf(select).receiveResult(choosing.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(View.VISIBLE, select.findViewById(R.id.layout_preview_video_selected).getVisibility());

        shadowOf(select).clickMenuItem(R.id.menuDone);
        // The form is checked in a fixed order: video, title, category, then audience; each Done
        // stops at the first gap.
        assertTrue(dialogText().contains(select.getString(R.string.oblig_titulo)));
        ((EditText) select.findViewById(R.id.txtTituloVideo)).setText("Clase abierta");
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertTrue(dialogText().contains(select.getString(R.string.oblig_categ)));
        // None of the failed checks started the upload screen.
        assertEquals(null, shadowOf(select).getNextStartedActivityForResult());

        // One who may choose the audience must choose one
        fillForm(select, "Clase abierta", 22);
        shadowOf(select).clickMenuItem(R.id.menuDone);
        assertTrue(dialogText().contains(select.getString(R.string.oblig_roles)));
        AppRunner.pickAudience(select, "Público");

        // A file whose length the server can't read, then a file gone by the time it is sent: one
        // alert each, and the screen stays
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        // First pass: the truncated file. Second pass: the file is deleted after Done has queued
        // the upload screen but before that screen is built.
        for (boolean gone : new boolean[]{false, true}) {
            shadowOf(select).clickMenuItem(R.id.menuDone);
            IntentForResult sending = shadowOf(select).getNextStartedActivityForResult();
            // Deletes only on the second pass, and fails the test if the delete does not succeed.
            assertTrue(!gone || file.delete());
            // Counts the dialogs already shown, so the assertion below measures only what this
            // pass adds.
            int dialogs = ShadowDialog.getShownDialogs().size();
            ActivitySubirVideo subir = startedForResult(ActivitySubirVideo.class, sending);
            AppRunner.waitFor("the upload", subir::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(subir).getResultCode());
            // The cancelled result is passed back with no data, as the upload screen gives none.
            shadowOf(select).receiveResult(sending.intent, Activity.RESULT_CANCELED, null);
            assertTrue(dialogText().contains(select.getString(R.string.error_actualizar)));
            assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size()); // the progress and that alert
            assertFalse(select.isFinishing());
        }

        // Backing out of the upload screen tells of no upload and leaves home as it was
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.tab_inicio);
        // Finishing without a successful upload leaves the select screen's result code at whatever
        // it set, and no success toast follows.
        select.finish();
        shadowOf(main).receiveResult(openSelect.intent, shadowOf(select).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(main.getString(R.string.video_uploaded), ShadowToast.getTextOfLatestToast());
        assertSame(home, main.getSupportFragmentManager().findFragmentById(R.id.tab_inicio));
    }

    /**
     * Covers the owner's edit and delete of video 4 from the player, with one save that fails
     * before one that succeeds.
     */
    @Test
    public void ownerEditsAVideoFromThePlayerAndDeletesIt() throws Exception {
        MainTabsActivity main = signedIn("ana", "ana12345");
        ActivityPlayer player = playerFromHome(main, "Obras en el centro");
        AppRunner.waitFor("the player", () -> canEdit(player));
        shadowOf(player).clickMenuItem(R.id.menuplayerEdit);
        IntentForResult editing = shadowOf(player).getNextStartedActivityForResult();
        ActivityEditarVideo edit = startedForResult(ActivityEditarVideo.class, editing);

        // The form shows the video's data
        Video before = onServer(4);
        EditText title = edit.findViewById(R.id.txtTituloVideo);
        assertEquals("Obras en el centro", title.getText().toString());
        assertEquals(before.description, ((EditText) edit.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals("Actualidad", ((Categoria) ((Spinner) edit.findViewById(R.id.spinnerCategories)).getSelectedItem()).name);

        // The action bar's save checks the form: no title, nothing saved
        title.setText("");
        shadowOf(edit).clickMenuItem(R.id.menuDone);
        assertTrue(dialogText().contains(edit.getString(R.string.oblig_titulo)));
        assertFalse(edit.isFinishing());
        // The rejected save sent nothing to the server.
        assertEquals("Obras en el centro", onServer(4).title);

        // A new title, private, and a thumbnail from the photo screen in crop mode 1
        title.setText("Obras en la plaza");
        edit.findViewById(R.id.edit_btn_private).performClick();
        edit.findViewById(R.id.edit_btn_image).performClick();
        IntentForResult photo = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(EditarFotoPerfil.class.getName(), photo.intent.getComponent().getClassName());
        // The extra defaults to 0 when it is missing, so this also checks that the extra was set.
        assertEquals(EditarFotoPerfil.CROP_IMAGE_RECTANGLE, photo.intent.getIntExtra("crop_mode", 0));
        // Stands in for the photo screen's output: a 64x36 JPEG in the cache, whose path is
        // returned in the "path" extra.
        File cropped = new File(edit.getCacheDir(), "cropped.jpg");
        try (OutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("path", cropped.getPath()));
        // A save that never reaches the server keeps the change for the next tap
        System.setProperty("cynora.api.url", "http://127.0.0.1:1/v1.0/");
        edit.findViewById(R.id.btnOk).performClick();
        AppRunner.waitFor("the failure", () -> dialogText().contains(main.getString(R.string.ws_error_generic)));
        // Restored before the second tap, which sends the same title, privacy and thumbnail again.
        System.setProperty("cynora.api.url", api.baseUrl());
        edit.findViewById(R.id.btnOk).performClick();
        AppRunner.waitFor("the edit", edit::isFinishing);
        // The editor's result is passed to the player, which updates its title and private marker
        // from it.
        shadowOf(player).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The player shows it, and the server has the change and only it
        assertEquals("Obras en la plaza", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_private).getVisibility());
        Video after = onServer(4);
        assertEquals("Obras en la plaza", after.title);
        assertEquals(before.description, after.description);
        assertTrue(after.isPrivate());
        // Same first-byte check as in the upload test, this time on the thumbnail stored after the
        // edit.
        assertNotEquals(0x89, new URL(after.thumbnail).openStream().read());

        // Delete asks, the server removes it and the player closes
        shadowOf(player).clickMenuItem(R.id.menuplayerEdit);
        editing = shadowOf(player).getNextStartedActivityForResult();
        edit = startedForResult(ActivityEditarVideo.class, editing);
        edit.findViewById(R.id.edit_btn_delete).performClick();
        assertTrue(dialogText().contains(edit.getString(R.string.eliminar_video)));
        // Clicks the dialog's "si" text to confirm the delete.
        clickInDialog(edit.getString(R.string.si));
        AppRunner.waitFor("the delete", edit::isFinishing);
        shadowOf(player).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The player closes when it gets the result of a delete.
        assertTrue(player.isFinishing());
        assertEquals(null, new GetVideoRequest(player).execute(4).video);
    }

    /**
     * Opens the player straight from its own intent with a "vid" extra, without going through the
     * home list.
     */
    @Test
    public void onlyTheOwnerEditsAndThePrivateToggleClears() throws Exception {
        MainTabsActivity main = signedIn("ana", "ana12345");
        // The app's own intent for a video id; video 8 is marta's
        ActivityPlayer other = Robolectric.buildActivity(ActivityPlayer.class, new Intent(main, ActivityPlayer.class).putExtra("vid", 8)).setup().get();
        // The title check is the sign that video 8 has loaded before the menu is read.
        AppRunner.waitFor("the video", () -> "Carrera popular".contentEquals(((TextView) other.findViewById(R.id.player_title)).getText()));
        assertFalse(canEdit(other));

        // Video 7 is ana's and private: the toggle clears it
        ActivityPlayer player = Robolectric.buildActivity(ActivityPlayer.class, new Intent(main, ActivityPlayer.class).putExtra("vid", 7)).setup().get();
        AppRunner.waitFor("the video", () -> "Final de baloncesto".contentEquals(((TextView) player.findViewById(R.id.player_title)).getText()));
        // Only the owner's video shows the Edit item.
        assertTrue(canEdit(player));
        shadowOf(player).clickMenuItem(R.id.menuplayerEdit);
        ActivityEditarVideo edit = startedForResult(ActivityEditarVideo.class, shadowOf(player).getNextStartedActivityForResult());
        View icon = edit.findViewById(R.id.edit_btn_private_icon);
        assertTrue(icon.isSelected());
        // Clearing private leaves no audience, so the next save must ask for one.
        edit.findViewById(R.id.edit_btn_private).performClick();
        assertFalse(icon.isSelected());
        // then an audience is chosen in its place
        edit.findViewById(R.id.btnOk).performClick();
        assertTrue(dialogText().contains(edit.getString(R.string.oblig_roles)));
        assertFalse(edit.isFinishing());
        AppRunner.pickAudience(edit, "Usuarios registrados");
        edit.findViewById(R.id.btnOk).performClick();
        AppRunner.waitFor("the edit", edit::isFinishing);
        // Reads the video twice from the server: it is no longer private and its title is
        // unchanged.
        assertFalse(onServer(7).isPrivate());
        assertEquals("Final de baloncesto", onServer(7).title);
    }
}
