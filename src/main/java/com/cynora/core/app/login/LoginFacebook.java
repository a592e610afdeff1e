package com.cynora.core.app.login;

import android.app.Activity;

import com.cynora.core.app.activities.TyngoActivity;
import com.cynora.core.app.share.ShareController;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Signs in on Facebook (the activity must be a TyngoActivity, which passes the results on), then
 * logs in to the API with the Facebook token.
 */
public class LoginFacebook extends LoginEmail {

    public LoginFacebook(Activity activity) {
        super(activity, "", "");
    }

    @Override
    public void connect() {
        ShareController.getInstance().loginOnFacebook((TyngoActivity) activity, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                oauthToken = loginResult.getAccessToken().getToken();
                LoginFacebook.super.connect();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if (loginCallback != null) {
                    loginCallback.onLoginError(error);
                }
            }
        });
    }
}
