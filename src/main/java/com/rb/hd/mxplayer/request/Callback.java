/*
 * Listener for a choice that is either confirmed or cancelled; UniqueId carries one.
 */
package com.rb.hd.mxplayer.request;

public interface Callback {
    void onConfirm();
    void onCancel();

}
