// Stand-in for the Facebook SDK's LoginManager (sign-in service; not available here).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;

/**
 * Signs in on the device itself, which holds one Facebook account: the permissions asked are
 * granted to that account's token.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final SecureRandom random = new SecureRandom();
    private static final String accountToken = String.format("%016x%016x", random.nextLong(), random.nextLong());

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        AccessToken accessToken = new AccessToken(accountToken, permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
