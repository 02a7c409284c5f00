// Stand-in for com.facebook.CallbackManager of the Facebook SDK (facebook-core): Facebook sign-in is not
// part of this build (the app never initializes the SDK, see FacebookSDKManager), so no result is ever handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
