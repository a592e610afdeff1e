// Stand-in for the Facebook SDK's ShareApi (sharing service; not available here).
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

/**
 * A link is posted for a current token that holds publish_actions.
 */
public final class ShareApi {

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            callback.onError(new FacebookException("No hay una sesión de Facebook iniciada"));
        } else if (!token.getPermissions().contains("publish_actions")) {
            callback.onError(new FacebookException("Falta el permiso para publicar en Facebook"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
