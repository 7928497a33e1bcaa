package com.Bravivel;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/*************************************************************************************************
 *
 * class Main: Extension of the Unity Activity class, used by unity to draw the views and
 *             containing all the stuffs that should be run on the UI thread
*************************************************************************************************/
public class MainActivity extends UnityPlayerActivity {

   /**************************************************************************************************************
     PRIVATE STATIC ATTRIBUTES
   **************************************************************************************************************/
    private static MainActivity mso_Instance = null;

   /**************************************************************************************************************
     PRIVATE ATTRIBUTES
   **************************************************************************************************************/
    // Logging states
    private boolean m_EnableLog = true;

    // Method used to send message to unity
    private Method  m_UnitySendMessage;

    // Hold the list of callbacks for unity events like OnStart, OnStop etc..
    private ArrayList<MainActivityCallback> m_CallbackList = new ArrayList<MainActivityCallback>();

    // Persistence directory for app data
    private static String mso_PersistenteDirectory = null;

    /**************************************************************************************************************
     STATIC FUNCTION
     **************************************************************************************************************/
    public static MainActivity GetInstance() {
        // Set in onCreate and cleared in onDestroy, so this is null before the first onCreate and
        // after destruction. HWUtils_getFreeMemory checks for null.
        // GetApplicationPersistentDirectory uses it unchecked until a call finds the directory.
        return mso_Instance;
    }

    /**************************************************************************************************************
     CALL-BACKS
    **************************************************************************************************************/

    /** Constant specifying the log name **/
    static final String LOGNAME ="MainActivity"; //$NON-NLS-1$

    @Override
    protected void onNewIntent(Intent ao_Intent) {
        // Without setIntent, getIntent() keeps returning the intent that first launched the
        // activity rather than this newer one.
        super.onNewIntent(ao_Intent);
        setIntent(ao_Intent);
    }

    /*******************************************************************************************
     * Function : EnableLogging
     * Description : Must be called to enable the logging state
     * * //! @param \b boolean ab_Flag TRUE to enable the debug logging, FALSE otherwise
     * Return : void
     * Notes : -
     ******************************************************************************************/
    public void EnableLogging(boolean ab_Flag) { this.m_EnableLog = ab_Flag; }

    /*******************************************************************************************
     * Function : IsLoggingEnabled
     * Description : Return the log enablement state
     * //! @return \b  -
     * Return : boolean TRUE if logging enabled, FALSE otherwise
     * Notes : -
     ******************************************************************************************/
    public boolean IsLoggingEnabled() { return this.m_EnableLog; }

