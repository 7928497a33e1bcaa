/*
 * Tests MovieManager, which plays a video in a VideoView inside a RelativeLayout added to the
 * engine's focused view. It reports playback through UnitySendMessage to the object named at init,
 * calling its SarbaMovieMgr_Callback method. Setup resets the singleton, launches MainActivity and
 * calls SarbaMovieMgr_Init, which finds the ViewGroup to overlay and so must come before any play.
 * The tests fire the VideoView's prepared, completion and error listeners by hand, then check
 * messages, overlay and play state. Only one video is shown at a time, and ending, error or Stop
 * removes it.
 */
package com.Bravivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieManagerTest {

    private ActivityController<MainActivity> m_Controller;
    private MovieManager m_Movies;
    private ViewGroup m_EngineView;

    @Before
    public void launch() throws Exception {
        // A fresh process: no movie manager yet, then the activity and the engine's Init call
        Field lo_Instance = MovieManager.class.getDeclaredField("ms_Instance");
        lo_Instance.setAccessible(true);
        // Nulling the private singleton gives each test a new MovieManager with no video left
        // over. Messages is static and is cleared for the same reason.
        lo_Instance.set(null, null);
        UnityPlayer.Messages.clear();
        m_Controller = Robolectric.buildActivity(MainActivity.class).setup();
        m_Movies = MovieManager.GetInstance();
        m_Movies.SarbaMovieMgr_Init("Movies");
        // The engine's view is the focused one in the window, and Overlay searches its children.
        m_EngineView = (ViewGroup) m_Controller.get().getWindow().getCurrentFocus();
    }

    // The VideoView laid over the engine's view, or null
    private VideoView Overlay() {
        // The first RelativeLayout child is taken as the overlay and its first child is cast to
        // VideoView. The cast fails if that layout holds anything else first.
        for (int i = 0; i < m_EngineView.getChildCount(); i++) {
            if (m_EngineView.getChildAt(i) instanceof RelativeLayout) {
                return (VideoView) ((RelativeLayout) m_EngineView.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    private List<String> Messages() {
        List<String> lo_Result = new ArrayList<String>();
        for (String[] lo_Message : UnityPlayer.Messages) {
            // Every message must go to the Movies object's callback method, so only the payload,
            // the third part, is returned.
            assertEquals("Movies", lo_Message[0]);
            assertEquals("SarbaMovieMgr_Callback", lo_Message[1]);
            lo_Result.add(lo_Message[2]);
        }
        return lo_Result;
    }

    /**
     * The position values and last argument are not checked here. The duration is set on the
     * shadow before onPrepared fires, because the prepared handler reports it.
     */
    private VideoView PlayPrepared(int ai_DurationMs) {
        m_Movies.SarbaMovieMgr_PlayMovie("file:///movie.mp4", 0, 0, 100, 100, 1.0f);
        VideoView lo_View = Overlay();
        shadowOf(lo_View).setDuration(ai_DurationMs);
        shadowOf(lo_View).getOnPreparedListener().onPrepared(null);
        return lo_View;
    }

    @Test
    public void initFindsTheViewGroupOfTheFocusedView() {
        ShadowLog.clear();
        m_Movies.SarbaMovieMgr_Init("Movies");
        assertTrue(ShadowLog.getLogsForTag("MainActivity:MovieManager").isEmpty());
        // Once the engine view is no longer focusable it loses focus, so Init finds no focused
        // ViewGroup and logs the error under the prefixed tag.
        m_EngineView.setFocusable(false);
        m_Movies.SarbaMovieMgr_Init("Movies");
        assertEquals("Could not find the ViewGroup", ShadowLog.getLogsForTag("MainActivity:MovieManager").get(0).msg);
    }

    @Test
    public void playLaysOneVideoOverTheEngineView() {
        assertTrue(m_Movies.SarbaMovieMgr_PlayMovie("file:///movie.mp4", 0, 0, 100, 100, 1.0f));
        VideoView lo_View = Overlay();
        assertEquals("file:///movie.mp4", shadowOf(lo_View).getVideoURIString());
        // While a video is shown, a second play returns false and the same overlay stays.
        assertFalse(m_Movies.SarbaMovieMgr_PlayMovie("file:///other.mp4", 0, 0, 100, 100, 1.0f));
        assertSame(lo_View, Overlay());

        m_Movies.SarbaMovieMgr_Stop();
        // After Stop has removed the first video, a fullscreen play is accepted.
        assertTrue(m_Movies.SarbaMovieMgr_PlayFullscreen("file:///full.mp4", 1.0f));
        assertEquals("file:///full.mp4", shadowOf(Overlay()).getVideoURIString());
    }

    @Test
    public void preparedReportsAndPlays() {
        VideoView lo_View = PlayPrepared(90500);
        // Prepared sends PLAY, then DURATION in seconds: 90500 ms gives 90.5.
        assertEquals(List.of("PLAY", "DURATION|90.5"), Messages());
        assertTrue(lo_View.isPlaying());
    }

    @Test
    public void completionReportsEndedAndRemovesTheVideo() {
        VideoView lo_View = PlayPrepared(1000);
        shadowOf(lo_View).getOnCompletionListener().onCompletion(null);
        // PLAY and DURATION come first, so ENDED is the third message.
        assertEquals("ENDED", Messages().get(2));
        assertNull(Overlay());
        assertTrue(m_Movies.SarbaMovieMgr_PlayMovie("file:///next.mp4", 0, 0, 100, 100, 1.0f));
        assertEquals("file:///next.mp4", shadowOf(Overlay()).getVideoURIString());
    }

    @Test
    public void errorReportsAndRemovesTheVideo() {
        m_Movies.SarbaMovieMgr_PlayMovie("file:///broken.mp4", 0, 0, 100, 100, 1.0f);
        // The what and extra codes appear in the error text as given. No PLAY is sent because the
        // video never got prepared.
        shadowOf(Overlay()).getOnErrorListener().onError(null, 1, -1004);
        assertEquals(List.of("ERROR: Code #1 Extra: -1004"), Messages());
        assertNull(Overlay());
        assertTrue(m_Movies.SarbaMovieMgr_PlayMovie("file:///next.mp4", 0, 0, 100, 100, 1.0f));
    }

    @Test
    public void controls() {
        // With no video the length is 0. After prepare, 2500 ms reads as 2.5 seconds.
        assertEquals(0.0f, m_Movies.SarbaMovieMgr_GetLength(), 0.0f);
        VideoView lo_View = PlayPrepared(2500);
        assertEquals(2.5f, m_Movies.SarbaMovieMgr_GetLength(), 0.0f);
        m_Movies.SarbaMovieMgr_Pause();
        assertFalse(lo_View.isPlaying());
        m_Movies.SarbaMovieMgr_Resume();
        assertTrue(lo_View.isPlaying());
        lo_View.seekTo(1200);
        // Rewind seeks back to 0 from the 1200 ms position.
        m_Movies.SarbaMovieMgr_Rewind();
        assertEquals(0, lo_View.getCurrentPosition());
        // Stop sends ENDED just as completion does and removes the overlay, after which the length
        // is 0 again.
        m_Movies.SarbaMovieMgr_Stop();
        assertFalse(lo_View.isPlaying());
        assertEquals("ENDED", Messages().get(2));
        assertNull(Overlay());
        assertEquals(0.0f, m_Movies.SarbaMovieMgr_GetLength(), 0.0f);
    }

    @Test
    public void stopTwiceFromTheEngineThreadRemovesTheVideoOnce() throws Exception {
        PlayPrepared(1000);
        // Both stops come from a thread other than the main one. Idling the main looper runs
        // whatever they posted, and the test passes only if the overlay ends up removed without an
        // exception.
        Thread lo_Engine = new Thread(() -> { m_Movies.SarbaMovieMgr_Stop(); m_Movies.SarbaMovieMgr_Stop(); });
        lo_Engine.start();
        lo_Engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Overlay());
    }

    @Test
    public void activityPauseResumeAndStop() {
        VideoView lo_View = PlayPrepared(1000);
        // Pausing the activity pauses the video and resuming restarts it. A video paused by the
        // engine stays paused across an activity pause and resume.
        m_Controller.pause();
        assertFalse(lo_View.isPlaying());
        m_Controller.resume();
        assertTrue(lo_View.isPlaying());

        m_Movies.SarbaMovieMgr_Pause();
        m_Controller.pause().resume();
        assertFalse(lo_View.isPlaying());

        // Stopping the activity removes the overlay without sending ENDED: only PLAY and DURATION
        // were ever sent.
        m_Controller.pause().stop();
        assertNull(Overlay());
        assertEquals(List.of("PLAY", "DURATION|1.0"), Messages());
    }
}
