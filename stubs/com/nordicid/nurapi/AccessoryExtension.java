// Stand-in for the reader SDK's accessory extension (com.nordicid.nurapi, served by no registry
// here): the reader's beeper, vibrator and barcode imager. Commands need a connected reader. No
// reader is here to report a barcode: tests and runs call the app's barcode listener themselves.
package com.nordicid.nurapi;

public class AccessoryExtension {
    private final NurApi api;
    private final AccConfig config = new AccConfig();
    private boolean aiming;
    private boolean readingBarcode;
    private int beeps;

    public AccessoryExtension(NurApi api) {
        this.api = api;
    }

    public void registerBarcodeResultListener(AccBarcodeResultListener listener) {
    }

    /** The reader here is one with accessories: supported once it is connected. */
    public boolean isSupported() {
        return api.isConnected();
    }

    public AccConfig getConfig() throws Exception {
        api.requireReader();
        return config;
    }

    public void beepAsync(int ms) throws Exception {
        api.requireReader();
        beeps++;
    }

    public void vibrate(int ms) throws Exception {
        // In this stub vibrate only checks the connection, ignores ms and nothing vibrates, unlike
        // the SDK, where the reader's vibrator runs.
        api.requireReader();
    }

    public void imagerAIM(boolean on) throws Exception {
        api.requireReader();
        aiming = on;
    }

    public void readBarcodeAsync(int timeoutMs) throws Exception {
        api.requireReader();
        readingBarcode = true;
    }

    public void cancelBarcodeAsync() throws Exception {
        api.requireReader();
        readingBarcode = false;
    }

    /** Stand-in only: what the reader is doing, for tests and runs to look at. */
    public boolean isAiming() {
        return aiming;
    }

    public boolean isReadingBarcode() {
        return readingBarcode;
    }

    public int getBeepCount() {
        return beeps;
    }
}
