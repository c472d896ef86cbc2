// Stand-in for the reader SDK's inventory stream event (com.nordicid.nurapi, served by no
// registry here): how many tags this round added to the storage, and whether the stream stopped.
package com.nordicid.nurapi;

public class NurEventInventory {
    public boolean stopped;
    public int tagsAdded;
}
