// Stand-in for com.unity3d.player.UnityPlayerActivity from Unity's classes.jar (a small stand-in, not
// Unity's code): a plain Activity that makes itself UnityPlayer.currentActivity when created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
