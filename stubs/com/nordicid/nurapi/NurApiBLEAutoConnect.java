// Stand-in for the reader SDK's BLE auto-connect (com.nordicid.nurapi, served by no registry
// here): the reader is a device that is not here, so setting an address reaches it at once and
// disposing lets it go.
package com.nordicid.nurapi;

import android.content.Context;

public class NurApiBLEAutoConnect implements NurApiAutoConnectTransport {
    private final NurApi api;
    private String address;

    public NurApiBLEAutoConnect(Context context, NurApi api) {
        this.api = api;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
        api.setConnected(address != null && !address.isEmpty());
    }

    /** Reconnects to the address set, if the reader was lost. */
    @Override
    public void onResume() {
        if (address != null)
            api.setConnected(true);
    }

    @Override
    public void onDestroy() {
        dispose();
    }

    @Override
    public void dispose() {
        address = null;
        api.setConnected(false);
    }
}
