// Stand-in for the reader SDK's device spec (com.nordicid.nurapi, served by no registry here): a
// reader as a string of key=value pairs, e.g. "type=BLE;addr=00:11:22:33:44:55;name=Reader".
package com.nordicid.nurapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NurDeviceSpec {
    private final String spec;
    private final Map<String, String> parts = new HashMap<>();

    public NurDeviceSpec(String spec) {
        this.spec = spec;
        for (String part : spec.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                parts.put(part.substring(0, eq), part.substring(eq + 1));
        }
    }

    public String getType() {
        return parts.get("type");
    }

    public String getAddress() {
        return parts.get("addr");
    }

    public String getName() {
        return parts.get("name");
    }

    public String getSpec() {
        return spec;
    }

    public static NurApiAutoConnectTransport createAutoConnectTransport(Context context, NurApi api, NurDeviceSpec spec) throws Exception {
        if ("BLE".equals(spec.getType()))
            return new NurApiBLEAutoConnect(context, api);
        throw new Exception("No transport for device type " + spec.getType());
    }
}
