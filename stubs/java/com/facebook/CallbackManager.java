// Stand-in for the Facebook SDK's CallbackManager. The stand-in log-in answers without an activity result
// (see LoginManager), so there is nothing to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
