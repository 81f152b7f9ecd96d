/*
 * Collects string entries under a heading name. Its text form is the name on one line, then each
 * entry in insertion order, each followed by a newline.
 */
package com.rb.hd.mxplayer.files;

import java.util.ArrayList;
import java.util.Iterator;

class NameList {

    private String name;
    private ArrayList<String> entries;

    public NameList(String str) {
        this.name = str;
        this.entries = new ArrayList<>(1);
    }

    public void add(String str) {
        this.entries.add(str);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        sb.append("\n");
        Iterator<String> iterator = this.entries.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            sb.append("\n");
        }
        // With no entries added, the result is just the name and a single newline.
        return sb.toString();
    }
}
