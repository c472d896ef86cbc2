// Stand-in for the reader SDK's AntennaMapping (com.nordicid.nurapi, served by no registry
// here): one antenna of the reader, its id (bit of the antenna mask) and its name.
package com.nordicid.nurapi;

public class AntennaMapping {
    public int antennaId;
    public String name;

    public AntennaMapping(int antennaId, String name) {
        this.antennaId = antennaId;
        this.name = name;
    }
}
