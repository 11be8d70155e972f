/*
 * Checks the ping channel. setIps takes a comma-separated list and replies null, and the result
 * arrives as one ping/event holding a JSON array of objects with ip and delay. The ping helper
 * parses that array into a map from address to delay, where 999 marks an address that gave no
 * result.
 */
package com.torrevo.supervpn_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTest {

    /** Sets the addresses, listens on ping/event and returns each address's delay. */
    private static Map<String, Integer> ping(Host host, String ips) throws Exception {
        assertNull(host.call("ping/method", "setIps", "ips", ips));
        List<Object> events = host.listen("ping/event");
        // Waits up to 20 s, then expects exactly one event for the one setIps call.
        Host.await(() -> !events.isEmpty(), 20);
        assertEquals(1, events.size());
        // The event is a JSON string, parsed here with org.json.
        JSONArray entries = new JSONArray((String) events.get(0));
        Map<String, Integer> delays = new HashMap<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            delays.put(entry.getString("ip"), entry.getInt("delay"));
        }
        return delays;
    }

    @Test
    public void eachAddressGetsItsDelay() throws Exception {
        Host host = new Host();
        Map<String, Integer> delays = ping(host, "127.0.0.1,127.0.0.2");
        assertEquals(2, delays.size());
        // Loopback addresses answer, so their delays stay below 999.
        assertTrue(delays.get("127.0.0.1") < 999);
        assertTrue(delays.get("127.0.0.2") < 999);

        // An empty entry resolves to nothing: 999 for it alone.
        delays = ping(host, "127.0.0.1,");
        assertTrue(delays.get("127.0.0.1") < 999);
        assertEquals(999, (int) delays.get(""));
    }
}
