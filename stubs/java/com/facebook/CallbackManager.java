// Stand-in for the Facebook SDK's CallbackManager (sign-in service; not available here).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // sign-in answers at once here and opens no screen, so no result is ever addressed to it
            return (requestCode, resultCode, data) -> false;
        }
    }
}
