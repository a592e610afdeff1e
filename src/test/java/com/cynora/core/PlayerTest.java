/*
 * Robolectric tests drive the video player and its comments screen end to end against the test
 * server that AppRunner starts. They cover opening from the home list or by id, playback through
 * ShadowMediaPlayer, play counts, comments, likes, sharing and reporting. The static helpers open
 * a player and wait for its title or its comment list. They also read a video back through
 * GetVideoRequest, so each assertion compares what a screen shows with what the server stored.
 * Every test begins with AppRunner.startLauncher and signs in with AppRunner.signIn where a
 * session matters. Some steps clear the session token or point the API URL property elsewhere
 * partway through a test.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.MailTo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynora.core.app.activities.ActivityComments;
import com.cynora.core.app.activities.ActivityPlayer;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.fragments.FragmentPlayer;
import com.cynora.core.app.ws.request.GetVideoRequest;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.ChatComment;
import com.cynora.core.content.obj.Video;
import com.facebook.AccessToken;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The video as the server holds it now, read through the app's own request. */
    private static Video server(Activity a, int id) {
        // The Activity serves only as the request's context; the Video comes straight from the
        // server, not from any screen.
        return new GetVideoRequest(a).execute(id).video;
    }

    /** Taps the home row of the video with this id and returns the Intent the app starts. */
    private static Intent tapHomeRow(Activity home, int id) {
        // Every row whose id matches is clicked, not just the first. If none matches, nothing
        // starts and the returned Intent is null.
        ListView list = home.findViewById(R.id.home_list);
        // The adapter is filled by a load that finishes later, so rows are scanned only once at
        // least one exists.
        AppRunner.waitFor("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // getView builds a fresh row for position i. Its performClick fires that row view's own
        // click listener, not the ListView's item click.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Video) list.getAdapter().getItem(i)).id == id)
                list.getAdapter().getView(i, null, list).performClick();
        // Robolectric records started Activities instead of launching them; this consumes the most
        // recent one.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The player as the app opens it from a notification: a "vid" extra alone, loaded by id. */
    private static Activity open(Activity from, int id, String title) {
        // setup() runs the Activity through create, start, resume and visible. The Intent holds
        // only the id, so the player has to fetch the video itself.
        Activity a = Robolectric.buildActivity(ActivityPlayer.class, new Intent(from, ActivityPlayer.class).putExtra("vid", id)).setup().get();
        TextView t = a.findViewById(R.id.player_title);
        // A matching title is the sign that the video was fetched by id and bound to the screen.
        AppRunner.waitFor("the video", () -> title.equals(t.getText().toString()));
        return a;
    }

    private static ListView comments(Activity a, int count) {
        ListView chat = a.findViewById(R.id.playerChat);
        // The wait needs an exact count, so a list with too many rows keeps it from passing just
        // as one with too few does.
        AppRunner.waitFor("the comments", () -> chat.getAdapter().getCount() == count);
        return chat;
    }

    private static String firstComment(ListView chat) {
        // Position 0 holds the comment just sent, as the comment test checks right after each
        // send.
        return ((ChatComment) chat.getAdapter().getItem(0)).comment;
    }

    /** The first view of this type (and text, if given) under root. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth first: root is tested before its children, and children in index
        // order. The TextView cast runs only when text is non-null, so a type that is not a
        // TextView must be searched with null text.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return type.cast(root);
        // The ViewGroup test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null)
                return found;
        }
        // Returns null when nothing under root matches; callers that use the result directly then
        // fail with a NullPointerException.
        return null;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** A comment sent while the server can't be reached comes back into the input, with an alert. */
    private static void sendWithoutServer(Activity a) {
        EditText input = a.findViewById(R.id.chatinputInputET);
        input.setText("Sin red");
        // The API URL property is pointed at a local port where nothing listens, so the send fails
        // while connecting rather than with a server answer.
        System.setProperty("cynora.api.url", "http://127.0.0.1:1/v1.0/");
        a.findViewById(R.id.chatinputSendTV).performClick();
        String text = a.getString(R.string.ws_error_generic);
        // The latest dialog must both be showing and contain the generic web-service error text.
        AppRunner.waitFor("the alert", () -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text) != null);
        // After the failure the typed text is back in the input, not lost.
        assertEquals("Sin red", input.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        AppRunner.server();
    }

    private static boolean editShown(Activity a) {
        // Reads the options menu that Robolectric recorded when the Activity built it.
        MenuItem edit = shadowOf(a).getOptionsMenu().findItem(R.id.menuplayerEdit);
        return edit.isVisible();
    }

    @Test
    public void homeRowOpensThePlayerThatPlaysCountsAndShowsComments() throws Exception {
        // One video is followed from its home row through comments, playback, play count,
        // recreation, full screen, loading by id and media player release.
        Activity home = AppRunner.startLauncher();
        Intent intent = tapHomeRow(home, 1);
        assertEquals(ActivityPlayer.class.getName(), intent.getComponent().getClassName());
        ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
        // The create listener keeps the shadow of each MediaPlayer the app makes. The one-element
        // array lets the lambda assign it, and only the last one created is kept.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> media[0] = shadow);
        ActivityController<ActivityPlayer> screen = Robolectric.buildActivity(ActivityPlayer.class, intent).setup();
        ActivityPlayer player = screen.get();
        assertEquals("Resumen de la semana", ((TextView) player.findViewById(R.id.player_title)).getText().toString());

        // Video 1's comments (4 seeded), past 3 "see more" shows and opens them all
        int count = server(player, 1).comment;
        comments(player, count);
        // "See more" must be visible when the server's comment count is above 3.
        assertTrue(count > 3 && visibility(player, R.id.btnSeeMore) == View.VISIBLE);
        player.findViewById(R.id.btnSeeMore).performClick();
        // The Intent from "see more" opens ActivityComments, which must list every comment, not
        // only the few the player shows.
        comments(Robolectric.buildActivity(ActivityComments.class, shadowOf(player).getNextStartedActivity()).setup().get(), count);

        Video before = server(player, 1);
        // ShadowMediaPlayer looks media up by data source, so the info is registered under the
        // exact URL the server gives. MediaInfo(10000, 0) gives a 10000 ms duration and no
        // preparation delay.
        DataSource url = DataSource.toDataSource(before.video);
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(10000, 0));
        player.findViewById(R.id.play).performClick();
        // The tap leaves the player preparing; it plays once prepared
        assertEquals(ShadowMediaPlayer.State.PREPARING, media[0].getState());
        // Preparation completes on the looper; only after that does the app start playback.
        AppRunner.waitFor("the video to play", () -> media[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(url, media[0].getDataSource());
        // One play was counted only if the server's count is the value read before the tap plus 1.
        AppRunner.waitFor("one play counted", () -> server(player, 1).plays == before.plays + 1);

        // Recreated by the system, back still closes it
        ActivityController<ActivityPlayer> recreated = Robolectric.buildActivity(ActivityPlayer.class, intent).setup().recreate();
        // recreate() destroys the Activity and rebuilds it from saved state; back on the rebuilt
        // one must still finish it.
        recreated.get().onBackPressed();
        assertTrue(recreated.get().isFinishing());

        // Full screen, then the screen left within the two seconds the full screen keeps its orientation
        ((FragmentPlayer) player.getSupportFragmentManager().findFragmentById(android.R.id.content)).toggleFullScreen();
        // The screen is torn down while full screen's orientation timer is still pending. Idling
        // two seconds then runs that timer after destroy.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A "vid" extra alone loads the video by id (7 is private: its owner's); one comment keeps "see more" hidden
        AppRunner.signIn(home, "ana", "ana12345");
        List<ShadowMediaPlayer> made = new ArrayList<>();
        // A list this time, so every MediaPlayer made is kept in creation order.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> made.add(shadow));
        Activity byId = open(home, 7, "Final de baloncesto");
        comments(byId, server(byId, 7).comment);
        assertEquals(View.GONE, visibility(byId, R.id.btnSeeMore));
        // The player made on resume, before the video came, is released and its surface replaced
        assertEquals(ShadowMediaPlayer.State.END, made.get(0).getState());
        // Exactly one SurfaceView may remain in the wrapper: the replaced surface must not stay
        // beside the new one.
        ViewGroup wrapper = byId.findViewById(R.id.videoSurfaceWrapper);
        int surfaces = 0;
        for (int i = 0; i < wrapper.getChildCount(); i++) surfaces += wrapper.getChildAt(i) instanceof SurfaceView ? 1 : 0;
        assertEquals(1, surfaces);
        // Away and back: the player before is released for a new one
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(byId);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(byId);
        // Idling runs the posted work, so the release has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // made.get(1) is the player created when the video arrived; the resume must release it for
        // a new one.
        assertEquals(ShadowMediaPlayer.State.END, made.get(1).getState());
    }

    @Test
    public void sessionAndOwnershipDecideLikeReportAndEdit() throws Exception {
        Activity home = AppRunner.startLauncher();
        Activity anonymous = open(home, 2, "Entrevista al alcalde");
        // assertNotEquals accepts either GONE or INVISIBLE for the like button without a session.
        assertNotEquals(View.VISIBLE, visibility(anonymous, R.id.btn_like));
        assertEquals(View.GONE, visibility(anonymous, R.id.btnReport));
        assertFalse(editShown(anonymous));

        // Each open builds a new player, so each reads the session current at that moment: none,
        // the owner, then another user.
        AppRunner.signIn(home, "ana", "ana12345");
        Activity owner = open(home, 2, "Entrevista al alcalde");
        assertEquals(View.VISIBLE, visibility(owner, R.id.btn_like));
        assertEquals(View.GONE, visibility(owner, R.id.btnReport));
        assertTrue(editShown(owner));

        AppRunner.signIn(home, "luis", "luis12345");
        Activity other = open(home, 2, "Entrevista al alcalde");
        assertEquals(View.VISIBLE, visibility(other, R.id.btnReport));
        assertFalse(editShown(other));
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        Activity home = AppRunner.startLauncher();
        AppRunner.signIn(home, "ana", "ana12345");
        Activity player = open(home, 1, "Resumen de la semana");
        View like = player.findViewById(R.id.btn_like);
        TextView count = player.findViewById(R.id.video_likes);
        Video start = server(player, 1);
        // The button's selected state and the count text start out matching the server, before any
        // tap.
        assertEquals(start.like, like.isSelected());
        assertEquals(String.valueOf(start.number_of_likes), count.getText().toString());

        like.performClick();
        // The like request answers asynchronously, so the count text is waited on until it shows
        // the start value plus 1.
        AppRunner.waitFor("the like", () -> count.getText().toString().equals(String.valueOf(start.number_of_likes + 1)));
        Video liked = server(player, 1);
        assertTrue(liked.like && like.isSelected());
        assertEquals(start.number_of_likes + 1, (int) liked.number_of_likes);

        like.performClick();
        AppRunner.waitFor("the unlike", () -> count.getText().toString().equals(String.valueOf(start.number_of_likes)));
        Video unliked = server(player, 1);
        assertFalse(unliked.like || like.isSelected());
        assertEquals(start.number_of_likes, unliked.number_of_likes);

        // The screen left while a like and its undoing are on their way: the answers find no screen to show on
        ActivityController<ActivityPlayer> left = Robolectric.buildActivity(ActivityPlayer.class, new Intent(home, ActivityPlayer.class).putExtra("video", unliked)).setup();
        left.get().findViewById(R.id.btn_like).performClick();
        left.get().findViewById(R.id.btn_like).performClick();
        // The screen is destroyed before either answer returns. waitForTasks then lets both
        // requests finish, and the step passes if nothing is thrown.
        left.pause().stop().destroy();
        AppRunner.waitForTasks();
    }

    @Test
    public void commentsSentFromThePlayerAndFromTheCommentsScreenShowInTheList() throws Exception {
        Activity home = AppRunner.startLauncher();
        AppRunner.signIn(home, "luis", "luis12345");
        Activity player = open(home, 3, "Pleno municipal");
        int before = server(player, 3).comment;
        EditText input = player.findViewById(R.id.chatinputInputET);
        View send = player.findViewById(R.id.chatinputSendTV);
        // A send with empty input sends nothing; the count check below expects exactly one new
        // comment.
        send.performClick();
        input.setText("Buen pleno");
        send.performClick();
        // The new comment is at position 0, and the list has grown by exactly one.
        assertEquals("Buen pleno", firstComment(comments(player, before + 1)));
        assertEquals(before + 1, (int) server(player, 3).comment);
        sendWithoutServer(player);

        player.findViewById(R.id.btnComments).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        // The comments button passes the video's id under "VIDEO_ID".
        assertEquals(3, intent.getIntExtra("VIDEO_ID", 0));
        Activity screen = Robolectric.buildActivity(ActivityComments.class, intent).setup().get();
        comments(screen, before + 1);
        send = screen.findViewById(R.id.chatinputSendTV);
        // An empty send is tried again on this screen, with the same expectation of one new
        // comment.
        send.performClick();
        ((EditText) screen.findViewById(R.id.chatinputInputET)).setText("Muy bien contado");
        send.performClick();
        assertEquals("Muy bien contado", firstComment(comments(screen, before + 2)));
        assertEquals(before + 2, (int) server(player, 3).comment);
        sendWithoutServer(screen);

        // Without a session the screen's send opens the login screen and sends nothing
        DataManager.sharedManager(screen).setSessionToken(null);
        ((EditText) screen.findViewById(R.id.chatinputInputET)).setText("Sin sesión");
        // With no token, send opens InicioSesion, and the server's count below stays at before +
        // 2.
        send.performClick();
        assertEquals(InicioSesion.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 2, (int) server(player, 3).comment);
    }

    @Test
    public void shareOffersFacebookTwitterAndEmail() throws Exception {
        Activity home = AppRunner.startLauncher();
        AppRunner.signIn(home, "marta", "marta12345");
        // Clears the Facebook SDK's current token before any share.
        AccessToken.setCurrentAccessToken(null);
        Activity player = open(home, 4, "Obras en el centro");
        Video video = server(player, 4);
        String[] options = {"Facebook", "Twitter", "Email"};
        // Each pass taps share again and picks option i from the new dialog.
        for (int i = 0; i < options.length; i++) {
            player.findViewById(R.id.btnShare).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = find(dialog.getWindow().getDecorView(), ListView.class, null);
            // The dialog lists three options in the order of the options array.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals(options[i], list.getAdapter().getItem(i));
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // Facebook and Twitter: the share progress came and went with no error alert after it
            Dialog last = ShadowDialog.getLatestDialog();
            // For Facebook and Twitter, the latest dialog is no longer the option list and is
            // closed: the progress came and went with no error alert after it.
            if (i < 2)
                assertTrue(last != dialog && !last.isShowing());
        }
        // The Email pass leaves the most recently started Activity, a view of a mailto: URI.
        Intent mail = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        MailTo mailTo = MailTo.parse(mail.getData().toString());
        assertEquals("Cynora", mailTo.getSubject());
        // The body joins the description, a fixed tag, the category name and the video's URL with
        // single spaces.
        assertEquals(video.description + " @Cynora " + video.category.name + " " + video.url, mailTo.getBody());
        // The mail has no recipient; either a null or an empty address passes.
        assertTrue(mailTo.getTo() == null || mailTo.getTo().isEmpty());
    }

    @Test
    public void reportIsRecordedWithASessionAndAsksForLoginWithout() throws Exception {
        Activity home = AppRunner.startLauncher();
        AppRunner.signIn(home, "luis", "luis12345");
        Activity player = open(home, 5, "Nuevo carril bici");
        // The number of reports the test server holds for video 5 before the tap.
        int before = AppRunner.server().reports(5);
        player.findViewById(R.id.btnReport).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(find(confirm.getWindow().getDecorView(), TextView.class, player.getString(R.string.dialog_denunciar_video)) != null);
        // Taps the view that shows the "yes" string, found by its text.
        find(confirm.getWindow().getDecorView(), TextView.class, player.getString(R.string.si)).performClick();
        // The server must record exactly one more report.
        AppRunner.waitFor("the report", () -> AppRunner.server().reports(5) == before + 1);
        String ok = player.getString(R.string.denuncia_ok);
        // A dialog with the success text has to appear after the report.
        AppRunner.waitFor("denuncia_ok", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, ok) != null);

        // The session ends elsewhere while the player stays open: report now opens the login screen
        DataManager.sharedManager(player).setSessionToken(null);
        // With the token cleared but the player still open, report must start InicioSesion and
        // record nothing more.
        player.findViewById(R.id.btnReport).performClick();
        assertEquals(InicioSesion.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 1, AppRunner.server().reports(5));
    }
}
