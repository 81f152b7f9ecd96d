/*
 * Callback pair for VideoLoader.load, which calls exactly one of them: onLoaded with every row
 * found, or onError with the exception that stopped the query.
 */
package com.rb.hd.mxplayer.media;

import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

public interface VideoLoadListener {
    void onLoaded(ArrayList<VideoItem> list);

    void onError(Exception e);
}
