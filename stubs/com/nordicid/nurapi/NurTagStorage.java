// Stand-in for the reader SDK's tag storage (com.nordicid.nurapi, served by no registry here):
// the tags read since the buffer was last cleared, in the order they came.
package com.nordicid.nurapi;

import java.util.ArrayList;
import java.util.List;

public class NurTagStorage {
    private final List<NurTag> tags = new ArrayList<>();

    /** Where the real reader reports a tag, tests and runs add it here. */
    public synchronized void addTag(NurTag tag) {
        tags.add(tag);
    }

    public synchronized NurTag get(int index) {
        return tags.get(index);
    }

    public synchronized int size() {
        return tags.size();
    }

    synchronized void clear() {
        tags.clear();
    }
}