    /*******************************************************************************************
     * Function : onCreate
     * Description : Called when the activity is starting
     * //! @param \b Bundle savedInstanceState Stores the current state of the activity
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The instance is published only after super.onCreate returns. A MainActivityCallback
        // built during that call finds no current instance and is not registered.
        super.onCreate(savedInstanceState);

        // Save the current instance to be accessible through all modules
        mso_Instance = this;

        // Find the "UnitySendMessage" method of the unity player
        try {
            // Looked up by reflection. If the lookup fails, m_UnitySendMessage stays null and
            // SendUnityMessage does nothing.
            Class<?> lo_UnityClass = Class.forName("com.unity3d.player.UnityPlayer");
            m_UnitySendMessage = lo_UnityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        }
        catch (ClassNotFoundException lo_Ex) {
            LogError("MainActivity", "Could not find the unity player class");
        }
        catch(Exception lo_Ex) {
            LogError("MainActivity", "Unknown exception: " + lo_Ex.getMessage());
        }
    }

    /*******************************************************************************************
     * Function : onStart
     * Description : Called just before the activity becomes visible to the user
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onStart() {
        // Callbacks run after super on start, restart and resume, but before super on pause, stop
        // and destroy, so they always see the activity in its active state.
        super.onStart();
        // The size is read on every pass. A callback registered during the loop is called in the
        // same pass. Unregistering one during the loop shifts the list, so the following callback
        // is skipped.
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnStart();
        }
    }

    /*******************************************************************************************
     * Function : onRestart
     * Description : Called after the activity has been stopped
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onRestart() {
        super.onRestart();
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnRestart();
        }
    }

    /*******************************************************************************************
     * Function : onResume
     * Description : Called just before the activity starts interacting with the user
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onResume() {   
        super.onResume();
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnResume();
        }
    }

    /*******************************************************************************************
     * Function : onPause
     * Description : Called when the system is about to resume an other activity
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onPause() {
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnPause();
        }
        super.onPause();
    }

    /*******************************************************************************************
     * Function : onStop
     * Description : Called just before the activity is stoped
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onStop() {
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnStop();
        }
        super.onStop();
    }

    /*******************************************************************************************
     * Function : onDestroy
     * Description : Called before the activity is destroyed
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    protected void onDestroy() {
        // Every callback gets OnDestroy before the list is emptied. The list is then set to null,
        // so this instance takes no further registrations. Clearing the static instance, unless a
        // newer activity already holds it, makes new MainActivityCallback objects skip registration
        // until the next onCreate.
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnDestroy();
        }
        this.m_CallbackList.clear();
        this.m_CallbackList = null;
        if (mso_Instance == this) {
            mso_Instance = null;
        }
        super.onDestroy();
    }

    /*******************************************************************************************
     * Function : onActivityResult
     * Description : Called when an activity returned a result
     * * //! @param \b int  ai_RequestID    The request identifier
     * * //! @param \b int  ai_ResultID     The result identifier
     * * //! @param \b Intent ao_Data        The returned data
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    public void onActivityResult(int ai_RequestID, int ai_ResultID, Intent ao_Data) {
        // Callbacks see the result before the Unity activity handles it.
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            this.m_CallbackList.get(li_Ite).OnActivityResult(ai_RequestID, ai_ResultID, ao_Data);
        }
        super.onActivityResult(ai_RequestID, ai_ResultID, ao_Data);
    }

    /*******************************************************************************************
     * Function : onRequestPermissionsResult
     * Description : Called when a request for permission returned
     * * //! @param \b int           ai_RequestID    The request identifier
     * * //! @param \b String[]      ao_Permissions  The permissions accepted by the user
     * * //! @param \b int[]         ai_Results      The results of the permission manager
     * Return : void
     * Notes : -
     ******************************************************************************************/
    @Override
    public void onRequestPermissionsResult(int ai_RequestID, String ao_Permissions[], int[] ai_Results) {

        // Stop at the first callback that handled the result
        for(int li_Ite = 0; li_Ite < this.m_CallbackList.size(); li_Ite++ ) {
            // A callback returns true to claim the request, and later callbacks don't see it.
            // super is called either way.
            if(m_CallbackList.get(li_Ite).OnRequestPermissionsResult(ai_RequestID, ao_Permissions, ai_Results))
                break;
        }
        super.onRequestPermissionsResult(ai_RequestID, ao_Permissions, ai_Results);
    }

    /**************************************************************************************************************
     MEMBERS FUNCTIONS
    **************************************************************************************************************/

    /*******************************************************************************************
     * Function : SendUnityMessage
     * Description : Allow to send a message to unity in a safe way using the UnitySendMessage
     *               function defined in the Unity internal jar.
     * * //! @param \b String     ao_GameObject          Name of the gameobject to call back
     * * //! @param \b String     ao_Callback            Name of the function to callback
     * * //! @param \b String     ao_Message             Poapulated message
     * Return : -
     * Notes : -
     ******************************************************************************************/
    public void SendUnityMessage(String ao_GameObject, String ao_Callback, String ao_Message) {

    // Only if the unity method was found
        if(m_UnitySendMessage != null) {

            // Invoked as a static method, hence the null receiver. An exception thrown inside
            // Unity arrives as InvocationTargetException and is only logged. Nothing reaches the
            // caller.
            try {
                // Invoke the method
                m_UnitySendMessage.invoke(null, ao_GameObject, ao_Callback, ao_Message);
            }
            catch (IllegalArgumentException lo_Ex) {
                this.LogError("MainActivity", "UnitySendMessage: IllegalArgumentException: " + lo_Ex.getMessage());
            } catch (IllegalAccessException lo_Ex) {
                this.LogError("MainActivity", "UnitySendMessage: IllegalAccessException: " + lo_Ex.getMessage());
            } catch (InvocationTargetException lo_Ex) {
                this.LogError("MainActivity", "UnitySendMessage: InvocationTargetException: " + lo_Ex.getMessage());
            }
        }
    }

