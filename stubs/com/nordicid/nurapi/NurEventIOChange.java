// Stand-in for the reader SDK's IO change event (com.nordicid.nurapi, served by no registry
// here): which input changed (100: the trigger) and how (1: pressed, 0: released).
package com.nordicid.nurapi;

public class NurEventIOChange {
    public int source;
    public int direction;
}
