/*
 * Drives the account screens under Robolectric, starting from the launcher: logging in by e-mail
 * and by Facebook, signing up with its checks, and the password reminder, all against the server
 * AppRunner starts. Each test opens the login screen from the main screen's menu, types into the
 * fields and clicks. It then polls the main looper until the screen finishes and hands the result
 * to the caller by hand. assertSession compares the session held in DataManager with the database
 * rows and log the login leaves, and assertTabs resumes the main screen to check which tabs the
 * session allows. A receiver set up in openLogin gathers every menu-update broadcast.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.ActivitySignUp;
import com.cynora.core.app.activities.InicioSesion;
import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.app.activities.RecordarPassword;
import com.cynora.core.app.fragments.TyngoTabsFragment;
import com.cynora.core.app.ws.request.LoginRequest;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Constants;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in (email, Facebook), sign up and password reminder, from where the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so the list starts empty and tests can assert that
     * exactly one update came.
     */
    private final ArrayList<Intent> menuUpdates = new ArrayList<>();

    /** The home menu's login action, as the user taps it; the main screen pauses under the login screen. */
    private InicioSesion openLogin(MainTabsActivity main) {
        // The receiver is registered before the click, so the broadcast sent when the login screen
        // closes is not missed.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                menuUpdates.add(intent);
            }
        }, new IntentFilter(Constants.ACTION_UPDATE_MENU));
        // clickMenuItem is true only when the menu item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menuhomeLogin));
        // Pausing and stopping the main screen puts it in the state it would be in under the login
        // screen; assertTabs later brings it back through restart, start and resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        return started(main, InicioSesion.class);
    }

    /** Builds the activity the caller last started for a result, with the Intent the app built. */
    private static <T extends Activity> T started(Activity caller, Class<T> cls) {
        // peek leaves the recorded start in place, so returnResult can still take it and give the
        // result to the right request.
        ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
        // This fails at once if the app started some other screen.
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        // setup() runs the whole lifecycle up to a visible, resumed activity.
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    /** Hands the finished activity's result to its caller, as the system does. */
    private static void returnResult(Activity caller, Activity done) {
        // This polls the main looper for up to 15 seconds until the screen calls finish, since its
        // server call ends on another thread.
        AppRunner.waitFor(done.getClass().getSimpleName() + " to finish", done::isFinishing);
        // The caller's recorded start is taken here and its Intent sent back with the result, so
        // the shadow can match the request code for onActivityResult.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Running the looper lets any work that onActivityResult posts finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean dialogShows(String text) {
        // Only the latest dialog is checked, so an older dialog that is still open is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (d != null && d.isShowing())
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void waitDialog(Activity a, int text) {
        // The string resource is read on each poll, and the wait ends as soon as the latest dialog
        // shows it.
        AppRunner.waitFor(a.getString(text), () -> dialogShows(a.getString(text)));
    }

    /** The session kept in DataManager and the rows a sign-up saves; null when no AppLoginCache row. */
    private static String assertSession(Context c, String username, String tipo) {
        DataManager dm = DataManager.sharedManager(c);
        String token = dm.getSessionToken();
        assertTrue(CynoraApplication.sessionOpened(c));
        assertEquals(username, dm.getSessionUser().username);
        // The name ID is the username, an equals sign and the session ID: a session ID of 42 gives
        // ana=42.
        assertEquals(username + "=" + dm.getSessionID(), dm.getSessionNameID());
        // There must be exactly one APPSESSION row that has both the current token and the
        // session's user ID.
        try (Cursor row = CynoraApplication.getDbReadable(c).query("APPSESSION", null, "session_token=? AND user_uid=?",
                new String[]{token, dm.getSessionID()}, null, null, null)) {
            assertEquals(1, row.getCount());
        }
        // The last log entry must belong to this session and carry the login type, EMAIL or
        // FACEBOOK.
        AppLog log = CynoraData.getLastLog(c);
        assertEquals(token, log.session_id);
        assertEquals(tipo, log.tipo);
        // The cached login is looked up by the session token; a Facebook login leaves no such row.
        AppLoginCache login = CynoraData.getLastLoginEmail(c, token);
        // The password stays off the device
        assertTrue(login == null || login.password == null);
        // The caller compares this with what the user typed, which may be an e-mail address rather
        // than the username.
        return login == null ? null : login.username;
    }

    /** The tab bar once the main screen is back in front: live and upload as the user may. */
    private static void assertTabs(MainTabsActivity main, int live, int upload) {
        // These calls mirror the system bringing the main screen back once the screen on top has
        // closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Idling runs the work onResume posts, such as updating the tabs, before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabs = TyngoTabsFragment.getTabHost();
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        // live and upload are View visibility constants such as View.VISIBLE or View.GONE.
        assertEquals(live, tabs.findViewById(R.id.tabsImageEmitir).getVisibility());
        assertEquals(upload, tabs.findViewById(R.id.tabsImageSubirVideo).getVisibility());
    }

    @Test
    public void logInWithEmailFromTheHomeMenuKeepsTheSessionAndShowsTheAllowedTabs() throws Exception {
        // The cast means the launcher must be MainTabsActivity.
        MainTabsActivity main = (MainTabsActivity) AppRunner.startLauncher();
        InicioSesion login = openLogin(main);
        type(login, R.id.txtUsuario, "ana");
        type(login, R.id.txtPassword, "ana12345");
        login.findViewById(R.id.btnOk).performClick();
        returnResult(main, login);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A login that works sends the menu update only once.
        assertEquals(1, menuUpdates.size());
        // The cached name is the typed name, as this login used the username itself.
        assertEquals("ana", assertSession(login, "ana", "EMAIL"));
        assertTabs(main, View.VISIBLE, View.VISIBLE);
    }

    @Test
    public void logInChecksItsFieldsShowsTheServerTextAndTakesAnEmail() throws Exception {
        MainTabsActivity main = (MainTabsActivity) AppRunner.startLauncher();
        InicioSesion login = openLogin(main);
        // Both fields are empty, so the first check, the missing name, is shown.
        login.findViewById(R.id.btnOk).performClick();
        assertTrue(dialogShows(login.getString(R.string.introducir_nombre)));
        type(login, R.id.txtUsuario, "luis@cynora.test");
        // With a name but no password, the password prompt is shown next.
        login.findViewById(R.id.btnOk).performClick();
        assertTrue(dialogShows(login.getString(R.string.intr_contrasenia)));
        type(login, R.id.txtPassword, "otra12345");
        login.findViewById(R.id.btnOk).performClick();
        // A wrong password shows the server's own message, word for word.
        AppRunner.waitFor("the server's text", () -> dialogShows("Usuario o contraseña incorrectos"));
        // A failed login leaves the screen open and opens no session.
        assertTrue(!login.isFinishing() && !CynoraApplication.sessionOpened(login));

        type(login, R.id.txtPassword, "luis12345");
        login.findViewById(R.id.btnOk).performClick();
        returnResult(main, login);
        // Logging in by e-mail opens a session for the account's username, while the login cache
        // keeps the e-mail as typed.
        assertEquals("luis@cynora.test", assertSession(login, "luis", "EMAIL"));
        // Emails go to the API as such, a hyphen or a short domain among them; a username does not
        for (String email : new String[]{"ana-maria@mail.es", "ana@mail.com", "x@ab.es"})
            assertTrue(email, new LoginRequest(login).isEmail(email));
        assertFalse(new LoginRequest(login).isEmail("luis"));
        // This account may neither go live nor upload, so both tabs are hidden.
        assertTabs(main, View.GONE, View.GONE);
    }

    @Test
    public void logInWithFacebookLogsInAtTheServerWithTheGrantedToken() throws Exception {
        MainTabsActivity main = (MainTabsActivity) AppRunner.startLauncher();
        InicioSesion login = openLogin(main);
        // The Facebook button goes through the login without any typing.
        login.findViewById(R.id.btnFacebook).performClick();
        returnResult(main, login);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, menuUpdates.size());
        // The server makes a user of its own for a Facebook token it has not seen, named fb + number
        String username = DataManager.sharedManager(login).getSessionUser().username;
        // The pattern needs fb and then one or more digits, as in fb1 or fb230.
        assertTrue(username, username.matches("fb\\d+"));
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(),
                DataManager.sharedManager(login).getSessionUser().facebook_token);
        // There is no cached e-mail login, so assertSession gives null.
        assertNull(assertSession(login, username, "FACEBOOK"));
    }

    @Test
    public void signUpFromTheLoginScreenKeepsTheSessionAndEntersTheApp() throws Exception {
        MainTabsActivity main = (MainTabsActivity) AppRunner.startLauncher();
        InicioSesion login = openLogin(main);
        login.findViewById(R.id.loginSignUp).performClick();
        ActivitySignUp signUp = started(login, ActivitySignUp.class);
        // nanoTime makes a name the server has not seen, so earlier runs cannot make it taken.
        String name = "nuevo" + System.nanoTime();
        type(signUp, R.id.signupNameET, name);
        type(signUp, R.id.signupEmailET, name + "@cynora.test");
        type(signUp, R.id.signupPassET, "clave123");
        type(signUp, R.id.signupPassConfirmET, "clave123");
        ((CheckBox) signUp.findViewById(R.id.signupTermsCB)).setChecked(true);
        signUp.findViewById(R.id.signupOKBT).performClick();
        // Sign-up was started from the login screen, so the result goes back to that screen and
        // not to the main one.
        returnResult(login, signUp);

        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals(name, assertSession(signUp, name, "EMAIL"));
        // A sign-up that works also closes the login screen with RESULT_OK, so the main screen
        // enters the app the same way as after a login.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, menuUpdates.size());
    }

    @Test
    public void signUpShowsEachCheckAndTheServersTextForTakenNames() throws Exception {
        // This starts the server and resets the database statics; the launcher screen itself is
        // not used.
        AppRunner.startLauncher();
        // The controller is kept so the screen can be torn down at the end.
        ActivityController<ActivitySignUp> screen = Robolectric.buildActivity(ActivitySignUp.class).setup();
        ActivitySignUp signUp = screen.get();
        // Each case breaks one more rule than the one before: empty e-mail, a bad e-mail format, a
        // short password, passwords that differ, and last everything valid but the terms box
        // unchecked.
        String[][] cases = {
                {"ana2", "", "clave123", "clave123"}, {"ana2", "ana2@", "clave123", "clave123"},
                {"ana2", "ana2@cynora.test", "clave", "clave"}, {"ana2", "ana2@cynora.test", "clave123", "clave124"},
                {"ana2", "ana2@cynora.test", "clave123", "clave123"}};
        // Parallel to cases: texts[i] is the toast that cases[i] must bring up.
        int[] texts = {R.string.settings_fields_mandatory, R.string.ws_signup_email_format,
                R.string.ws_signup_pass_short, R.string.signup_pass_must_be_equals, R.string.aceptar_terminos};
        for (int i = 0; i < cases.length; i++) {
            type(signUp, R.id.signupNameET, cases[i][0]);
            type(signUp, R.id.signupEmailET, cases[i][1]);
            type(signUp, R.id.signupPassET, cases[i][2]);
            type(signUp, R.id.signupPassConfirmET, cases[i][3]);
            signUp.findViewById(R.id.signupOKBT).performClick();
            // The local checks answer with a toast, not a dialog, and they stop before any server
            // call.
            assertEquals(signUp.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        ((CheckBox) signUp.findViewById(R.id.signupTermsCB)).setChecked(true);
        // The terms are accepted now, so the form reaches the server, which refuses a username
        // that is taken.
        type(signUp, R.id.signupNameET, "ana");
        signUp.findViewById(R.id.signupOKBT).performClick();
        waitDialog(signUp, R.string.ws_signup_username_exist);
        type(signUp, R.id.signupNameET, "ana2");
        // A free name with an e-mail that is taken brings up the e-mail text.
        type(signUp, R.id.signupEmailET, "ana@cynora.test");
        signUp.findViewById(R.id.signupOKBT).performClick();
        waitDialog(signUp, R.string.ws_signup_email_exist);
        // Both taken: one text a line
        type(signUp, R.id.signupNameET, "ana");
        signUp.findViewById(R.id.signupOKBT).performClick();
        // With both taken, the two texts come in one dialog, joined by a newline.
        String both = signUp.getString(R.string.ws_signup_username_exist) + "\n" + signUp.getString(R.string.ws_signup_email_exist);
        AppRunner.waitFor("both texts", () -> dialogShows(both));
        // A refused sign-up leaves the screen open with no session.
        assertTrue(!signUp.isFinishing() && !CynoraApplication.sessionOpened(signUp));

        // The screen left while a sign-up is on its way: its answer finds no screen to show on
        String name = "nuevo" + System.nanoTime();
        type(signUp, R.id.signupNameET, name);
        type(signUp, R.id.signupEmailET, name + "@cynora.test");
        signUp.findViewById(R.id.signupOKBT).performClick();
        // The screen is destroyed while the request is still going.
        screen.pause().stop().destroy();
        // This waits until the queued tasks have ended and their results have been handled; the
        // test passes as long as the late answer throws nothing.
        AppRunner.waitForTasks();
    }

    @Test
    public void remindPasswordChecksTheFieldAndTheLoginScreenShowsItWasSent() throws Exception {
        MainTabsActivity main = (MainTabsActivity) AppRunner.startLauncher();
        InicioSesion login = openLogin(main);
        login.findViewById(R.id.btn_forgot).performClick();
        RecordarPassword remind = started(login, RecordarPassword.class);
        // An empty field brings up the prompt for an e-mail.
        remind.findViewById(R.id.btnOk).performClick();
        assertTrue(dialogShows(remind.getString(R.string.introducir_mail)));
        // An unknown e-mail: the API's text, and the screen stays open for a correction
        type(remind, R.id.txtUsuario, "nadie@cynora.test");
        remind.findViewById(R.id.btnOk).performClick();
        AppRunner.waitFor("the API's text", () -> dialogShows("No existe ningún usuario con ese email"));
        assertFalse(remind.isFinishing());
        type(remind, R.id.txtUsuario, "ana@cynora.test");
        remind.findViewById(R.id.btnOk).performClick();
        // A known e-mail closes the reminder screen, and its result goes to the login screen.
        returnResult(login, remind);

        assertEquals(Activity.RESULT_OK, shadowOf(remind).getResultCode());
        // The login screen shows the sent message once it gets the result.
        waitDialog(login, R.string.enviado_pass);
    }
}
