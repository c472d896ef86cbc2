// Stand-in for the reader SDK's listener (com.nordicid.nurapi, served by no registry here): the
// events that a reader reports, as the app's listeners override them.
package com.nordicid.nurapi;

public interface NurApiListener {
    void logEvent(int level, String txt);
    void connectedEvent();
    void disconnectedEvent();
    void bootEvent(String event);
    void IOChangeEvent(NurEventIOChange event);
    void triggeredReadEvent(NurEventTriggeredRead event);
    void traceTagEvent(NurEventTraceTag event);
    void inventoryStreamEvent(NurEventInventory event);
    void inventoryExtendedStreamEvent(NurEventInventory event);
    void programmingProgressEvent(NurEventProgrammingProgress event);
    void deviceSearchEvent(NurEventDeviceInfo event);
    void clientConnectedEvent(NurEventClientInfo event);
    void clientDisconnectedEvent(NurEventClientInfo event);
    void nxpEasAlarmEvent(NurEventNxpAlarm event);
    void epcEnumEvent(NurEventEpcEnum event);
    void autotuneEvent(NurEventAutotune event);
    void tagTrackingScanEvent(NurEventTagTrackingData event);
    void tagTrackingChangeEvent(NurEventTagTrackingChange event);
    void frequencyHopEvent(NurEventFrequencyHop event);
    void debugMessageEvent(String event);
}
