// Stand-in for com.facebook.CallbackManager (Facebook Android SDK); a small stand-in, not Meta's code. The
// stand-in log-in answers without an activity result (see LoginManager), so onActivityResult has nothing
// of its own to hand on and returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
