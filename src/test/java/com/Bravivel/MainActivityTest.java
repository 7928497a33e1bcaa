/*
 * Exercises MainActivity under Robolectric, launching it through an ActivityController and driving
 * further lifecycle steps. The tests check the published static instance, the fan-out of
 * lifecycle, result and permission events to MainActivityCallback objects, registration rules,
 * logging, messages to the engine, and application facts. Recorder writes each event it gets into
 * a list and can claim permission results. The tests show that a callback registers itself with
 * the live activity when constructed. Once the activity is destroyed there is no instance, so new
 * callbacks register nowhere.
 */
package com.Bravivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pf.swimmingtonsdream.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can take the same activity through more lifecycle steps after setup has run
     * it to resumed.
     */
    private ActivityController<MainActivity> m_Controller;
    private MainActivity m_Activity;

    // Records the events it gets; claims permission results when asked to
    static class Recorder extends MainActivityCallback {
        /**
         * Events are kept in arrival order, so tests can compare the exact sequence across
         * callbacks.
         */
        final List<String> Events = new ArrayList<String>();
        /**
         * When true, the callback reports the permission result as handled, and the activity stops
         * passing it on.
         */
        boolean ClaimPermissions = false;
        public void OnStart() { Events.add("start"); }
        public void OnRestart() { Events.add("restart"); }
        public void OnResume() { Events.add("resume"); }
        public void OnPause() { Events.add("pause"); }
        public void OnStop() { Events.add("stop"); }
        public void OnDestroy() { Events.add("destroy"); }
        public void OnActivityResult(int ai_Request, int ai_Result, Intent ao_Data) { Events.add("result " + ai_Request); }
        public boolean OnRequestPermissionsResult(int ai_Request, String[] ao_Permissions, int[] ai_Results) {
            Events.add("permissions " + ai_Request);
            return ClaimPermissions;
        }
    }

    @Before
    public void launch() {
        // setup runs create, start and resume, so each test begins with a resumed activity that
        // has already published itself as the instance.
        m_Controller = Robolectric.buildActivity(MainActivity.class).setup();
        m_Activity = m_Controller.get();
    }

    @Test
    public void launchPublishesTheInstance() {
        assertSame(m_Activity, MainActivity.GetInstance());
        // Destroying clears the static instance, so anything reached through GetInstance
        // afterwards sees null.
        m_Controller.pause().stop().destroy();
        assertNull(MainActivity.GetInstance());
    }

    @Test
    public void lifecycleEventsReachEveryCallback() {
        // Both are created after setup and register themselves with the running activity. The
        // expected list shows restart followed by start before resume, and every step reaching
        // both callbacks in the same order.
        Recorder lo_First = new Recorder(), lo_Second = new Recorder();
        m_Controller.pause().stop().restart().resume();
        // Called directly, onActivityResult forwards its request code to every callback, recorded
        // here as result 7.
        m_Activity.onActivityResult(7, 0, null);
        m_Controller.pause().stop().destroy();
        List<String> lo_Expected = Arrays.asList("pause", "stop", "restart", "start", "resume", "result 7",
                "pause", "stop", "destroy");
        assertEquals(lo_Expected, lo_First.Events);
        assertEquals(lo_Expected, lo_Second.Events);
    }

    @Test
    public void permissionResultStopsAtTheFirstClaim() {
        // Registration order sets delivery order. The first callback returns false and passes the
        // result on, the claimer returns true, and the last never sees it.
        Recorder lo_First = new Recorder(), lo_Claimer = new Recorder(), lo_Last = new Recorder();
        lo_Claimer.ClaimPermissions = true;
        m_Activity.onRequestPermissionsResult(3, new String[] { "p" }, new int[] { 0 });
        assertEquals(Arrays.asList("permissions 3"), lo_First.Events);
        assertEquals(Arrays.asList("permissions 3"), lo_Claimer.Events);
        assertTrue(lo_Last.Events.isEmpty());
    }

    @Test
    public void callbacksRegisterOnceAndRelease() {
        Recorder lo_Callback = new Recorder();
        // The constructor already registered the callback, so registering it again returns false
        // as a duplicate.
        assertTrue(lo_Callback.IsRegsitered());
        assertFalse(m_Activity.RegisterCallback(lo_Callback));
        // Release unregisters it, so UnregisterCallback then returns false with nothing to remove,
        // and a manual RegisterCallback succeeds again.
        lo_Callback.Release();
        assertFalse(lo_Callback.IsRegsitered());
        assertFalse(m_Activity.UnregisterCallback(lo_Callback));
        assertTrue(m_Activity.RegisterCallback(lo_Callback));
        assertTrue(m_Activity.IsCallbackRegistered(lo_Callback));
        assertTrue(m_Activity.UnregisterCallback(lo_Callback));

        // With the activity destroyed there is nothing to register with, and a newly built
        // activity does not pick up callbacks created in between.
        m_Controller.pause().stop().destroy();
        Recorder lo_Orphan = new Recorder();
        assertFalse(lo_Orphan.IsRegsitered());
        m_Controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(m_Controller.get().IsCallbackRegistered(lo_Orphan));
    }

    @Test
    public void newIntentReplacesTheIntent() {
        Intent lo_Intent = new Intent("com.Bravivel.NEW");
        // A new intent must replace the activity's intent, so getIntent returns that same object.
        m_Controller.newIntent(lo_Intent);
        assertSame(lo_Intent, m_Activity.getIntent());
    }

    @Test
    public void messagesReachTheEngine() {
        // Messages is a static list that lives across tests, so it is cleared first. Each entry
        // holds object, method and message in that order.
        UnityPlayer.Messages.clear();
        m_Activity.SendUnityMessage("Object", "Method", "hello");
        assertEquals(1, UnityPlayer.Messages.size());
        assertEquals(Arrays.asList("Object", "Method", "hello"), Arrays.asList(UnityPlayer.Messages.get(0)));
    }

    @Test
    public void loggingTagsAndSwitch() {
        ShadowLog.clear();
        // Store gets the MainActivity: prefix while MainActivityX is kept unchanged. Log writes at
        // verbose level, LogWarning at warn and LogError at error.
        m_Activity.Log("Store", "a");
        m_Activity.LogWarning("MainActivityX", "b");
        m_Activity.LogError("Store", "c");
        List<ShadowLog.LogItem> lo_Logs = ShadowLog.getLogs();
        assertEquals(3, lo_Logs.size());
        assertEquals("MainActivity:Store", lo_Logs.get(0).tag);
        assertEquals(Log.VERBOSE, lo_Logs.get(0).type);
        assertEquals("MainActivityX", lo_Logs.get(1).tag);
        assertEquals(Log.WARN, lo_Logs.get(1).type);
        assertEquals(Log.ERROR, lo_Logs.get(2).type);

        ShadowLog.clear();
        // With logging switched off, all three levels, errors included, write nothing.
        m_Activity.EnableLogging(false);
        assertFalse(m_Activity.IsLoggingEnabled());
        m_Activity.Log("Store", "a");
        m_Activity.LogWarning("Store", "b");
        m_Activity.LogError("Store", "c");
        assertTrue(ShadowLog.getLogs().isEmpty());
    }

    @Test
    public void applicationFacts() {
        assertEquals(m_Activity.getString(R.string.app_name), m_Activity.GetApplicationTitle());
        assertEquals("com.pf.swimmingtonsdream", m_Activity.GetApplicationPackageName());
        // The ID is pinned to a fixed generated value, and an unknown name gives 0 instead of
        // throwing.
        assertEquals(0x7f050017, m_Activity.GetResourceID("app_name", "string"));
        assertEquals(0, m_Activity.GetResourceID("no_such_name", "string"));
    }

    @Test
    public void freeMemoryIsClampedAndZeroWithoutActivity() {
        ActivityManager lo_Manager = (ActivityManager) m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo lo_Info = new ActivityManager.MemoryInfo();
        lo_Info.availMem = 123456789L;
        shadowOf(lo_Manager).setMemoryInfo(lo_Info);
        assertEquals(123456789, MainActivity.HWUtils_getFreeMemory(false));
        lo_Info.availMem = 6000000000L;
        shadowOf(lo_Manager).setMemoryInfo(lo_Info);
        assertEquals(Integer.MAX_VALUE, MainActivity.HWUtils_getFreeMemory(false));
        m_Controller.pause().stop().destroy();
        assertEquals(0, MainActivity.HWUtils_getFreeMemory(false));
    }

    @Test
    public void persistentDirectoryHasATrailingSlashAndIsCached() throws Exception {
        // The directory is cached in a static field, so it is cleared first to force a fresh
        // lookup from getExternalFilesDir.
        java.lang.reflect.Field lo_Cache = MainActivity.class.getDeclaredField("mso_PersistenteDirectory");
        lo_Cache.setAccessible(true);
        lo_Cache.set(null, null);
        String lo_Directory = MainActivity.GetApplicationPersistentDirectory();
        assertEquals(m_Activity.getExternalFilesDir(null).getAbsolutePath() + "/", lo_Directory);
        m_Controller.pause().stop().destroy();
        // After destroy the very same cached string is returned, so the value outlives the
        // activity.
        assertSame(lo_Directory, MainActivity.GetApplicationPersistentDirectory());
    }
}
