package com.rb.hd.mxplayer.fragment;

import com.rb.hd.mxplayer.media.VideoLoadListener;
import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

// Hands the list reloaded after a delete in folder detail to the Videos tab.
public class VideoReloadListener implements VideoLoadListener {

    public VideoReloadListener(VideoListFragment fragment) {
    }

    @Override
    public void onLoaded(ArrayList<VideoItem> list) {
        SharedVideoList.sharedVideos = list;
        // The adapter stays null until the Videos tab has built its view. The list is stored
        // either way.
        if (SharedVideoList.adapter != null) {
            SharedVideoList.adapter.setItems(list);
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
