/*
 * STAND-IN for the ADMS_Measurement analytics SDK, which no registry serves (an outside
 * analytics service is not rebuilt). One shared instance holds the configuration, the activity
 * it was started with and the props and eVars set on it; each track call records one Hit in
 * Hits and logs it. Nothing is sent anywhere.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class ADMS_Measurement {

    // One tracking call as it was made
    public static class Hit {
        public String                    Call, Target, LinkType, LinkName;
        public TreeMap<Integer, String>  Props, Evars;
        public Hashtable<String, Object> ContextData, Variables;

        @Override
        public String toString() {
            return Call + " " + Target + (LinkType == null ? "" : " link " + LinkType + ":" + LinkName)
                    + " props=" + Props + " evars=" + Evars + " context=" + ContextData + " vars=" + Variables;
        }
    }

    private static ADMS_Measurement ms_Instance = null;

    public String   ReportSuiteID, TrackingServer;
    public boolean  SSL, DebugLogging, Online, OfflineTracking;
    public Activity StartedActivity;
    public final List<Hit> Hits = new ArrayList<Hit>();

    private TreeMap<Integer, String> m_Props = new TreeMap<Integer, String>();
    private TreeMap<Integer, String> m_Evars = new TreeMap<Integer, String>();

    /**
     * The activity argument is ignored here, and the shared instance is built exactly as with no
     * argument. The analytics library instead uses that activity as its context.
     */
    public static ADMS_Measurement sharedInstance(Activity ao_Activity) { return sharedInstance(); }

    public static ADMS_Measurement sharedInstance() {
        if(ms_Instance == null) {
            ms_Instance = new ADMS_Measurement();
        }
        return ms_Instance;
    }

    public void configureMeasurement(String ao_ReportSuiteID, String ao_TrackingServer) {
        ReportSuiteID = ao_ReportSuiteID;
        TrackingServer = ao_TrackingServer;
    }

    public void setSSL(boolean ab_SSL) { SSL = ab_SSL; }

    public void setDebugLogging(boolean ab_Debug) { DebugLogging = ab_Debug; }

    public void startActivity(Activity ao_Activity) { StartedActivity = ao_Activity; }

    public void stopActivity() { StartedActivity = null; }

    public void setOnline() { Online = true; }

    public void setOfflineTrackingEnabled(boolean ab_Enabled) { OfflineTracking = ab_Enabled; }

    public void setProp(int ai_Index, String ao_Value) { m_Props.put(ai_Index, ao_Value); }

    public void setEvar(int ai_Index, String ao_Value) { m_Evars.put(ai_Index, ao_Value); }

    public void clearVars() {
        m_Props.clear();
        m_Evars.clear();
    }

    public void trackAppState(String ao_PageName, Hashtable<String, Object> ao_ContextData) {
        Record("trackAppState", ao_PageName, null, null, ao_ContextData, null);
    }

    public void trackEvents(String ao_Events) {
        Record("trackEvents", ao_Events, null, null, null, null);
    }

    public void trackEvents(String ao_Events, Hashtable<String, Object> ao_ContextData) {
        Record("trackEvents", ao_Events, null, null, ao_ContextData, null);
    }

    public void trackLink(String ao_LinkURL, String ao_LinkType, String ao_LinkName,
                          Hashtable<String, Object> ao_ContextData, Hashtable<String, Object> ao_Variables) {
        Record("trackLink", ao_LinkURL, ao_LinkType, ao_LinkName, ao_ContextData, ao_Variables);
    }

    private void Record(String ao_Call, String ao_Target, String ao_LinkType, String ao_LinkName,
                        Hashtable<String, Object> ao_ContextData, Hashtable<String, Object> ao_Variables) {
        Hit lo_Hit = new Hit();
        lo_Hit.Call = ao_Call;
        lo_Hit.Target = ao_Target;
        lo_Hit.LinkType = ao_LinkType;
        lo_Hit.LinkName = ao_LinkName;
        lo_Hit.Props = new TreeMap<Integer, String>(m_Props);
        lo_Hit.Evars = new TreeMap<Integer, String>(m_Evars);
        lo_Hit.ContextData = ao_ContextData;
        lo_Hit.Variables = ao_Variables;
        Hits.add(lo_Hit);
        Log.i("ADMS_Measurement", lo_Hit.toString());
    }
}
