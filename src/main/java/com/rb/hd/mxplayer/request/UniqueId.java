/*
 * Pairs a random request number with a Callback. Equality and hash code use only the number, so
 * two instances with the same id match in sets and maps whatever their callbacks.
 */
package com.rb.hd.mxplayer.request;

import java.util.ArrayList;
import java.util.Random;

public class UniqueId {

    private static Random random;
    private int id;
    private Callback callback;

    public UniqueId(ArrayList<String> idLists, Callback callback) {
        this.callback = callback;
        if (random == null) {
            random = new Random();
        }
        // Draws from 0 to 32767 until the draw's decimal string is not in idLists. A null list
        // accepts the first draw.
        do {
            this.id = random.nextInt(0x8000);
        } while (idLists != null && idLists.contains(String.valueOf(this.id)));
    }

    /**
     * Sets no callback, but still equals any instance that has the same id.
     */
    public UniqueId(int id) {
        this.id = id;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if ((obj instanceof UniqueId) && (((UniqueId) obj).id == id)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
