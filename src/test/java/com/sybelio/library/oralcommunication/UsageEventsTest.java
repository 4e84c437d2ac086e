/*
 * Checks OralCommonManager.logEvent through the log lines Robolectric's ShadowLog captured under
 * the "LogHandler" tag. It also checks the delivery rules of EventCenterManager: a listener gets
 * only events with its own id, synchronous sends arrive at once, posted sends wait for the main
 * looper, and a listener may remove itself while being dispatched.
 */
package com.sybelio.library.oralcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybelio.library.oralcommunication.manager.OralCommonManager;
import com.sybelio.manager.EventCenterManager;
import com.sybelio.manager.EventCenterManager.EventMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Usage events and the event center the screens talk through. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

    @Test
    public void logEventRecordsFiveKeysAndTheVersion() throws Exception {
        // The logged line starts with the first two arguments. Of the next five, the null becomes
        // "" and all appear as s0..s4 in the etc JSON together with plugin_version_code 66; the
        // extra sixth value is not logged, and _lv=6 appears in the line.
        OralCommonManager.logEvent("m_cm7nIMez", "OC_test", "a", null, "c", "d", "e", "dropped");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogHandler");
        String line = logs.get(logs.size() - 1).msg;
        assertTrue(line.startsWith("m_cm7nIMez OC_test "));
        // Cuts out the etc value, from just after the four characters of "etc=" up to and
        // including the first '}' after it; this works only while the payload holds no nested
        // object.
        String etc = line.substring(line.indexOf("etc=") + 4, line.indexOf('}', line.indexOf("etc=")) + 1);
        JSONObject payload = new JSONObject(etc);
        assertEquals("a", payload.getString("s0"));
        assertEquals("", payload.getString("s1"));
        assertEquals("e", payload.getString("s4"));
        assertEquals(66, payload.getInt("plugin_version_code"));
        assertTrue(line.contains("_lv=6"));
        assertTrue(!line.contains("dropped"));
    }

    @Test
    public void synchronousAndPostedDeliveryToRegisteredListenersOnly() {
        final List<Object> got = new ArrayList<>();
        EventCenterManager.OnHandleEventListener listener = new EventCenterManager.OnHandleEventListener() {
            @Override
            public void onHandleEvent(EventMessage msg) {
                got.add(msg.mObject);
                // A listener may remove itself while being dispatched.
                EventCenterManager.deleteEventListener(900, this);
            }
        };
        EventCenterManager.addEventListener(900, listener);
        // The listener is registered for 900, so event 901 never reaches it. The posted 900 is
        // delivered only when the looper idles, and the listener removes itself during that
        // delivery, so the later synchronous 900 is not delivered.
        EventCenterManager.synSendEvent(new EventMessage(901, "other"));
        EventCenterManager.asynSendEvent(new EventMessage(900, "posted"));
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        EventCenterManager.synSendEvent(new EventMessage(900, "again"));
        assertEquals(1, got.size());
    }
}
