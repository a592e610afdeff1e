package com.cynora.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivitySetVideoRoles;
import com.cynora.core.app.login.LoginEmail;
import com.cynora.stub.ApiServer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the API stand-in once, points the app at it, and runs the main looper until a condition holds. */
public class AppRunner {

    private static ApiServer server;

    public static ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("cynora.api.url", server.baseUrl());
        System.setProperty("cynora.pusher.host", server.pusherHost());
        return server;
    }

    /** The activity the manifest declares as launcher, started as the system does. */
    public static Activity startLauncher() throws ClassNotFoundException {
        server();
        // The app keeps its database handles in statics; each test has a database of its own
        CynoraApplication.dbWritable = null;
        CynoraApplication.dbReadable = null;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launcher).setup().get();
    }

    /** Logs in through the app's own LoginEmail, as the login screen does. */
    public static void signIn(Activity activity, String user, String pass) {
        final boolean[] done = {false};
        LoginEmail login = new LoginEmail(activity, user, pass);
        login.setLoginCallback(new LoginEmail.LoginCallback() {
            @Override
            public void onLoginStarts() {
            }

            @Override
            public void onLoginSuccess() {
                done[0] = true;
            }

            @Override
            public void onLoginError(Exception exception) {
                throw new AssertionError(exception);
            }
        });
        login.connect();
        waitFor("login", () -> done[0]);
    }

    /** Marks the named audiences on the screen that a video form's audience row opens, and hands them back to the form. */
    public static void pickAudience(Activity form, String... names) {
        form.findViewById(R.id.view_compount_audiencies).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        ActivitySetVideoRoles screen = Robolectric.buildActivity(ActivitySetVideoRoles.class, opened.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++)
            list.setItemChecked(i, Arrays.asList(names).contains(list.getItemAtPosition(i)));
        shadowOf(screen).clickMenuItem(R.id.menuDone);
        shadowOf(form).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the main looper until the app's tasks queued so far have ended and their answers are handled. */
    public static void waitForTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the queued tasks", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
