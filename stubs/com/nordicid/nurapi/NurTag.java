// Stand-in for the reader SDK's NurTag (com.nordicid.nurapi, served by no registry here): a tag
// that the reader saw, its EPC and its signal strength scaled to 0-100.
package com.nordicid.nurapi;

public class NurTag {
    private final byte[] epc;
    private final int scaledRssi;

    public NurTag(byte[] epc, int scaledRssi) {
        this.epc = epc;
        this.scaledRssi = scaledRssi;
    }

    public byte[] getEpc() {
        return epc;
    }

    public int getScaledRssi() {
        return scaledRssi;
    }
}
