/*
 * Names a directory by display name and full path and holds the videos grouped under it; the video
 * list starts empty.
 */
package com.rb.hd.mxplayer.folder;

import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

public class FolderItem {

    private String name;
    private String path;
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public FolderItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getVideos.
     */
    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }
}
