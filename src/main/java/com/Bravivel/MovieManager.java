/*
 * Shows a movie from a URL as a full-size VideoView overlay on the activity's content view, and
 * reports its progress to a Unity object as SarbaMovieMgr_Callback messages (PLAY,
 * DURATION|seconds, ENDED, ERROR). One instance is shared through GetInstance and also acts as the
 * player's prepared, error and completion listener, so every field below is state shared between
 * the public calls, those listeners and the lifecycle hooks. Init should run first so messages
 * carry the receiver name. Building and removing the overlay is queued to the UI thread, so
 * PlayMovie returns before the view exists, and ClearView's teardown frees the slot for the next
 * movie.
 */
package com.Bravivel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Gets activity lifecycle events through the OnPause, OnResume and OnStop overrides, and receives
 * the MediaPlayer events of the one VideoView it creates.
 */
public class MovieManager extends MainActivityCallback
implements
MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    /**
     * Created on the first GetInstance call; the listeners set in PlayMovie are this same object.
     */
    private static MovieManager ms_Instance = null;
    /**
     * Receiver name for every Unity message; stays empty until Init sets it.
     */
    private String              m_MovieManagerObjectName = "";
    private String              m_MovieURL = "";
    private int                 m_Top = 0,
                                m_Left = 0,
                                m_Bottom = 0,
                                m_Right = 0;
    private float               m_Volume = 1.0f;
    /**
     * Set by OnPause only when it actually paused a running video, then read and reset by
     * OnResume.
     */
    private boolean             m_WasPlayingBeforePause = false;
    private ViewGroup           m_MainViewGroup = null;
    /**
     * Non-null while an overlay exists; PlayMovie refuses to build a second one until ClearView
     * nulls it.
     */
    private VideoView           m_VideoView = null;
    private RelativeLayout      m_VideoLayout = null;
    /**
     * Parent the overlay layout was added to; ClearView uses it both as the "something to remove"
     * marker and to detach the layout.
     */
    private ViewGroup           m_CurrentVideoViewGroup = null;
    
    
    public static MovieManager GetInstance()
    {
        if (ms_Instance == null)
        {
            ms_Instance = new MovieManager();
        }
        
        return ms_Instance;
    }
    
    /**
     * Resets the pause flag and picks a view group from the focused view: the view itself if it is
     * a group, else its parent if that is a group, otherwise it logs an error and leaves the field
     * null.
     */
    public void SarbaMovieMgr_Init(final String ao_MovieMgrObjectName)
    {
        m_MovieManagerObjectName = ao_MovieMgrObjectName;
        m_WasPlayingBeforePause = false;
        
        View    oFocusView = MainActivity.GetInstance().getWindow().getCurrentFocus();
        m_MainViewGroup = null;
        if (oFocusView instanceof ViewGroup)
        {
            m_MainViewGroup = (ViewGroup) oFocusView;
        }
        else if (oFocusView != null && oFocusView.getParent() instanceof ViewGroup)
        {
            m_MainViewGroup = (ViewGroup) oFocusView.getParent();
        }
        else
        {
            MainActivity.GetInstance().LogError("MovieManager", "Could not find the ViewGroup");
        }
    }
    
    /**
     * Depth-first search in child order for the first descendant that is not a ViewGroup. An empty
     * group yields null, so the search moves to the next sibling. For example, content holding an
     * empty FrameLayout and then a LinearLayout with a TextView returns the TextView. A non-group
     * argument is returned as is.
     */
    private View getLeafView(View aoView)
    {
        View oLeafView;
        
        if (aoView instanceof ViewGroup)
        {
            View oChild, oLeaf;
            ViewGroup oVG = (ViewGroup) aoView;
            for (int i = 0; i < oVG.getChildCount(); ++i)
            {
                oChild = oVG.getChildAt(i);
                oLeaf = getLeafView(oChild);
                if (oLeaf != null)
                    return oLeaf;
            }
            oLeafView = null;
        }
        else
            oLeafView = aoView;
        return oLeafView;
    }
    
    /**
     * Returns true as soon as the build is queued, not when playback starts. A failure inside the
     * queued task is only logged and never reaches the caller.
     */
    public boolean SarbaMovieMgr_PlayMovie(
            final String ao_MovieURL,
            int ai_Top, int ai_Left, int ai_Bottom, int ai_Right,
            final float af_Volume)
    {
        boolean bSuccess;
        
        if (m_VideoView == null)
        {
            m_MovieURL = ao_MovieURL;
            
            MainActivity.GetInstance().runOnUiThread(new Runnable()
            {
                public void run() {
// A second call queued before the first built its view adds no second overlay
if (m_VideoView != null)
    return;

// android.R.id.content is the frame holding the activity's own layout.
View oRootView = MainActivity.GetInstance().findViewById( android.R.id.content );
if (oRootView != null)
{
    View  oTopMostView = getLeafView(oRootView);
    if (oTopMostView != null)
    {
        RelativeLayout oRelativeLayout = new RelativeLayout(MainActivity.GetInstance());
        RelativeLayout.LayoutParams oRelParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        
        m_VideoView = new VideoView(MainActivity.GetInstance());
        RelativeLayout.LayoutParams oViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        oViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_VideoView.setLayoutParams(oViewParams);
        oRelativeLayout.addView(m_VideoView);
        // The overlay is added to the leaf's parent after its existing children, so it is drawn
        // above them and fills that parent.
        m_CurrentVideoViewGroup = (ViewGroup) oTopMostView.getParent();
        m_CurrentVideoViewGroup.addView(oRelativeLayout, oRelParams);
        
        m_VideoView.setVideoURI(Uri.parse(m_MovieURL));
        m_VideoView.requestFocus();
        // Puts the VideoView's surface above the window so the video is not hidden behind other
        // views.
        m_VideoView.setZOrderOnTop(true);
        
        MediaController oVidControl = 
            new MediaController(MainActivity.GetInstance())
            {
                @Override
                public boolean dispatchKeyEvent(KeyEvent aoEvent)
                {
                    // Back released while the controller has focus finishes the hosting activity.
                    // The event is still passed to the base controller.
                    if (aoEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    {
                        if (aoEvent.getAction() == KeyEvent.ACTION_UP)
                        {
                            ((Activity) getContext()).finish();
                        }
                    }
                    
                    return super.dispatchKeyEvent(aoEvent);
                }
                
            };
        oVidControl.setAnchorView(m_VideoView);
        m_VideoView.setMediaController(oVidControl);
        
        m_VideoView.setOnPreparedListener(MovieManager.GetInstance());
        m_VideoView.setOnErrorListener(MovieManager.GetInstance());
        m_VideoView.setOnCompletionListener(MovieManager.GetInstance());
        // Set last, once the layout is fully built; ClearView and onPrepared use it.
        m_VideoLayout = oRelativeLayout;
    }
    else
    {
        MainActivity.GetInstance().LogError("MovieManager", "There is no top most view...");
    }
}
else
{
    MainActivity.GetInstance().LogError("MovieManager", "Could not find the main view instance");
}
                }
            });
            
            bSuccess = true;
        }
        else
        {
            MainActivity.GetInstance().LogError("MovieManager", "VideoView already existing");
            bSuccess = false;
        }
        return bSuccess;
    }
    
    /**
     * Uses the display size as inclusive edges. On a 1920x1080 display this gives top 0, left 0,
     * bottom 1079, right 1919.
     */
    public boolean SarbaMovieMgr_PlayFullscreen(
            String ao_MovieURL,
            float af_Volume)
    {
        WindowManager   oWindowMgr = (WindowManager)MainActivity.GetInstance().getSystemService(Context.WINDOW_SERVICE);
        Display         oDisplay = oWindowMgr.getDefaultDisplay();
        Point           oSize = new Point();
        int             iWidth, iHeight;
        
        oDisplay.getSize(oSize);
        iWidth = oSize.x;
        iHeight = oSize.y;
        return SarbaMovieMgr_PlayMovie(ao_MovieURL, 0, 0, iHeight-1, iWidth-1, af_Volume);
    }
    
    /**
     * Runs on the UI thread. The null check inside repeats because an earlier queued clear, such
     * as Stop followed by onCompletion, may already have removed everything. Playback is stopped
     * before the views are detached, and the fields are nulled last so PlayMovie accepts a new
     * movie.
     */
    private void ClearView()
    {
        if (m_CurrentVideoViewGroup != null)
        {
            MainActivity.GetInstance().runOnUiThread(new Runnable()
            {
                public void run() {
if (m_CurrentVideoViewGroup == null)
    return;
m_VideoView.stopPlayback();
m_VideoLayout.removeView(m_VideoView);
m_CurrentVideoViewGroup.removeView(m_VideoLayout);
m_VideoView = null;
m_VideoLayout = null;
m_CurrentVideoViewGroup = null;
                }
            });
        }
    }
    
    /**
     * Sends the codes as text, so what 1 and extra -1004 become "ERROR: Code #1 Extra: -1004".
     * Returning true marks the error handled, so the platform neither shows its own error dialog
     * nor calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer ao_Mediaplayer, int ai_What, int ai_Extra)
    {
        MainActivity.GetInstance().SendUnityMessage(m_MovieManagerObjectName, "SarbaMovieMgr_Callback", "ERROR: Code #" + ai_What +
                " Extra: " + ai_Extra);
        ClearView();
        
        return true;
    }
    
    /**
     * The null check skips a player that finished preparing after the overlay was cleared. Sends
     * PLAY, then the duration in seconds, so 93500 ms becomes "DURATION|93.5", and only then
     * starts playback.
     */
    @Override
    public void onPrepared(MediaPlayer ao_Mediaplayer)
    {
        if (m_VideoView != null)
        {
            m_VideoLayout.setBackgroundColor(Color.BLACK);
            MainActivity.GetInstance().SendUnityMessage(m_MovieManagerObjectName, "SarbaMovieMgr_Callback", "PLAY");
            double dDuration = m_VideoView.getDuration() / 1000.0;
            MainActivity.GetInstance().SendUnityMessage(m_MovieManagerObjectName, "SarbaMovieMgr_Callback",
                    "DURATION|" + Double.toString(dDuration));
            m_VideoView.start();
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer ao_Mediaplayer)
    {
        MainActivity.GetInstance().SendUnityMessage(m_MovieManagerObjectName, "SarbaMovieMgr_Callback", "ENDED");
        ClearView();
    }
    
    public boolean SarbaMovieMgr_SetOffsets(int ai_Top, int ai_Left, int ai_Bottom, int ai_Right)
    {
        return false;
    }

    public void SarbaMovieMgr_Pause()
    {
        if (m_VideoView != null)
        {
            m_VideoView.pause();
        }
    }

    public void SarbaMovieMgr_Resume()
    {
        if (m_VideoView != null)
        {
            m_VideoView.start();
        }
    }

    /**
     * Converts milliseconds to seconds, so 93500 becomes 93.5. An unknown duration (-1) or no
     * overlay gives 0.
     */
    public float SarbaMovieMgr_GetLength()
    {
        float   fLength;
        
        if (m_VideoView != null)
        {
            int iDuration = m_VideoView.getDuration();
            if (iDuration != -1)
                fLength = iDuration / 1000.0f;
            else
                fLength = 0.0f;
        }
        else
            fLength = 0.0f;
        return fLength;
    }
    
    /**
     * Sends ENDED itself, because stopping does not trigger onCompletion, then removes the
     * overlay.
     */
    public void SarbaMovieMgr_Stop() {
        if (m_VideoView != null) {
            m_VideoView.stopPlayback();
            MainActivity.GetInstance().SendUnityMessage(m_MovieManagerObjectName, "SarbaMovieMgr_Callback", "ENDED");
            ClearView();
        }
    }

    public void SarbaMovieMgr_Rewind()
    {
        if (m_VideoView != null)
        {
            m_VideoView.seekTo(0);
        }
    }
    
    public void SarbaMovieMgr_SetVolume(float af_Volume)
    {
        // Not supported at the moment
    }

    /**
     * Restarts only a video that OnPause paused. The flag is cleared either way, so a later resume
     * does not restart a video the user paused.
     */
    @Override
    public void OnResume()
    {
        if ((m_VideoView != null) && (m_WasPlayingBeforePause))
        {
            m_VideoView.start();
        }
        m_WasPlayingBeforePause = false;
    }
    
    @Override
    public void OnPause()
    {
        m_WasPlayingBeforePause = false;
        if ((m_VideoView != null) && (m_VideoView.isPlaying()))
        {
            m_VideoView.pause();
            m_WasPlayingBeforePause = true;
        }
    }
    
    /**
     * Removes the overlay without sending ENDED, unlike SarbaMovieMgr_Stop.
     */
    @Override
    public void OnStop()
    {
        if (m_VideoView != null)
        {
            m_VideoView.stopPlayback();
            ClearView();
        }
    }
}
