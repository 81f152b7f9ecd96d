package com.rb.hd.mxplayer;

import c.g.b.a.f0;

import com.rb.hd.mxplayer.folder.FolderItem;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.videoService.VideoService;

import java.util.ArrayList;

public class PlayerManager {

    public VideoItem currentItem;
    public VideoService videoService;
	public FolderItem folder;
	public boolean playing = false;
	public long position = 0;
	public boolean playWhenReady = true;
	public boolean needsRefresh = false;
	public boolean pendingPlayback = false;
	public ArrayList<VideoItem> playlist = new ArrayList<>();
	public ArrayList<VideoItem> recentItems = new ArrayList<>();
	public boolean serviceBound = false;

	// Singleton
	private static final PlayerManager instance = new PlayerManager();

	private PlayerManager() {
	}

	public static PlayerManager getInstance() {
		return instance;
	}

	public void stop() {
		if (videoService == null) return;
		videoService.stop();
	}

	public int getPosition() {
		if (videoService == null) return -1;
		return videoService.getPosition();
	}

	public String getCurrentPath() {
		if (currentItem != null) {
			return currentItem.getPath();
		} else {
			return "77777777777";
		}
	}

	public f0 getPlayer() {
		if (videoService == null) return null;
		return videoService.getPlayer();
	}

	public boolean isPlaying() {
		if (videoService == null) return false;
		return videoService.isPlaying();
	}

	public void play() {
		if (videoService == null) return;
		videoService.play();
	}

	public void togglePause() {
		if (videoService == null) return;
		videoService.handleAction("com.sdcdoe.videoplayer.togglepause");
	}

	public void playNext() {
		if (videoService == null) return;
		videoService.handleAction("com.sdcdoe.videoplayer.next");
	}

	public void playPrevious() {
		if (videoService == null) return;
		videoService.handleAction("com.sdcdoe.videoplayer.previous");
	}

}
