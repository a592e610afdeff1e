/*
 * Wraps the Facebook and Twitter SDKs behind one shared instance that signs in, signs out, checks
 * session state and publishes a link or a status. Each login call first logs out of that network,
 * so a new authorization replaces any existing session. The share methods check for a live
 * session. When there is none, they run the login flow and call themselves again from its success
 * callback, and they pass failures, cancellations and missing rights on to the caller's callback.
 * Facebook login results arrive only if the activity forwards them through its callback manager.
 */
package com.cynora.core.app.share;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.cynora.core.R;
import com.cynora.core.app.activities.TyngoActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ShareController {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static ShareController ourInstance = new ShareController();

    private ShareController() {
    }

    public static ShareController getInstance() {
        return ourInstance;
    }


    /**
     * To Facebook
     **/

    private final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    private final String PERMISSION_EMAIL = "email";
    private final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    /**
     * Requested only on the sharing path, because ShareApi posts with the current token and needs
     * publish rights; READ_PERMISSION_LIST is used for a plain login.
     */
    private final List<String> WRITE_PERMISSION_LIST = Arrays.asList(PERMISSION_PUBLISH_ACTIONS);
    private final List<String> READ_PERMISSION_LIST = Arrays.asList(PERMISSION_EMAIL, PERMISSION_PUBLIC_PROFILE);


    /**
     * Login
     **/
    public void loginOnTwitter(final TyngoActivity tyngoActivity, final Callback<TwitterSession> callback) {
        // Clears any active Twitter session so that authorize always starts a new sign-in instead
        // of reusing the old one.
        logoutFromTwitter();
        TwitterAuthClient authClient = new TwitterAuthClient();
        authClient.authorize(tyngoActivity, callback);
    }

    public void loginOnFacebook(final TyngoActivity tyngoActivity, final FacebookCallback<LoginResult> callback) {
        loginOnFacebook(tyngoActivity, callback, false);
    }

    public void loginOnFacebook(final TyngoActivity tyngoActivity, final FacebookCallback<LoginResult> callback, boolean writePermissions) {
        logoutFromFacebook();
        // The callback is tied to the activity's callback manager, so it fires only after that
        // activity hands its activity result to the manager.
        LoginManager.getInstance().registerCallback(tyngoActivity.getCallbackManager(), callback);

        // Each login requests exactly one of the two permission sets; shareOnFacebook passes true.
        if (writePermissions) {
            LoginManager.getInstance().logInWithPublishPermissions(tyngoActivity, WRITE_PERMISSION_LIST);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(tyngoActivity, READ_PERMISSION_LIST);
        }
    }

    /**
     * Logout
     **/

    public void logoutFromTwitter() {
        Twitter.logOut();
    }

    public void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Check if is logged or not
     **/
    public boolean isLoggedOnTwitter() {
        Session session = Twitter.getSessionManager().getActiveSession();
        return session != null;
    }

    public boolean isLoggedOnFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out, which makes shareOnFacebook
        // start a new login.
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Scans the current token's granted permissions for publish_actions, ignoring case; with no
     * token it returns false.
     */
    public boolean hasWritePermissionsOnFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Set<String> permissions = accessToken.getPermissions();
            for (String actualPermission : permissions) {
                if (actualPermission.equalsIgnoreCase(PERMISSION_PUBLISH_ACTIONS)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Share
     **/
    public void shareOnTwitter(final TyngoActivity activity, final String text, final Callback<Tweet> callback) {

        if (isLoggedOnTwitter()) {
            Session session = Twitter.getSessionManager().getActiveSession();
            // Once logged in, the tweet is sent only when a callback is supplied; with a null
            // callback nothing is posted.
            if (session != null && callback != null) {
                TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient(session);

                StatusesService statusesService = twitterApiClient.getStatusesService();

                // Only the status text is given; every other argument is null, so the tweet
                // carries just the text.
                statusesService.update(text, null, null, null, null, null, null, null, null, callback);
            }
        } else {
            loginOnTwitter(activity, new Callback<TwitterSession>() {

                @Override
                public void success(Result<TwitterSession> result) {
                    // After a successful login the method runs again; isLoggedOnTwitter is now
                    // true, so this second pass posts the tweet.
                    shareOnTwitter(activity, text, callback);
                }

                @Override
                public void failure(TwitterException exception) {
                    if (callback != null) {
                        callback.failure(exception);
                    }
                }

            });
        }
    }

    public void shareOnFacebook(final TyngoActivity tyngoActivity, final String title, final String description, final String url, final FacebookCallback<Sharer.Result> callback) {
        if (isLoggedOnFacebook()) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .build();

            // Publishes straight through the Graph API with the current token, without showing a
            // share dialog, so it depends on the publish permission requested on the login path
            // below.
            ShareApi.share(content, callback);
        } else {

            // Passes true so that this login asks for publish rights rather than read rights.
            loginOnFacebook(tyngoActivity, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Login can succeed even when the user declines publishing; in that case the
                    // caller gets an error built from a string resource, and the session is
                    // dropped so the next attempt asks again.
                    if (hasWritePermissionsOnFacebook()) {
                        shareOnFacebook(tyngoActivity, title, description, url, callback);
                    } else {
                        if (callback != null) {
                            callback.onError(new FacebookException(tyngoActivity.getString(R.string.facebook_error_write_permission_not_allowed)));
                            logoutFromFacebook();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }, true);
        }
    }

    /**
     * Returns true only for a TwitterApiException carrying error code 187, which this method
     * treats as a duplicate status; any other exception, including null, gives false.
     */
    public boolean isTwitterStatusDuplicated(TwitterException exception) {
        return (exception instanceof TwitterApiException) && (((TwitterApiException) exception).getErrorCode() == 187);
    }
}
