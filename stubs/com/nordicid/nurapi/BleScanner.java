// Stand-in for the reader SDK's BLE device search (com.nordicid.nurapi, served by no registry
// here): there is no radio, so the readers in range are those that tests and runs put in inRange.
package com.nordicid.nurapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {
    /** Stand-in only: the readers in range. */
    public static final List<NurDeviceSpec> inRange = new ArrayList<>();

    private static BleScanner instance;

    public static void init(Context context) {
        if (instance == null)
            instance = new BleScanner();
    }

    public static BleScanner getInstance() {
        if (instance == null)
            throw new IllegalStateException("BleScanner.init was not called");
        return instance;
    }

    /** One search: the readers in range now. */
    public List<NurDeviceSpec> scan() {
        return new ArrayList<>(inRange);
    }
}
