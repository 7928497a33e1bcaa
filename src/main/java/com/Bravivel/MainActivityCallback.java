package com.Bravivel;

import android.content.Intent;

/***********************************************************************************
 * CLASS : MainActivityCallback
 * DESCRIPTION : Base class for objects that want to receive the life-cycle events
 *               of the main activity. The object registers itself to the main
 *               activity on creation.
 ***********************************************************************************/
public class MainActivityCallback {

    /**************************************************************************************************************
     INTERFACE & ENUMERATION
     **************************************************************************************************************/

    /*******************************************************************************************
     * ENUM : Event
     * Value :
     *      - EVENT_RESTART         Restart event
     *      - EVENT_START           Start event
     *      - EVENT_RESUME          Resume event
     *      - EVENT_PAUSE           Pause event
     *      - EVENT_STOP            Stop event
     *      - EVENT_DESTROY         Destroy event
     * NOTES : -
     ******************************************************************************************/
    public enum Event {
        EVENT_RESTART,
        EVENT_START,
        EVENT_RESUME,
        EVENT_PAUSE,
        EVENT_STOP,
        EVENT_DESTROY
    }

    /**************************************************************************************************************
     MEMBERS FUNCTIONS
     **************************************************************************************************************/

    /*******************************************************************************************
     * Function : Constructor
     * Description : Create the object and attach to the instance of the main activity
     * Notes : -
     ******************************************************************************************/
    protected MainActivityCallback() {
        // Registers with whichever activity exists at construction. This happens in the base
        // constructor, before subclass field initialisers run. With no activity yet, the object
        // gets no events unless it is later passed to RegisterCallback.
        if(MainActivity.GetInstance() != null) {
            MainActivity.GetInstance().RegisterCallback(this);
        }
    }

    /*******************************************************************************************
     * Function : Release
     * Description : Detach from the instance of the main activity
     * Notes : Should be called before deleted the object
     ******************************************************************************************/
    public final void Release() {
        // Does nothing when no activity exists. After onDestroy the instance is already null, so
        // the call is a no-op.
        if(MainActivity.GetInstance() != null) {
            MainActivity.GetInstance().UnregisterCallback(this);
        }
    }

    /*******************************************************************************************
     * Function : IsRegsitered
     * Description : Function used to check if the callback is valid.
     * Return : True is the object is register to the Callback, FALSE otherwise
     * Notes : -
     ******************************************************************************************/
    public final boolean IsRegsitered() {
        // False both when the object was never registered and when no activity exists.
        // Registration belongs to one MainActivity instance, so after the activity is recreated
        // this reports false until the object is registered again.
        if(MainActivity.GetInstance() != null) {
            return MainActivity.GetInstance().IsCallbackRegistered(this);
        }
        return false;
    }

    /**************************************************************************************************************
     VIRTUAL FUNCTION
     **************************************************************************************************************/

    /*******************************************************************************************
     * Function : OnRestart
     * Description : Is called like the OnRestart Activity call-back
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnRestart() {
    }

    /*******************************************************************************************
     * Function : OnStart
     * Description : Is called like the OnStart Activity call-back
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnStart() {
    }

    /*******************************************************************************************
     * Function : OnResume
     * Description : Is called like the OnResume Activity call-back
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnResume() {
    }

    /*******************************************************************************************
     * Function : OnPause
     * Description : Is called like the OnPause Activity call-back
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnPause() {
    }

    /*******************************************************************************************
     * Function : OnStop
     * Description : Is called like the OnStop Activity call-back
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnStop() {
    }

    /*******************************************************************************************
     * Function : OnDestroy
     * Description : Is called like the OnDestroy Activity call-back
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnDestroy() {
    }

    /*******************************************************************************************
     * Function : OnActivityResult
     * Description : Is called every time an activity result is return by the application.
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public void OnActivityResult(int ai_RequestID, int ai_ResultID, Intent ao_Data) {
    }

    /*******************************************************************************************
     * Function : OnRequestPermissionsResult
     * Description : Is called when a request to manage the runtime permission returned.
     * Notes : Implement according to there needs!!
     *         Called in the UI thread!
     ******************************************************************************************/
    public boolean OnRequestPermissionsResult(int ai_RequestID, String[] ao_Permissions, int[] ai_Results) {
        // The default false lets dispatch go on to the next callback. Override and return true to
        // claim the request and stop dispatch there.
        return false;
    }
}
