// Stand-in for the reader SDK's accessory configuration (com.nordicid.nurapi, served by no
// registry here): whether the reader has a vibrator.
package com.nordicid.nurapi;

public class AccConfig {
    private final boolean vibrator;

    AccConfig(boolean vibrator) {
        this.vibrator = vibrator;
    }

    public boolean hasVibrator() {
        return vibrator;
    }
}
