/*
 * Sends the login in the background and, on success, stores the returned token and user in
 * DataManager, then writes the user, the session, an optional login-cache row and a log row to the
 * local database before reporting back. connect() starts LoginTask: onPreExecute fires
 * onLoginStarts and doInBackground builds and runs the request. onPostExecute then turns a null or
 * failed response into an exception, or calls keepSession, before calling the callback. oauthToken
 * decides the kind of login throughout: null means username and password, a value means a Facebook
 * token. The callback must be set before connect() to receive onLoginStarts.
 */
package com.cynora.core.app.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.cynora.core.R;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.ws.WsResponse;
import com.cynora.core.app.ws.request.LoginRequest;
import com.cynora.core.app.ws.response.LoginResponse;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.util.Database;
import com.cynora.core.util.Dates;

/**
 * Logs in with username (or email) and password off the main thread and keeps the session as a
 * sign-up does. LoginFacebook reuses it with the Facebook token.
 */
public class LoginEmail {

    public interface LoginCallback {
        void onLoginStarts();

        void onLoginSuccess();

        void onLoginError(Exception exception);
    }

    protected final Activity activity;
    private final String user;
    private final String pass;
    /**
     * Set by a subclass before the task runs; it switches the request type, the log type and
     * whether the login cache is written.
     */
    protected String oauthToken;
    protected LoginCallback loginCallback;

    public LoginEmail(Activity activity, String user, String pass) {
        this.activity = activity;
        this.user = user;
        this.pass = pass;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void connect() {
        // Each call starts a new task, so two calls send two requests.
        new LoginTask().execute();
    }

    private void keepSession(LoginResponse response) {
        DataManager dataManager = DataManager.sharedManager(activity);
        dataManager.setSessionToken(response.token);
        dataManager.setSessionUser(response.user);
        CynoraApplication.ffmpeg_link = "rtmp://" + response.live_server;
        // Stored as username, "=", id, so a user "user1" with id 7 gives "user1=7", which the
        // session row below reads back.
        dataManager.setSessionNameID(response.user.username + "=" + response.user.id);
        dataManager.setSessionID(String.valueOf(response.user.id));

        AppSession session = new AppSession();
        session.setSession_token(response.token);
        session.setSession_name(dataManager.getSessionNameID());
        session.setUser_uid(response.user.id.toString());

        AppLog appLog = new AppLog();
        appLog.setTipo(oauthToken == null ? AppLog.TIPO.EMAIL.name() : AppLog.TIPO.FACEBOOK.name());
        appLog.setSession_id(response.token);
        appLog.setCopiaLocal(CynoraApplication.copiaLocal);

        Database.saveData(CynoraApplication.getDbWritable(activity), response.user);
        Database.saveData(CynoraApplication.getDbWritable(activity), session);
        // Only username-and-password logins are cached, with the typed username, the returned
        // token and the current date.
        if (oauthToken == null) {
            AppLoginCache loginCache = new AppLoginCache();
            loginCache.setUsername(user);
            loginCache.setSession_id(response.token);
            loginCache.setCreated_at(Dates.getDateToBBDD());
            Database.saveData(CynoraApplication.getDbWritable(activity), loginCache);
        }
        Database.saveData(CynoraApplication.getDbWritable(activity), appLog);
    }

    private class LoginTask extends AsyncTask<Void, Void, LoginResponse> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request; without a callback the login still runs,
            // just silently.
            if (loginCallback != null) {
                loginCallback.onLoginStarts();
            }
        }

        @Override
        protected LoginResponse doInBackground(Void... params) {
            LoginRequest request = new LoginRequest(activity);
            request.setUsername(user);
            request.setPassword(pass);
            // Without a token the request carries only the username and password, under its
            // default type.
            if (oauthToken != null) {
                request.setType(LoginRequest.TYPE_FACEBOOK);
                request.setOauthToken(oauthToken);
            }
            return request.execute();
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            Exception error = null;
            // A null response is reported as a connection error, and a response that failed or
            // lacks a user is reported with the server's error text.
            if (response == null) {
                error = new Exception(activity.getString(R.string.error_conexion));
            } else if (!response.isSuccess() || response.user == null) {
                error = new Exception(WsResponse.getErrorHumanReadable(activity, response.error));
            } else {
                // The session is stored whether or not a callback is set.
                keepSession(response);
            }

            if (loginCallback == null) {
                return;
            }
            if (error == null) {
                loginCallback.onLoginSuccess();
            } else {
                loginCallback.onLoginError(error);
            }
        }
    }
}
