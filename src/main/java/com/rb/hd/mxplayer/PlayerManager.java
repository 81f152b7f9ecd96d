/*
 * Holds shared playback state for the whole process as one eagerly created instance: the current
 * item, the playlist, the saved position and assorted flags. Most control methods forward to the
 * bound VideoService; while videoService is null they do nothing or return -1, null or false, so
 * another class must assign videoService once the service is bound. The fields are public and
 * other classes read and write them directly.
 */
package com.rb.hd.mxplayer;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.rb.hd.mxplayer.folder.FolderItem;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.videoService.PopupPlayer;
import com.rb.hd.mxplayer.videoService.VideoService;

import java.util.ArrayList;

public class PlayerManager {

    public VideoItem currentItem;
    public VideoService videoService;
	public FolderItem folder;
	public boolean selectionMode = false;
	/**
	 * Resume position in milliseconds, written together with playWhenReady by
	 * PlayerManager2.savePosition.
	 */
	public long position = 0;
	public boolean playWhenReady = true;
	public boolean needsRefresh = false;
	/**
	 * Raised by FirstActivity when a view intent arrives before the service is bound, instead of
	 * starting playback.
	 */
	public boolean pendingPlayback = false;
	public ArrayList<VideoItem> playlist = new ArrayList<>();
	public ArrayList<VideoItem> recentItems = new ArrayList<>();
	public boolean serviceBound = false;
	public PopupPlayer popupPlayer = new PopupPlayer();
	public boolean scrubbing;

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

	public SimpleExoPlayer getPlayer() {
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
		// The toggle, next and previous methods all go through the service's handleAction, each
		// with its own action string.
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

	public int getCurrentIndex() {
		// Equality-based lookup; returns -1 when currentItem is not in the playlist.
		return playlist.indexOf(currentItem);
	}

	public boolean isPopupPlaying() {
		return popupPlayer.isShowing();
	}

	public VideoItem getCurrentVideo() {
		return currentItem;
	}

	public void enableBackgroundAudio() {
		if (videoService == null) return;
		videoService.enableBackgroundAudio();
	}

	public void disableBackgroundAudio() {
		if (videoService == null) return;
		videoService.disableBackgroundAudio();
	}

}
