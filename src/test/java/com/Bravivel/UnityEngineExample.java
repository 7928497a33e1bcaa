/*
 * Runs one walk-through that launches MainActivity and calls the plug-in's activity, movie and
 * analytics entry points in the order a script would. It prints what comes back, then every
 * recorded analytics hit and every engine message. It asserts nothing, so it fails only on an
 * exception.
 */
package com.Bravivel;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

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
        // setup has published the activity as the static instance, which is read back here the way
        // a script would reach it.
        MainActivity lo_Activity = MainActivity.GetInstance();

        System.out.println("Title:    " + lo_Activity.GetApplicationTitle());
        System.out.println("Package:  " + lo_Activity.GetApplicationPackageName());
        int li_Id = lo_Activity.GetResourceID("app_name", "string");
        System.out.println("app_name: 0x" + Integer.toHexString(li_Id) + " (" + li_Id + ")");
        lo_Activity.SendUnityMessage("GameManager", "OnPluginReady", "hello from the plug-in");

        // A movie over the engine's view; the media system's part is played by firing the
        // listeners that MovieManager registered on its VideoView
        MovieManager lo_Movies = MovieManager.GetInstance();
        lo_Movies.SarbaMovieMgr_Init("MovieManager");
        ViewGroup lo_EngineView = (ViewGroup) lo_Activity.getWindow().getCurrentFocus();
        lo_Movies.SarbaMovieMgr_PlayMovie("file:///sdcard/intro.mp4", 0, 0, 479, 319, 1.0f);
        // The overlay is the last child of the engine view right after PlayMovie has added it.
        ViewGroup lo_Overlay = (ViewGroup) lo_EngineView.getChildAt(lo_EngineView.getChildCount() - 1);
        ShadowVideoView lo_Media = shadowOf((VideoView) lo_Overlay.getChildAt(0));
        // The duration must be set before onPrepared, which reports it. 90500 ms prints as a
        // length of 90.5 s.
        lo_Media.setDuration(90500);
        lo_Media.getOnPreparedListener().onPrepared(null);
        System.out.println("Movie length: " + lo_Movies.SarbaMovieMgr_GetLength() + " s");
        lo_Media.getOnCompletionListener().onCompletion(null);

        // Analytics
        ADMS.OnStartActivity(lo_Activity);
        ADMS lo_ADMS = ADMS.GetInstance();
        // Init must come before the track calls or they record nothing. The calls below give an
        // app-state hit, a link named Shop, and a 20-second touch, which falls in the event36
        // bucket.
        lo_ADMS.Init("examplesuite", "metrics.example.test", "Plug-in Player", true, false);
        lo_ADMS.TrackAppState("napp:pfsnacks:game:season:episode:menu");
        lo_ADMS.TrackEvent(40, "pev1=Shop#prop7=menu#v8=shell#item=bubble");
        lo_ADMS.TrackTimedTouch(20, "prop7=menu", "tap");
        System.out.println("Analytics hits recorded:");
        for (ADMS_Measurement.Hit lo_Hit : ADMS_Measurement.sharedInstance().Hits) {
            System.out.println("  " + lo_Hit);
        }

        System.out.println("Messages the engine received:");
        // The list holds the GameManager message sent earlier as well as the movie callbacks PLAY,
        // DURATION and ENDED.
        for (String[] lo_Message : UnityPlayer.Messages) {
            System.out.println("  " + lo_Message[0] + "." + lo_Message[1] + "(\"" + lo_Message[2] + "\")");
        }
    }
}
