// Stand-in for the reader SDK's auto-connecting transport (com.nordicid.nurapi, served by no
// registry here): keeps a NurApi connected to the reader at an address.
package com.nordicid.nurapi;

public interface NurApiAutoConnectTransport {
    void setAddress(String address);
    void onResume();
    void onDestroy();
    void dispose();
}
