/*
 * Wraps the Adobe ADMS_Measurement shared tracker in a lazily created singleton so game code can
 * report screens, timed touches and events. Init must succeed once before TrackAppState,
 * TrackEvent or TrackTimedTouch do anything; until then each returns false. Each tracking call
 * sets props and eVars on the shared measurement object, sends one hit, then calls clearVars so
 * values don't carry into the next hit. TrackTimedTouch maps a duration to an event ID and passes
 * it to TrackEvent, which parses a '#'-separated option string. The static activity hooks keep the
 * stored activity and the tracker's reporting in step with the activity lifecycle.
 */
package com.Bravivel;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ADMS {

    // Singleton
    private static ADMS ms_Instance;

    //
    // Member attributes
    //
    private static Activity ms_ParentActivity = null;
    /**
     * Gates every tracking method; set only by the first Init call and never reset.
     */
    private        boolean  mb_Initiated      = false;
    /**
     * Empty until the first TrackAppState; TrackEvent sends it as pageName on event 40 link hits.
     */
    private        String   m_CurrentPageName = "";

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ADMS GetInstance() {
        if(ms_Instance == null) {
            ms_Instance = new ADMS();
        }
        return ms_Instance;
    }

    /**
     * Fills the fixed base props and eVars on the shared tracker, but only after Init, since the
     * tracker is configured there.
     */
    void ADMS_SetBaseVariables(String ao_Screen)
    {
        if(mb_Initiated) {
            ADMS_Measurement lo_Measurement = ADMS_Measurement.sharedInstance(ms_ParentActivity);
            lo_Measurement.setEvar(1, "D=c1");
            lo_Measurement.setEvar(2, "D=c2");
            lo_Measurement.setEvar(3, "D=c3");
            lo_Measurement.setEvar(4, "D=c4");
            lo_Measurement.setEvar(5, "D=c5");
            lo_Measurement.setEvar(16, "D=c16");

            lo_Measurement.setProp(1, "napp:pfsnacks");
            lo_Measurement.setProp(2, "napp:pfsnacks:goldfishfun");
            lo_Measurement.setProp(3, "napp");
            lo_Measurement.setProp(4, "napp:pfsnacks:goldfishfun:season7");
            lo_Measurement.setProp(5, "napp:pfsnacks:goldfishfun:season7:gilbertsdream");
            lo_Measurement.setProp(16, "nonuser");

            // A screen name with at least six colon-separated parts, such as "a:b:c:d:e:f", puts
            // its sixth part "f" into prop 6; fewer parts leave prop 6 and eVar 6 unset.
            if (ao_Screen.length() > 0) {
                String[] lo_Values = ao_Screen.split(":");
                if (lo_Values.length >= 6) {
                    lo_Measurement.setEvar(6, "D=c6");
                    lo_Measurement.setProp(6, lo_Values[5]);
                }
            }
        }
    }

    //
    // Initialize Adobe ADMS tracker
    //
    boolean Init(String ao_ReportSuiteID, String ao_TrackingServer, String ao_AppName, boolean ab_SSL, boolean ab_Debug) {
        boolean lb_Success = false;

        // Only the first call configures the tracker and returns true; later calls return false
        // and change nothing.
        if (!mb_Initiated)
        {
            lb_Success = true;

            // Get the current UI activity
            ms_ParentActivity = MainActivity.GetInstance();

            // Configure Adobe ADMS
            ADMS_Measurement lo_Measurement = ADMS_Measurement.sharedInstance(ms_ParentActivity);
            lo_Measurement.configureMeasurement(ao_ReportSuiteID, ao_TrackingServer);
            lo_Measurement.setSSL(ab_SSL);
            lo_Measurement.setDebugLogging(ab_Debug);

            // Track the launch
            lo_Measurement.startActivity(ms_ParentActivity);
            // Hits are sent immediately, and with offline tracking off they aren't queued while
            // the device is offline.
            lo_Measurement.setOnline();
            lo_Measurement.setOfflineTrackingEnabled(false);

            // Only init once
            mb_Initiated = true;
        }

        return lb_Success;
    }

    //
    // Adobe ADMS Tracking states
    //
    boolean TrackAppState(String ao_ViewName) {
        boolean lb_Success = false;

        if (mb_Initiated) {
            lb_Success = true;

            // Create ADMS context data
            Hashtable<String, Object> lo_ContextData = new Hashtable<String, Object>();
            lo_ContextData.put("contextKey", "value");

            // Only one store
            ADMS_SetBaseVariables(ao_ViewName);

            // Remember the current page name
            m_CurrentPageName = ao_ViewName;

            // Set the state
            ADMS_Measurement lo_Measurement = ADMS_Measurement.sharedInstance();
            lo_Measurement.trackAppState(ao_ViewName, lo_ContextData);

            // Clear measurement
            lo_Measurement.clearVars();
        }

        return lb_Success;
    }

    //
    // Check the timer touch data to generate a corresponding measurement event
    //
    boolean TrackTimedTouch(int ai_SecondCount, String ao_Option, String ao_Action) {
        boolean lb_Success = false;

        if (mb_Initiated) {
            // 5 seconds is the minimum to trigger an event
            if (ai_SecondCount >= 5) {
                // Durations map to events as follows: 5–14 s gives 35, 15–29 gives 36, 30–44 gives
                // 37, 45–59 gives 38, and 60 or more gives 39. For example, 20 s fails the
                // under-15 test and tracks event 36, while under 5 s tracks nothing and returns
                // false.
                if (ai_SecondCount < 60) {
                    if (ai_SecondCount < 45) {
                        if (ai_SecondCount < 30) {
                            if (ai_SecondCount < 15) {
                                lb_Success = TrackEvent(35, ao_Option);
                            }
                            else {
                                lb_Success = TrackEvent(36, ao_Option);
                            }
                        }
                        else {
                            lb_Success = TrackEvent(37, ao_Option);
                        }
                    }
                    else {
                        lb_Success = TrackEvent(38, ao_Option);
                    }
                }
                else {
                    lb_Success = TrackEvent(39, ao_Option);
                }
            }
        }

        return lb_Success;
    }

    //
    // Track a Game variable to a store or module
    //
    boolean TrackEvent(int ai_EventID, String ao_Options) {
        boolean lb_Success = false;

        if (mb_Initiated) {
            // Parse every options
            StringTokenizer lo_OptionTokens = new StringTokenizer(ao_Options, "#");

            // Create ADMS objects
            ADMS_Measurement          lo_Measurement = ADMS_Measurement.sharedInstance();
            Hashtable<String, Object> lo_Variables   = null;

            while (lo_OptionTokens.hasMoreTokens()) {
                String lo_Option = lo_OptionTokens.nextToken();
                if (lo_Option.length() == 0) {
                    continue;
                }

                // Parse the option
                StringTokenizer lo_OptionElmts = new StringTokenizer(lo_Option, "=");
                String lo_Var = lo_OptionElmts.nextToken();
                // An option without '=' is stored with an empty value.
                String lo_Value = lo_OptionElmts.hasMoreTokens() ? lo_OptionElmts.nextToken() : "";

                // propN and vN set prop N and eVar N
                if (lo_Var.matches("prop\\d+")) {
                    // Integer.decode reads a leading zero as octal, so "prop010" sets prop 8.
                    lo_Measurement.setProp(Integer.decode(lo_Var.substring(4)), lo_Value);
                }
                else if (lo_Var.matches("v\\d+")) {
                    lo_Measurement.setEvar(Integer.decode(lo_Var.substring(1)), lo_Value);
                }
                // Store the variable
                else {
                    if (lo_Variables == null) {
                        lo_Variables = new Hashtable<String, Object>();
                    }
                    lo_Variables.put(lo_Var, lo_Value);
                }
            }

            // Check if its a link tracking
            Hashtable<String, Object> lo_Link = null;
            // Event 40 is sent as a link hit that carries the last tracked page name.
            if (ai_EventID == 40) {
                lo_Link = new Hashtable<String, Object>();
                lo_Link.put("pageName",m_CurrentPageName);
            }

            // Set the state
            String lo_EventKey = "event" + Integer.toString(ai_EventID);
            // When no plain variables were given, even event 40 goes out as an ordinary event with
            // no link data.
            if (lo_Variables != null) {
                if (ai_EventID == 40) {
                    // pev1 is the link name and is removed so it isn't sent again as context data;
                    // without pev1 the name is null.
                    String lo_LinkName = (String)lo_Variables.get("pev1");
                    lo_Variables.remove("pev1");
                    lo_Link.put("events", lo_EventKey);
                    lo_Measurement.trackLink(lo_LinkName, "o", lo_LinkName, lo_Variables, lo_Link);
                }
                else {
                    lo_Measurement.trackEvents(lo_EventKey, lo_Variables);
                }
            }
            else {
                lo_Measurement.trackEvents(lo_EventKey);
            }

            // Clear measurement
            lo_Measurement.clearVars();

            lb_Success = true;
        }

        return lb_Success;
    }
    
    //
    // Activity life-cycle support for app run-time data
    //
    public static void OnStartActivity(Activity ao_Activity) {
        // Save the current activity
        ms_ParentActivity = ao_Activity;
        // Enable reporting
        ADMS_Measurement lo_Measurement = ADMS_Measurement.sharedInstance(ao_Activity);
        // Stores the new activity and resumes tracker reporting for it, independent of whether
        // Init has run.
        lo_Measurement.startActivity(ao_Activity);
    }

    public static void OnStopActivity() {
        // Drops the stored activity and stops tracker reporting until the next OnStartActivity.
        ms_ParentActivity = null;
        // Turn off  reporting
        ADMS_Measurement lo_Measurement = ADMS_Measurement.sharedInstance();
        lo_Measurement.stopActivity();
    }
}
