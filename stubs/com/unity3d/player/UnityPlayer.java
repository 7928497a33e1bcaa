/*
 * STAND-IN for the Unity engine's player (the engine is a host program and is not part of this
 * project). It is only what the plug-in needs: the engine's view, a focusable FrameLayout with
 * one leaf child as the engine's own view has, and the static UnitySendMessage through which
 * the engine's scripts get messages. Each message is kept in Messages and logged.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    // Every message received, as { object, method, message }
    public static final List<String[]> Messages = new ArrayList<String[]>();

    public UnityPlayer(Context ao_Context) {
        super(ao_Context);
        addView(new SurfaceView(ao_Context));
        setFocusable(true);
    }

    public static void UnitySendMessage(String ao_GameObject, String ao_Method, String ao_Message) {
        Messages.add(new String[] { ao_GameObject, ao_Method, ao_Message });
        Log.i("Unity", ao_GameObject + "." + ao_Method + "(" + ao_Message + ")");
    }
}
