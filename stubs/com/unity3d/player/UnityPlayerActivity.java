/*
 * STAND-IN for the Unity engine's activity (the engine is a host program and is not part of
 * this project): it shows the engine's view and gives it focus, nothing else.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer lo_Player = new UnityPlayer(this);
        setContentView(lo_Player);
        lo_Player.requestFocus();
    }
}
