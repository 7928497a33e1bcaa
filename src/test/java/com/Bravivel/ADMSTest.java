/*
 * Checks the ADMS analytics wrapper against the shared ADMS_Measurement tracker. Each test clears
 * both singletons, launches MainActivity, calls the wrapper, then reads the tracker's recorded
 * Hits, its configuration and the activity it was started with. Init has to run first: track calls
 * made before it return false and record nothing, and it configures the tracker only once.
 * TrackAppState sets the page name that later TrackEvent links carry, and TrackTimedTouch maps a
 * duration in seconds to one of five events.
 */
package com.Bravivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.measurement.ADMS_Measurement.Hit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ADMSTest {

    private MainActivity m_Activity;
    private ADMS m_ADMS;
    private ADMS_Measurement m_Tracker;

    @Before
    public void launch() throws Exception {
        // A fresh process: no ADMS wrapper and no tracker yet
        for (Class<?> lo_Class : new Class<?>[] { ADMS.class, ADMS_Measurement.class }) {
            // Both classes keep their singleton in a private static ms_Instance. Setting it to
            // null by reflection makes GetInstance and sharedInstance build new objects, so hits
            // and configuration from an earlier test don't leak in. If either class renames the
            // field, getDeclaredField throws and every test fails in setup.
            Field lo_Instance = lo_Class.getDeclaredField("ms_Instance");
            lo_Instance.setAccessible(true);
            lo_Instance.set(null, null);
        }
        // The activity is launched before the singletons are fetched, and initConfiguresOnce
        // expects Init to start the tracker with this same activity.
        m_Activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        m_ADMS = ADMS.GetInstance();
        m_Tracker = ADMS_Measurement.sharedInstance();
    }

    /**
     * Throws IndexOutOfBoundsException when Hits is empty, so call it only after a track call has
     * returned true.
     */
    private Hit Last() {
        return m_Tracker.Hits.get(m_Tracker.Hits.size() - 1);
    }

    @Test
    public void initConfiguresOnce() {
        assertTrue(m_ADMS.Init("suite", "metrics.example", "App", true, false));
        assertEquals("suite", m_Tracker.ReportSuiteID);
        assertEquals("metrics.example", m_Tracker.TrackingServer);
        assertTrue(m_Tracker.SSL);
        assertSame(m_Activity, m_Tracker.StartedActivity);
        assertTrue(m_Tracker.Online);
        // A second Init returns false and keeps the first configuration, as the unchanged report
        // suite shows.
        assertFalse(m_ADMS.Init("other", "other.example", "App", false, true));
        assertEquals("suite", m_Tracker.ReportSuiteID);
    }

    @Test
    public void nothingIsTrackedBeforeInit() {
        assertFalse(m_ADMS.TrackAppState("a:b:c:d:e:f"));
        assertFalse(m_ADMS.TrackEvent(3, "prop7=x"));
        assertFalse(m_ADMS.TrackTimedTouch(20, "", "tap"));
        assertTrue(m_Tracker.Hits.isEmpty());
    }

    @Test
    public void appStateCarriesTheBaseVariablesAndTheSixthField() {
        m_ADMS.Init("suite", "metrics.example", "App", false, false);
        assertTrue(m_ADMS.TrackAppState("napp:pfsnacks:game:season:episode:menu"));
        Hit lo_Hit = Last();
        assertEquals("trackAppState", lo_Hit.Call);
        assertEquals("napp:pfsnacks:game:season:episode:menu", lo_Hit.Target);
        // The sixth colon-separated field of the page name goes to prop 6 and eVar 6 holds D=c6.
        // Prop 3 gets the first field, and prop 16 and eVar 16 get fixed values.
        assertEquals("menu", lo_Hit.Props.get(6));
        assertEquals("D=c6", lo_Hit.Evars.get(6));
        assertEquals("napp", lo_Hit.Props.get(3));
        assertEquals("nonuser", lo_Hit.Props.get(16));
        assertEquals("D=c16", lo_Hit.Evars.get(16));
        assertEquals("value", lo_Hit.ContextData.get("contextKey"));

        // With only three fields there is no sixth, so the prop 6 left from the previous call must
        // have been cleared. Six props remain: the base set without prop 6.
        m_ADMS.TrackAppState("a:b:c");
        assertNull(Last().Props.get(6));
        assertNull(Last().Evars.get(6));
        assertEquals(6, Last().Props.size());
    }

    @Test
    public void eventOptionsAndLinks() {
        m_ADMS.Init("suite", "metrics.example", "App", false, false);
        m_ADMS.TrackAppState("a:b:c:d:e:f");

        // Options are split on # and each one on =. pev1 turns the call into a link named Shop
        // with type o, propN and vN set that prop or eVar, and any other name becomes context
        // data. The link's variables hold the page name from the last TrackAppState and the event
        // as event40.
        assertTrue(m_ADMS.TrackEvent(40, "pev1=Shop#prop7=x#v8=y#item=shell"));
        Hit lo_Link = Last();
        assertEquals("trackLink", lo_Link.Call);
        assertEquals("o", lo_Link.LinkType);
        assertEquals("Shop", lo_Link.LinkName);
        assertEquals(Map.of("item", "shell"), lo_Link.ContextData);
        assertEquals(Map.of("pageName", "a:b:c:d:e:f", "events", "event40"), lo_Link.Variables);
        // Only prop 7 and eVar 8 are present, so a link hit carries none of the base props set by
        // TrackAppState.
        assertEquals(Map.of(7, "x"), lo_Link.Props);
        assertEquals(Map.of(8, "y"), lo_Link.Evars);

        // Without pev1 the call is a plain trackEvents with target event12.
        m_ADMS.TrackEvent(12, "prop2=z#level=3");
        assertEquals("trackEvents", Last().Call);
        assertEquals("event12", Last().Target);
        assertEquals(Map.of("level", "3"), Last().ContextData);
        assertEquals(Map.of(2, "z"), Last().Props);

        m_ADMS.TrackEvent(40, "prop7=x");
        assertEquals("trackEvents", Last().Call);
        assertEquals("event40", Last().Target);
        // When every option is a prop or eVar, no context table is passed at all, rather than an
        // empty one.
        assertNull(Last().ContextData);

        // Names that only begin like prop or v, and options without a value, are context data
        assertTrue(m_ADMS.TrackEvent(13, "volume=5#property=p#empty=#flag"));
        assertEquals(Map.of("volume", "5", "property", "p", "empty", "", "flag", ""), Last().ContextData);
    }

    @Test
    public void timedTouchBuckets() {
        m_ADMS.Init("suite", "metrics.example", "App", false, false);
        // Clearing makes the emptiness check below see only what the 4-second touch records.
        m_Tracker.Hits.clear();
        assertFalse(m_ADMS.TrackTimedTouch(4, "", "tap"));
        assertTrue(m_Tracker.Hits.isEmpty());
        // The buckets as traced from these pairs: 5 to 14 seconds give event35, 15 to 29 give
        // event36, 30 to 44 give event37, 45 to 59 give event38, and 60 gives event39. Below 5, as
        // with 4 above, nothing is tracked and false is returned.
        int[] li_Seconds = { 5, 14, 15, 29, 30, 44, 45, 59, 60 };
        String[] lo_Events = { "event35", "event35", "event36", "event36", "event37", "event37", "event38", "event38", "event39" };
        for (int i = 0; i < li_Seconds.length; i++) {
            assertTrue(m_ADMS.TrackTimedTouch(li_Seconds[i], "", "tap"));
            assertEquals(lo_Events[i], Last().Target);
        }
    }

    @Test
    public void activityReportingStartsAndStops() {
        // These static hooks work without Init: starting hands the activity to the tracker and
        // stopping clears it.
        ADMS.OnStartActivity(m_Activity);
        assertSame(m_Activity, m_Tracker.StartedActivity);
        ADMS.OnStopActivity();
        assertNull(m_Tracker.StartedActivity);
    }
}
