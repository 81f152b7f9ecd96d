/*
 * Wraps one player built in the constructor with adaptive track selection and play-when-ready
 * already on. prepare builds a progressive source from the path the shared PlayerManager reports
 * at that moment, so currentItem has to be set first. savePosition copies the position and
 * play-when-ready flag back into that shared state. After release the player reference is null,
 * the null-guarded methods become no-ops and the getters return null.
 */
package com.rb.hd.mxplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerManager2 {

	Context context;

	PlayerManager playbackState = PlayerManager.getInstance();

	private SimpleExoPlayer player;
	private DataSource.Factory dataSourceFactory;
	private DefaultTrackSelector trackSelector;

	public PlayerManager2(Context context) {
		final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		this.context = context;

		// The user agent is built from the app name; every prepare call reuses this factory.
		dataSourceFactory = new DefaultDataSourceFactory(context,
				Util.getUserAgent(context,context.getString(R.string.app_name)));
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
		// Playback begins as soon as the first prepare finishes buffering.
		player.setPlayWhenReady(true);
	}
	public SimpleExoPlayer getPlayer() {
		return player;
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		if (player == null) return;
		player.setPlayWhenReady(playWhenReady);
	}

	public void prepare(boolean resetPosition, boolean resetState) {
		DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
		ProgressiveMediaSource.Factory  mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
		mediaSourceFactory.setExtractorsFactory(extractorsFactory);
		// The path is read at call time, so changing currentItem and calling prepare again loads
		// the new video.
		ProgressiveMediaSource  mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(playbackState.getCurrentPath()));
		// resetPosition restarts from the default position instead of keeping the current one;
		// resetState also drops the previous media and track information.
		player.prepare(mediaSource, resetPosition, resetState);
	}

	public void setVolume(float volume) {
		if (player == null) return;
		player.setVolume(volume);
	}

	public boolean isPlaying() {
		if (player == null) return false;
		// Reports the play-when-ready flag, not whether frames are advancing, so it is true while
		// buffering.
		return player.getPlayWhenReady();
	}

	public SimpleExoPlayer getPlayerInstance() {
		return player;
	}

	public void savePosition() {
		if (player == null) return;
		// Copies the position in milliseconds, for example 90000 after a minute and a half.
		playbackState.position = player.getCurrentPosition();
		playbackState.playWhenReady =player.getPlayWhenReady();
	}

	public void release() {
		if (player != null) {
			player.release();
			// Nothing rebuilds the player, so a new PlayerManager2 is needed to play again.
			player =null;
			trackSelector =null;
		}
	}

}