    /*******************************************************************************************
     * Function : Log
     * Description : function wrapper to log debug messages to the unity logger.
     *               This function will only print if logging is enabled
     * * //! @param \b String     ao_LoggerName             Name of the logger
     * * //! @param \b String     ao_Message                Text to print
     * Return : -
     * Notes : -
     ******************************************************************************************/
    public void Log(String ao_LoggerName, String ao_Message) {
        // Nothing is logged while logging is off. Names already starting with "MainActivity" are
        // used as the tag unchanged, and others get a prefix, so "Store" becomes
        // "MainActivity:Store".
        if(m_EnableLog) {
            if(ao_LoggerName.startsWith("MainActivity")) {
                android.util.Log.v(ao_LoggerName, ao_Message);
            }
            else {
                android.util.Log.v("MainActivity:" + ao_LoggerName, ao_Message);
            }
        }
    }

    /*******************************************************************************************
     * Function : LogWarning
     * Description : function wrapper to log warning messages to the unity logger.
     *               This function will only print if logging is enabled
     * * //! @param \b String     ao_LoggerName             Name of the logger
     * * //! @param \b String     ao_Message                Text to print
     * Return : -
     * Notes : -
     ******************************************************************************************/
    public void LogWarning(String ao_LoggerName, String ao_Message) {
        // Same tag rule as Log, at warning level.
        if(m_EnableLog) {
            if(ao_LoggerName.startsWith("MainActivity")) {
                android.util.Log.w(ao_LoggerName, ao_Message);
            }
            else
            {
                android.util.Log.w("MainActivity:" + ao_LoggerName, ao_Message);
            }
        }
    }

        /*******************************************************************************************
         * Function : LogError
         * Description : function wrapper to log error messages to the unity logger.
         *               This function will only print if logging is enabled
         * * //! @param \b String     ao_LoggerName         Name of the logger
         * * //! @param \b String     ao_Message            Text to print
         * Return : -
         * Notes : -
         ******************************************************************************************/
    public void LogError(String ao_LoggerName, String ao_Message) {
        // Errors are dropped too while logging is off, so failures in onCreate and
        // SendUnityMessage leave no trace.
        if(m_EnableLog) {
            if(ao_LoggerName.startsWith("MainActivity")) {
                android.util.Log.e(ao_LoggerName, ao_Message);
            }
            else
            {
                android.util.Log.e("MainActivity:" + ao_LoggerName, ao_Message);
            }
        }
    }

    /*******************************************************************************************
     * Function : RegisterCallback
     * Description : Allow to register a class as a callback. It will receive functions calls
     *          that correspond to the unity events
     * * //! @param \b MainActivityCallback ao_Callback   The callback to register
     * Return : boolean TRUE on success
     * Notes : -
     ******************************************************************************************/
    public boolean RegisterCallback(MainActivityCallback ao_Callback) {
        // A callback equal to one already in the list is refused with false, so each callback gets
        // each event once.
        boolean lb_Res = false;

        // The callback is already register
        if(m_CallbackList.contains(ao_Callback)) {
            lb_Res = false;
        }
        // Register it
        else {
            lb_Res = true;
            this.m_CallbackList.add(ao_Callback);
        }
        return lb_Res;
    }

    /*******************************************************************************************
     * Function : UnregisterCallback
     * Description : Unregister a class that was registered as callback
     * * //! @param \b MainActivityCallback ao_Callback   The callback to unregister
     * Return : boolean true on success
     * Notes : -
     ******************************************************************************************/
    public boolean UnregisterCallback(MainActivityCallback ao_Callback) {
        // Returns false when the callback is not registered. Duplicates are never added, so a
        // single remove detaches it fully.
        boolean lb_Res = false;

        // The callback is not register
        if(!m_CallbackList.contains(ao_Callback)) {
            lb_Res = false;
        }
        // UnRegister it
        else {
            lb_Res = true;
            this.m_CallbackList.remove(ao_Callback);
        }
        return lb_Res;
    }

