package com.rb.hd.mxplayer;

import android.content.Context;
import android.net.Uri;

import c.g.b.a.f0;
import c.g.b.a.j;
import c.g.b.a.o0.e_2;
import c.g.b.a.q0.c_2;
import c.g.b.a.r0.g;
import c.g.b.a.r0.k;
import c.g.b.a.r0.m;
import c.g.b.a.s0.z;

public class PlayerManager2 {

	Context context;

	PlayerManager playbackState = PlayerManager.getInstance();

	private f0 player;
	private g.a_2 dataSourceFactory;
	private c_2 trackSelector;

	public PlayerManager2(Context context) {
		final k bandwidthMeter = new k();
		this.context = context;

		dataSourceFactory = new m(context,
				z.a(context,context.getString(R.string.app_name)));
		c.g.b.a.q0.a_2.a_3 videoTrackSelectionFactory = new c.g.b.a.q0.a_2.a_3(bandwidthMeter);
		trackSelector = new c_2(videoTrackSelectionFactory);
		player = j.a(context, trackSelector);
		player.a(true);
	}
	public f0 getPlayer() {
		return player;
	}

	public void setPlayWhenReady(boolean pause) {
		if (player == null) return;
		player.a(pause);
	}

	public void prepare(boolean resetPosition, boolean resetState) {
		c.g.b.a.l0.c_2 extractorsFactory = new c.g.b.a.l0.c_2();
		e_2.b_2  mediaSourceFactory = new e_2.b_2(dataSourceFactory);
		mediaSourceFactory.a(extractorsFactory);
		e_2  mediaSource = mediaSourceFactory.a(Uri.parse(playbackState.getCurrentPath()));
		player.a(mediaSource, resetPosition, resetState);
	}

	public void setVolume(float _volume) {
		if (player == null) return;
		player.a(_volume);
	}

	public boolean isPlaying() {
		if (player == null) return false;
		return player.j();
	}

	public f0 getPlayerInstance() {
		return player;
	}

	public void savePosition() {
		if (player == null) return;
		playbackState.position = player.getCurrentPosition();
		playbackState.playWhenReady =player.j();
	}

	public void release() {
		if (player != null) {
			player.a();
			player =null;
			trackSelector =null;
		}
	}

}
