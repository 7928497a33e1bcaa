package com.Bravivel;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (Robolectric) launches MainActivity from the manifest, then this plays the
 * engine's scripts' part, calling the plug-in and printing what comes back. Run it with
 * mvn -q test -Dtest=UnityEngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityEngineExample {

    @Test
    public void run() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity lo_Activity = MainActivity.GetInstance();

        System.out.println("Title:    " + lo_Activity.GetApplicationTitle());
        System.out.println("Package:  " + lo_Activity.GetApplicationPackageName());
        int li_Id = lo_Activity.GetResourceID("app_name", "string");
        System.out.println("app_name: 0x" + Integer.toHexString(li_Id) + " (" + li_Id + ")");
        lo_Activity.SendUnityMessage("GameManager", "OnPluginReady", "hello from the plug-in");

        System.out.println("Messages the engine received:");
        for (String[] lo_Message : UnityPlayer.Messages) {
            System.out.println("  " + lo_Message[0] + "." + lo_Message[1] + "(\"" + lo_Message[2] + "\")");
        }
    }
}