    /*******************************************************************************************
     * Function : IsCallbackRegistered
     * Description : Check if a callback is registered
     * * //! @param \b MainActivityCallback ao_Callback   The callback to test
     * Return : boolean true is callback already registered
     * Notes : -
     ******************************************************************************************/
    public boolean IsCallbackRegistered(MainActivityCallback ao_Callback) { return this.m_CallbackList.contains(ao_Callback); }

    /*******************************************************************************************
     * Function : GetApplicationTitle
     * Description : Return the title of the application
     * Return : String The app title
     * Notes : -
     ******************************************************************************************/
    public String GetApplicationTitle() {
        // labelRes is 0 when the manifest label is a literal string rather than a resource, and
        // getString then throws Resources.NotFoundException.
        return getString(getApplicationInfo().labelRes);
    }

    /*******************************************************************************************
     * Function : GetApplicationPackageName
     * Description : Return the package name of the application
     * Return : String The app package name
     * Notes : -
     ******************************************************************************************/
    public String GetApplicationPackageName() {
        return this.getPackageName();
    }

    /*******************************************************************************************
     * Function : GetResourceID
     * Description : Return the resource ID of a named entity
     * * //! @param \b String ao_Name The resource name [key]
     * * //! @param \b String ao_Type [layout, string, id, ...]
     * Return : int The resource identifier, 0 if not found
     * Notes : -
     ******************************************************************************************/
    public int GetResourceID(String ao_Name, String ao_Type) {
        // getIdentifier returns 0 when no resource matches, and 0 is never a valid resource ID.
        return getResources().getIdentifier(ao_Name, ao_Type, getPackageName());
    }

    /*******************************************************************************************
     * Function : HWUtils_getFreeMemory
     * Description : Return the amount of available memory on the device
     * * //! @param \b Bool ab_Log Unused
     * Return : Int The available memory in bytes
     * Notes : -
     ******************************************************************************************/
    public static int HWUtils_getFreeMemory(boolean ab_Log) {
        // Stays 0 when no activity exists. ab_Log is never read.
        int li_Free = 0;

        if (mso_Instance != null) {
            ActivityManager.MemoryInfo  lo_MemInfo = new ActivityManager.MemoryInfo();
            ActivityManager             lo_ActMgr  = (ActivityManager)mso_Instance.getSystemService(ACTIVITY_SERVICE);
            lo_ActMgr.getMemoryInfo(lo_MemInfo);
            // Clamp to the int range so large amounts don't wrap around
            li_Free = (int)Math.min(lo_MemInfo.availMem, Integer.MAX_VALUE);
        }

        // With 6,000,000,000 bytes free, the result is 2,147,483,647, the int maximum.
        return li_Free;
    }

    /*******************************************************************************************
     * Function : GetApplicationPersistentDirectory
     * Description : Return the base directory to store application specific files.
     * Return : String : The full path without filename.
     * Notes : Create the directory on the first call that finds it.
     ******************************************************************************************/
    public static String GetApplicationPersistentDirectory() {
        // Create the directory only until a call finds it
        if(mso_PersistenteDirectory == null) {
            // An activity is needed until a call finds the directory. Later calls return the cached
            // value without reading mso_Instance.
            File lo_Directory = mso_Instance.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage isn't available. The empty
            // string is then returned uncached, and the next call tries again.
            if(lo_Directory != null) {
                mso_PersistenteDirectory = lo_Directory.getAbsolutePath();
                // The trailing slash lets callers append a file name directly, so ".../files"
                // becomes ".../files/".
                if(!mso_PersistenteDirectory.endsWith("/")) {
                    mso_PersistenteDirectory += "/";
                }
            }
            else {
                return "";
            }
        }
        // The cache is static, so it outlives activity recreation.
        return mso_PersistenteDirectory;
    }

}
