// Stand-in for the reader SDK's NurApi (com.nordicid.nurapi, served by no registry here): keeps
// the state that the app's calls set on a reader. Commands that need a reader throw when none is
// connected; a transport connects and disconnects it.
package com.nordicid.nurapi;

public class NurApi {
    private static final String[] ANTENNA_NAMES = { "Antenna1", "Antenna2", "Antenna3", "Antenna4" };

    private NurApiListener listener;
    private final NurTagStorage storage = new NurTagStorage();
    private boolean connected;
    private boolean streamRunning;
    private int txLevel;
    private int antennaMask = (1 << ANTENNA_NAMES.length) - 1;

    public void setListener(NurApiListener listener) {
        this.listener = listener;
    }

    public NurApiListener getListener() {
        return listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Called by a transport: the reader is reached or lost, and the listener hears of it. */
    void setConnected(boolean connected) {
        if (this.connected == connected)
            return;
        this.connected = connected;
        if (!connected)
            streamRunning = false;
        if (listener == null)
            return;
        if (connected)
            listener.connectedEvent();
        else
            listener.disconnectedEvent();
    }

    void requireReader() throws Exception {
        if (!connected)
            throw new Exception("Transport not connected");
    }

    public void setSetupTxLevel(int level) throws Exception {
        requireReader();
        txLevel = level;
    }

    public int getSetupTxLevel() throws Exception {
        requireReader();
        return txLevel;
    }

    public void setSetupAntennaMaskEx(int mask) throws Exception {
        requireReader();
        antennaMask = mask;
    }

    public void storeSetup(int flags) throws Exception {
        // Here storeSetup only checks the connection and ignores flags, unlike the SDK, where the
        // call stores the current setup in the reader.
        requireReader();
    }

    public AntennaMapping[] getAntennaMapping() throws Exception {
        requireReader();
        AntennaMapping[] mapping = new AntennaMapping[ANTENNA_NAMES.length];
        for (int i = 0; i < mapping.length; i++)
            mapping[i] = new AntennaMapping(i, ANTENNA_NAMES[i]);
        return mapping;
    }

    public boolean isAntennaEnabled(int antennaId) {
        return (antennaMask & (1 << antennaId)) != 0;
    }

    public NurTagStorage getStorage() {
        return storage;
    }

    public void clearIdBuffer() throws Exception {
        requireReader();
        storage.clear();
    }

    public void startInventoryStream() throws Exception {
        requireReader();
        streamRunning = true;
    }

    public void stopInventoryStream() throws Exception {
        requireReader();
        streamRunning = false;
    }

    public boolean isInventoryStreamRunning() {
        return streamRunning;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
            hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }
}
