// Stand-in for the reader SDK's accessory configuration (com.nordicid.nurapi, served by no
// registry here): whether the reader has a vibrator. The reader here has one.
package com.nordicid.nurapi;

public class AccConfig {
    public boolean hasVibrator() {
        return true;
    }
}
