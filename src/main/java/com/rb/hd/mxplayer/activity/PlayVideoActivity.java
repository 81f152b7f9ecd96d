/*
 * Runs the full-screen video playback screen. It attaches the app-wide player held by
 * PlayerManager to a PlayerView and a PlayerControlView, and wires buttons for repeat and shuffle,
 * background audio, rotation, brightness, volume, resize, seeking, locking, the playlist and a
 * popup player. onCreate sets up the toolbar, then calls setupPlayer and then setupControls;
 * setupControls returns early when no player exists, leaving later views and listeners unset. A
 * Runnable reposts itself every 500 ms on controlContainer to refresh the play/pause icon, title,
 * time bar and playlist scroll, and hides controls after 3 seconds without recorded interaction.
 * onPause removes that Runnable and onResume posts it again; lastInteractionTime, wasPlaying,
 * controlsLocked and exiting are shared between listeners, that loop and the lifecycle callbacks.
 */
package com.rb.hd.mxplayer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.previewseekbar.PreviewView;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.adapter.PlayingListAdapter;
import com.rb.hd.mxplayer.customizeUI.PlayPauseDrawable;
import com.rb.hd.mxplayer.customizeUI.WrapContentLinearLayoutManager;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.util.Random;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class PlayVideoActivity extends AppCompatActivity implements PreviewView.OnPreviewChangeListener {

    /**
     * Compared by reference with playerManager.currentItem in the update loop; starting as a fresh
     * VideoItem makes the first item that reaches READY count as new, which sets the title and the
     * time bar duration.
     */
    private VideoItem currentVideo = new VideoItem();
    /**
     * Playlist index last scrolled to; starting at -999 keeps it apart from the valid indices 0
     * and up, so the first check in setupControls scrolls to the current item.
     */
    private int lastPlaylistIndex = -999;
    /**
     * Wall-clock milliseconds of the last touch, written by recordUserInteraction; the update loop
     * hides the controls once this is more than 3000 ms old, and it starts at 0.
     */
    private long lastInteractionTime;

    private PlayerView playerView;

    PlayingListAdapter playlistAdapter;

    RequestOptions requestOptions;

    Runnable updateRunnable;

    // UI references
    Toolbar toolbar;

    PlayerControlView playerControlView;
    MaterialIconView enableAllControlButton;
    FloatingActionButton playPauseButton;
    RecyclerView playlistRecyclerView;
    GestureFrameLayout gestureLayout;
    PreviewTimeBar previewTimeBar;

    private ExpandableLayout playlistExpandableLayout;
    private ExpandableLayout expandableLayout;
    RelativeLayout controlContainer, volumeRegion, brightnessRegion, titleTopLayout;
    RelativeLayout bottomButtonLayout, skipNextLayout, skipPreviousLayout;

    MaterialIconView brightnessButton, repeatModeButton, volumeButton, popupButton;
    MaterialIconView skipNextButton, skipPreviousButton, closeListButton, resizeButton;
    MaterialIconView rotationButton, bgAudioButton, lockButton, skipPrevious10sButton;
    MaterialIconView skipNext10sButton, expandControlButton;
    SeekBar volumeSeekBar, brightnessSeekBar;
    FrameLayout previewFrameLayout;
    ImageView previewImageView;


    /**
     * Set as the play/pause button's drawable and switched between its pause and play shapes by
     * the click handler and the update loop.
     */
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    /**
     * Last playWhenReady value the UI reflects; the update loop redraws the icon and title only
     * when the player's value differs from this.
     */
    private boolean wasPlaying = false;
    /**
     * When true, showControls and hideControls only toggle enableAllControlButton and leave the
     * control view alone.
     */
    boolean controlsLocked = false;
    /**
     * Set by exitActivity so the following onStop does not pause playback when moving to the popup
     * player; onStop clears it again.
     */
    boolean exiting = false;
    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult.
     */
    int overlayRequestCode = 1;
    /**
     * Current AspectRatioFrameLayout resize mode, applied to playerView in setupPlayer and cycled
     * by the resize button.
     */
    int resizeMode;

    /**
     * The activity reads player, currentItem, playlist and the scrubbing flag from this singleton
     * and writes scrubbing while the time bar is dragged.
     */
    PlayerManager playerManager = PlayerManager.getInstance(); // app wide player manager

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad check, toolbar and player setup below all run before setupControls, which needs
        // the toolbar's action bar for titles.
        super.onCreate(savedInstanceState);
        // initialize content view
        setContentView(R.layout.activity_play_video);

        // advertisement may show while user plays a video
        int number = new Random().nextInt(4) + 1; // generate random number between 1 to 4
        // nextInt(4) + 1 yields 1 to 4, so the interstitial is tried on about one open in four,
        // and only when FirstActivity holds an ad that has finished loading.
        if (number == 2) { // randomly show interstitial ad over PlayVideoActivity
            InterstitialAd ad = FirstActivity.interstitialAd;
            if (ad != null && ad.isLoaded()) {
                FirstActivity.interstitialAd.show(); // show interstitial ad
            }
        }

        // initialize and modify player view resize value
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

        // get screen size
        getScreenSize();

        // initialize and set toolbar
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar returns it;
        // the title updates in the update loop depend on this.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // setup player
        setupPlayer();
        //setup all other control buttons + playlistRecyclerView
        setupControls();
    }


    /**
     * setup player view and control view
     */
    private void setupPlayer() {
        playerControlView = findViewById(R.id.player_control_view);

        // Keeps the toolbar, system bars and the volume/brightness regions in step with the
        // control view: hiding it goes fully immersive, showing it restores the bars.
        playerControlView.addVisibilityListener(visibility -> {
            if (visibility == View.GONE) {
                // hide toolbar top and title text when controlView fade out
                toolbar.setVisibility(View.GONE);
                // hide system bars for fullscreen
                hideSystemBars();

                if (volumeRegion != null) {
                    volumeRegion.setVisibility(View.GONE);
                }
                if (brightnessRegion != null) {
                    brightnessRegion.setVisibility(View.GONE);
                }

            }
            // Recording an interaction when the controls appear restarts the idle timer, so the
            // update loop does not hide them again on its next tick.
            if (visibility == View.VISIBLE) {
                // show title while controlView fade in
                toolbar.setVisibility(View.VISIBLE);
                recordUserInteraction();
                // show system bars while keeping the fullscreen layout
                setFullscreenLayout();
            }
        });
        // set onClick listener to controlView to hide it
        playerControlView.setOnClickListener(view -> playerControlView.hide());
        // set player to controlView
        playerControlView.setPlayer(playerManager.getPlayer());
        // setup player_view
        playerView = findViewById(R.id.player_view);
        // set focus on playerView
        playerView.requestFocus();
        // Without a player, the PlayerView is left with no player and no resize mode; the control
        // view was already given whatever getPlayer returned.
        if (playerManager.getPlayer() == null) {
            return;
        }
        playerView.setPlayer(playerManager.getPlayer());
        playerView.setResizeMode(resizeMode);
    }


    /**
     * setup all playerControllerView buttons and playlistRecyclerView
     */
    private void setupControls() {
        // repeat and shuffle button
        repeatModeButton = findViewById(R.id.btn_repeatMode);
        // Returning here leaves every later view, listener and the update Runnable unset,
        // including controlContainer, so onPause and onResume skip the update loop.
        if (playerManager.getPlayer() == null) {
            return;
        }
        updateRepeatModeIcon();
        // Cycles shuffle, repeat all, repeat one, repeat off, then shuffle again. For example,
        // with shuffle on, a tap turns shuffle off and sets REPEAT_MODE_ALL; the next tap gives
        // REPEAT_MODE_ONE.
        repeatModeButton.setOnClickListener(view -> {

            if (playerManager.getPlayer().getShuffleModeEnabled()) {// if shuffleModeEnabled is on , turn it off
                playerManager.getPlayer().setShuffleModeEnabled(false);
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
                repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
            } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ALL) {
                // repeat all switches to repeat one
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
                repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
            } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
                repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
            } else {
                // Turning shuffle on leaves the repeat mode at OFF; the next tap takes the first
                // branch, clearing shuffle and setting REPEAT_MODE_ALL.
                playerManager.getPlayer().setShuffleModeEnabled(true);
                repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
            }
        });
        // background audio
        bgAudioButton = findViewById(R.id.btn_bgAudio);
        // set color to green if pref says it is on
        bgAudioButton.setColor(PrefManager.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
        // Reads the stored preference first to decide whether to enable or disable background
        // audio in PlayerManager. It then flips the stored value and recolors the button from it,
        // green for on and white for off.
        bgAudioButton.setOnClickListener(view -> {
            // if it is on, turn it off
            if (PrefManager.getInstance(this).isBackgroundAudioEnabled()) {
                playerManager.disableBackgroundAudio();
            } else {
                playerManager.enableBackgroundAudio();
            }
            PrefManager.getInstance(this).setBackgroundAudioEnabled(!PrefManager.getInstance(this).isBackgroundAudioEnabled());

            // change color to  reflect pref
            bgAudioButton.setColor(PrefManager.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
        });
        //rotation button
        rotationButton = findViewById(R.id.btn_btnRotation);
        // Cycles portrait, sensor landscape, full sensor, sensor portrait. Other requested
        // orientations, such as unspecified, fall through unchanged; updateRotationIcon then shows
        // the icon and stores the value.
        rotationButton.setOnClickListener(v -> {
            int orientation = getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR || orientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            updateRotationIcon(getRequestedOrientation());//update icon as long as the change is done
        });
        // Restores the orientation that updateRotationIcon last saved, and shows its icon.
        int orientationOnsharePref = PrefManager.getInstance(this).getOrientation();
        setOrientation(orientationOnsharePref);

        // brightness seekBar
        brightnessSeekBar = findViewById(R.id.seekBar_brightness);
        // A maximum of 100 makes progress a percentage, matching getSystemBrightness's 0-100
        // result and setScreenBrightness dividing by 100.
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(getSystemBrightness());//current brightness value from system
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags change the window brightness; programmatic setProgress calls
                // arrive with fromUser false.
                if (fromUser) {
                    recordUserInteraction();
                    setScreenBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // volume seekBar
        volumeSeekBar = findViewById(R.id.seekBar_volume);
        if (getMaxVolume() >= -1) {
            // getMaxVolume returns at least 1 when it succeeds, so the bar spans the music
            // stream's index range, starting at its current index.
            volumeSeekBar.setMax(getMaxVolume());
            volumeSeekBar.setProgress(getCurrentVolume());//current volume from system
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the stream volume, so setting the initial progress does
                // not call setVolume.
                if (fromUser) {
                    setVolume(progress);
                    recordUserInteraction();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // brightness button
        brightnessButton = findViewById(R.id.btnBrightness);
        // The brightness and volume regions are shown one at a time: opening one hides the other.
        brightnessButton.setOnClickListener(v -> {
            if (brightnessRegion != null)
                brightnessRegion.setVisibility(View.VISIBLE);

            if (volumeRegion != null)
                volumeRegion.setVisibility(View.GONE);

            recordUserInteraction();
        });
        // volume button
        volumeButton = findViewById(R.id.btnVolumes);
        volumeButton.setOnClickListener(v -> {
            if (volumeRegion != null)
                volumeRegion.setVisibility(View.VISIBLE);

            if (brightnessRegion != null)
                brightnessRegion.setVisibility(View.GONE);

            recordUserInteraction();
        });
        // get layout top
        titleTopLayout = findViewById(R.id.layout_title_top);
        //pop up button
        popupButton = findViewById(R.id.btn_popup);
        // Allows the settings dialog, so a missing overlay permission sends the user to grant it
        // before switching to the popup player.
        popupButton.setOnClickListener(view -> {
            requestOverlayPermission(this, true);
        });

        // set collapse button
        expandControlButton = findViewById(R.id.btn_btnExpandControl);
        // Toggles the expandable control row; the rotation of this button follows through the
        // expansion listener set below.
        expandControlButton.setOnClickListener(view -> {
            recordUserInteraction();
            if (expandableLayout != null) {
                expandableLayout.toggle();
            }
        });

        // Set listener to expandable button handler
        gestureLayout = findViewById(R.id.frame_item_layout);
        expandableLayout = findViewById(R.id.expandable_layout);
        // Rotates the arrow in proportion to expansion, for example a fraction of 0.5 gives 90
        // degrees and full expansion 180.
        expandableLayout.setOnExpansionUpdateListener((expansionFraction, state) ->
                expandControlButton.setRotation(expansionFraction * 180f));
        // get volume and brightness region
        volumeRegion = findViewById(R.id.region_volume);
        brightnessRegion = findViewById(R.id.region_brightness);
        // get back control button appeared when controller is locked
        enableAllControlButton = findViewById(R.id.btnEnableAllControl);
        // add listener to the button to unlock controller
        enableAllControlButton.setOnClickListener(view -> {
            // Unlocking clears controlsLocked before showControls so the full control view
            // appears. It also requests FULL_SENSOR, releasing the orientation pinned by the lock
            // button.
            enableAllControlButton.setVisibility(View.GONE); // hide itSelf
            controlsLocked = false;
            showControls(); // and show back control view
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            updateRotationIcon(getRequestedOrientation());
        });

        // skip layouts
        skipPreviousLayout = findViewById(R.id.layout_skip_pre_10s);
        skipNextLayout = findViewById(R.id.layout_skip_next_10s);

        //previewTimeBar
        previewFrameLayout = findViewById(R.id.previewFrameLayout);
        previewImageView = findViewById(R.id.preImageView);
        previewTimeBar = findViewById(R.id.previewTimebar);
        // The scrubbing flag stops the update loop from overwriting the time bar position while
        // the user drags; on release the player seeks to the dropped position and the flag is
        // cleared.
        previewTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                recordUserInteraction();
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                playerManager.getPlayer().seekTo(position);
                previewTimeBar.setPosition(position);
                playerManager.scrubbing = false;
                recordUserInteraction();
            }

            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                playerManager.scrubbing = true;
                recordUserInteraction();
            }
        });
        // Glide's frame option takes microseconds, so the position is multiplied by 1000; for
        // example 5000 becomes 5,000,000. The frame is decoded from the current item's path into
        // previewImageView.
        previewTimeBar.setPreviewLoader((currentPosition, max) -> {
            if (previewImageView != null) {
                requestOptions = new RequestOptions()
                        .frame(currentPosition * 1000L);
            }
            // load the frame at original size
            com.bumptech.glide.Glide.with(PlayVideoActivity.this)
                    .load(playerManager.currentItem.getPath())
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .apply(requestOptions)
                    .into(previewImageView);
        });

        // register this activity as scrub listener
        previewTimeBar.addOnPreviewChangeListener(this);

        // bottom button layout
        bottomButtonLayout = findViewById(R.id.layout_btn_bot);

        // play pause button and its drawable
        playPauseButton = findViewById(R.id.btnPlayPause);
        playPauseButton.setImageDrawable(playPauseDrawable);
        // The initial icon matches whether the player is set to play.
        if (playerManager.getPlayer().getPlayWhenReady()) {
            playPauseDrawable.showPause(true);
        } else {
            playPauseDrawable.showPlay(true);
        }
        playPauseButton.setOnClickListener(v -> {
            recordUserInteraction();
            if (playerManager.getPlayer() != null) {
                // Stores the inverse of the current playWhenReady, the state expected after
                // togglePause. The update loop then sees no difference and does not animate the
                // icon a second time.
                wasPlaying = !playerManager.getPlayer().getPlayWhenReady();
                playerManager.togglePause();
                if (wasPlaying) playPauseDrawable.showPause(true);
                else playPauseDrawable.showPlay(true);
            }
        });
        // resize button
        resizeButton = findViewById(R.id.btnResize);
        // Steps through the resize modes in ExoPlayer's order, FIT, FIXED_WIDTH, FIXED_HEIGHT,
        // FILL, ZOOM, and wraps past ZOOM back to FIT.
        resizeButton.setOnClickListener(view -> {
            recordUserInteraction();
            int lastResizeModeValue = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            if (++resizeMode > lastResizeModeValue) {
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            }
            playerView.setResizeMode(resizeMode);
        });
        //skip Previous 10s button
        skipPrevious10sButton = findViewById(R.id.btn_skip_pre_10s);
        // Clamps the backward seek at the start: at 4000 ms the target of -6000 becomes 0.
        skipPrevious10sButton.setOnClickListener(v -> {
            long currentPosition = playerManager.getPlayer().getCurrentPosition();
            long skipInterval = 10000; // skip interval in milliSeconds
            long newPosition = currentPosition - skipInterval;
            if (newPosition < 0) {
                newPosition = 0;
            }
            playerManager.getPlayer().seekTo(newPosition);
        });

        //skip Next 10s button
        skipNext10sButton = findViewById(R.id.btn_skip_next_10s);
        // Seeks forward only while the target stays before the end. With a duration of 60000 and a
        // position of 55000, 65000 is not below 60000, so nothing happens.
        skipNext10sButton.setOnClickListener(v -> {
            long currentPosition = playerManager.getPlayer().getCurrentPosition();
            long skipInterval = 10000; // skip interval in milliSeconds
            if (currentPosition + skipInterval < playerManager.getPlayer().getDuration()) {
                playerManager.getPlayer().seekTo(currentPosition + skipInterval);
            }
        });
        // next button
        skipNextButton = findViewById(R.id.btn_skip_next);
        // Track changes go through PlayerManager; the update loop picks up the new item, title and
        // playlist index.
        skipNextButton.setOnClickListener(v -> playerManager.playNext());
        // previous button
        skipPreviousButton = findViewById(R.id.btn_skip_pre);
        skipPreviousButton.setOnClickListener(v -> playerManager.playPrevious());
        // lock button
        lockButton = findViewById(R.id.btnLock);
        // controlContainer is assigned after this listener but before any click can arrive. The
        // lock pins the sensor variant of the current portrait or landscape configuration so
        // rotating the device cannot flip it.
        lockButton.setOnClickListener(v -> {
            if (controlContainer != null && enableAllControlButton != null) {
                // lock controls and hide playerControlView
                controlsLocked = true;
                if (playerControlView != null) {
                    playerControlView.hide();
                }
                // then make control container key button visible
                enableAllControlButton.setVisibility(View.VISIBLE);
                // lock the current orientation
                int currentOrientation = getOrientation();
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                updateRotationIcon(getRequestedOrientation());
            }
        });
        // get control container layout
        controlContainer = findViewById(R.id.layout_all_control_container);
        // periodic UI update; it also hides the controls when idle
        updateRunnable = new Runnable() {
            // Each run first hides idle controls, then reposts itself 500 ms ahead, then refreshes
            // the UI when a player exists; the repost comes before the player check, so the loop
            // keeps running while no player exists.
            @Override
            public void run() {
                // hide controls on idle
                if (System.currentTimeMillis() - lastInteractionTime > 3000/*max duration*/) {
                    // hideControls respects controlsLocked, so when locked only the unlock button
                    // fades after 3 seconds idle.
                    hideControls();
                }
                // run updateRunnable every 500 milliseconds
                controlContainer.postDelayed(this, 500);
                // only update while a player exists
                if (playerManager.getPlayer() != null) {
                    // make playPauseButton to animate properly
                    if (playerManager.getPlayer().getPlayWhenReady() != wasPlaying) {
                        // A playWhenReady change not made through this screen's button, for
                        // example by a track end or by the popup, animates the icon and refreshes
                        // the title.
                        wasPlaying = playerManager.getPlayer().getPlayWhenReady();
                        if (getSupportActionBar() != null) {
                            // update the action bar title
                            getSupportActionBar().setTitle(playerManager.currentItem.getTitle());
                        }
                        if (wasPlaying) {
                            playPauseDrawable.showPause(false);
                        } else {
                            playPauseDrawable.showPlay(false);
                        }
                    }
                    // update the time bar for a new video or the current position
                    if (previewTimeBar != null) {
                        // A new item is only adopted once the player reports READY or later,
                        // because getDuration is only meaningful from then on; until that point
                        // the else branch keeps updating the position.
                        if (currentVideo != playerManager.currentItem && playerManager.getPlayer().getPlaybackState() >= Player.STATE_READY) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(playerManager.currentItem.getTitle());
                            }
                            currentVideo = playerManager.currentItem;
                            previewTimeBar.setDuration(playerManager.getPlayer().getDuration());
                        } else {
                            // update progress while the time bar is not being scrubbed
                            if (!playerManager.scrubbing) {
                                // Skipped while scrubbing, so the thumb does not jump back under
                                // the user's finger.
                                previewTimeBar.setPosition(playerManager.getPlayer().getCurrentPosition());
                            }
                        }
                    }
                    // highlight currently played video on playlist
                    if (lastPlaylistIndex != playerManager.getCurrentIndex()) {
                        // Scrolls the playlist only when the player's index changes; the bounds
                        // check skips negative or out-of-range indices.
                        lastPlaylistIndex = playerManager.getCurrentIndex();
                        int itemIndex = lastPlaylistIndex;
                        if (itemIndex >= 0 && itemIndex < playerManager.playlist.size()) {
                            playlistRecyclerView.scrollToPosition(itemIndex);
                        }
                    }
                }
            }
        };
        //post updateRunnable runnable to controllerContainer
        controlContainer.postDelayed(updateRunnable, 500);
        // control show hide property
        controlContainer.setOnClickListener(v -> showControls());
        //playlistRecyclerView
        playlistRecyclerView = findViewById(R.id.recyclerView_playlist);
        // A vertical list showing PlayerManager's playlist list.
        playlistRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        playlistAdapter = new PlayingListAdapter(this);
        playlistRecyclerView.setAdapter(playlistAdapter);
        playlistAdapter.setItems(playerManager.playlist);
        // highlight currently played video on playlist
        if (lastPlaylistIndex != playerManager.getCurrentIndex()) {
            // The same check as in the update loop; because of the -999 start value it scrolls to
            // the current item as soon as the list is set up.
            lastPlaylistIndex = playerManager.getCurrentIndex();
            int itemIndex = lastPlaylistIndex;
            if (itemIndex >= 0 && itemIndex < playerManager.playlist.size()) {
                playlistRecyclerView.scrollToPosition(itemIndex);
            }
        }
        // play list
        playlistExpandableLayout = findViewById(R.id.expandable_recyclerView_layout);
        // playlist close list item
        closeListButton = findViewById(R.id.btn_CloseList);
        // Collapses or expands the playlist panel; the toolbar menu item toggles the same layout.
        closeListButton.setOnClickListener(v -> {
            if (playlistExpandableLayout != null) {
                playlistExpandableLayout.toggle();
            }
        });
        // make sure layout matches the current orientation
        int currentOrientation = getOrientation();
        // Applies the margins and skip-button visibility for the orientation at startup, because
        // onConfigurationChanged only reports later changes.
        updateLayoutForOrientation(currentOrientation);
    }

    /**
     * Maps the player's modes to the same icons the repeat button cycles through, checking shuffle
     * first so it wins over any repeat mode.
     */
    private void updateRepeatModeIcon() {
        if (playerManager.getPlayer() == null) {
            return;
        }
        if (playerManager.getPlayer().getShuffleModeEnabled()) {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.SHUFFLE);
        } else if ( playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_OFF) {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
        } else if ( playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
        } else {
            repeatModeButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
        }
    }

    /**
     * Records an interaction first so the update loop does not hide the controls on its next tick;
     * when locked, only the unlock button is revealed.
     */
    private void showControls() {
        recordUserInteraction();
        if (!controlsLocked) {
            if (playerControlView != null) {
                playerControlView.show();
                volumeRegion.setVisibility(View.VISIBLE);
                brightnessRegion.setVisibility(View.VISIBLE);
            }
        } else {
            if (enableAllControlButton != null) {
                enableAllControlButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets only layout flags, so the system bars show again while content stays laid out behind
     * them and the video does not shift as the bars come and go.
     */
    private void setFullscreenLayout() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    /**
     * Builds a dialog from the info layout, filling each field from the VideoItem; the format
     * comes from FileUtils using the file path.
     */
    private void showVideoInfoDialog(VideoItem videoItem) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams")
        View mView = getLayoutInflater().inflate(R.layout.content_video_info, null);
        TextView videoTitle = mView.findViewById(R.id.txtVideoTitle);
        videoTitle.setText(videoItem.getTitle());
        TextView videoLocation = mView.findViewById(R.id.txtLocation_value);
        videoLocation.setText(videoItem.getPath());
        TextView videoFormat = mView.findViewById(R.id.txtFormat_value);
        String fileFormat = FileUtils.getFileFormat(videoItem.getPath());
        videoFormat.setText(fileFormat);
        TextView videoLenght = mView.findViewById(R.id.txtDuration_value);
        videoLenght.setText(videoItem.getDuration());
        TextView dateAdded = mView.findViewById(R.id.txtDateAdded_value);
        dateAdded.setText(videoItem.getDateAdded());
        TextView videoSize = mView.findViewById(R.id.txtFileSize_value);
        videoSize.setText(videoItem.getFileSize());
        TextView resolution = mView.findViewById(R.id.txResolution_value);
        resolution.setText(videoItem.getResolution());

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Decide how brightness should be handle and execute it.
     *
     * @param brightness brightness level obtained
     */
    private void setScreenBrightness(int brightness) {
        // variable to store brightness value
        int nbrightness = brightness;
        // keep brightness at least 5
        if (brightness <= 5) {
            // The floor of 5 keeps the window from going fully dark: a progress of 3 becomes 5, or
            // 0.05. A progress of 80 gives 0.8.
            nbrightness = 5;
        }
        // Apply brightness
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Sets a brightness override for this window only; the system brightness setting read by
        // getSystemBrightness is not changed.
        lpa.screenBrightness = nbrightness / (float) 100;
        getWindow().setAttributes(lpa);
    }

    private void updateLayoutForOrientation(int newOrientation) {
        // Portrait hides the 10-second skip layouts and uses a 10 dp end margin; landscape shows
        // them and uses 50. Other orientation values change nothing.
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (skipPreviousLayout != null) {
                skipPreviousLayout.setVisibility(View.GONE);
            }
            if (skipNextLayout != null) {
                skipNextLayout.setVisibility(View.GONE);
            }

            if (toolbar != null) {
                // so toolbar compliment other control button in portrait mode
                ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                // The density is truncated to an int before multiplying, so at 2.75 this gives 10
                // * 2 = 20 pixels rather than 27.
                toolbarParams.setMarginEnd(10 * (int) getDisplayDensity());
            }

            if (expandControlButton != null) {
                // so expandControlButton compliment other control button in portrait mode
                ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                buttonParams.setMarginEnd(10 * (int) getDisplayDensity());

            }
        } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (toolbar != null) {
                // so toolbar compliment other control button in landscape mode
                ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                toolbarParams.setMarginEnd(50 * (int) getDisplayDensity());
            }

            if (expandControlButton != null) {
                // so expandControlButton compliment other control button in landscape mode
                ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                buttonParams.setMarginEnd(50 * (int) getDisplayDensity());
            }

            if (skipPreviousLayout != null) {
                skipPreviousLayout.setVisibility(View.VISIBLE);
            }
            if (skipNextLayout != null) {
                skipNextLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the orientation and shows its icon; updateRotationIcon also saves it to
     * preferences.
     */
    private void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
        updateRotationIcon(orientation);
    }

    /**
     * Picks the icon for portrait, landscape or sensor values and leaves it unchanged for others.
     * The braceless if covers only the switch, so the orientation is saved to preferences on every
     * call, even when rotationButton is null.
     */
    private void updateRotationIcon(int orientation) {
        if (rotationButton != null)
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.PHONE_ROTATE_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    rotationButton.setIcon(MaterialDrawableBuilder.IconValue.SCREEN_ROTATION);
                    break;
                default:
                    break;
            }
        // Save new screen orientation to share prefs
        PrefManager.getInstance(this).setOrientation(orientation);
    }

    /**
     * Called by every control the user touches, pushing back the 3-second idle hide in the update
     * loop.
     */
    private void recordUserInteraction() { // update last UserInteractionTime
        lastInteractionTime = System.currentTimeMillis();
    }

    /**
     * Converts the system brightness setting from 0-255 to 0-100 with integer division. For
     * example, 128 * 100 / 255 gives 50; 70 is used when the setting cannot be found.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;

        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            systemBrightness = 70;

        }
        return systemBrightness;
    }

    private int getOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    /**
     * Pixels per density-independent pixel, used by updateLayoutForOrientation to turn dp margins
     * into pixels.
     */
    private float getDisplayDensity() {
        float density = getResources().getDisplayMetrics().density;
        return density;
    }

    /**
     * Mirrors showControls: unlocked hides the control view and both slider regions, locked hides
     * only the unlock button.
     */
    private void hideControls() {
        if (!controlsLocked) {
            if (playerControlView != null) {
                playerControlView.hide();
            }
            if (volumeRegion != null) {
                volumeRegion.setVisibility(View.GONE);
            }
            if (brightnessRegion != null) {
                brightnessRegion.setVisibility(View.GONE);
            }
        } else {
            if (enableAllControlButton != null) {
                enableAllControlButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Immersive mode hides both the status and navigation bars until the user swipes from an edge;
     * the layout flags keep the content size the same as in setFullscreenLayout.
     */
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Reads the music stream's current index, the stream the volume bar controls; returns 0 if no
     * AudioManager is available.
     */
    private int getCurrentVolume() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * First nudges the music stream one step toward the target, raising when the target is equal
     * or higher, and then sets the exact index. For example, from 5 to 8 it raises to 6 and then
     * sets 8. Flags of 0 show no system volume UI, and any exception from either call is ignored.
     */
    public void setVolume(int volume) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = getCurrentVolume();

        if (audio != null) {
            int adjustVariable;
            if (volume >= currentVolume) {
                adjustVariable = AudioManager.ADJUST_RAISE;
            } else {
                adjustVariable = AudioManager.ADJUST_LOWER;
            }

            try {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        adjustVariable, 0);
            } catch (Throwable e) {
            }

        }

        if (audio != null) {
            try {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns the music stream's maximum index, raised to at least 1 so the seek bar max is never
     * 0; a result of 0 becomes 1. Returns -1 only if the query throws.
     */
    private int getMaxVolume() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = 0;
        try {
            if (audio != null) {
                maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
        return maxVolume >= 1 ? maxVolume : 1;
    }

    /**
     * Obtain system window width and height
     *
     * @return a Point object containing the system window width and height
     */
    private Point getScreenSize() {
        // Fills a Point with the default display's width and height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize;
    }


    private void releaseResources() {
    }


    /**
     * On API 22 and below there is no runtime overlay permission, so it switches straight to the
     * popup. Otherwise it switches if canDrawOverlays already allows it, or opens this package's
     * overlay settings when showDialog is true. The settings result comes back through
     * onActivityResult, which calls again with showDialog false so a refusal does not reopen
     * settings.
     */
    @SuppressLint("NewApi")
    // Method that check for overlay permission
    public void requestOverlayPermission(Context context, boolean showDialog) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            exitActivity();
            return;
        }
        // check if permission already granted
        if (Settings.canDrawOverlays(context)) { // this is allowed
            exitActivity();
        } else {
            if (showDialog) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent, overlayRequestCode);

            }
        }
    }


    /**
     * No-op; preview images come from the loader set on previewTimeBar in setupControls.
     */
    @Override
    public void onStartPreview(PreviewView previewBar, int position) {
    }

    @Override
    public void onPreview(PreviewView previewBar, int position, boolean fromUser) {
    }

    @Override
    public void onStopPreview(PreviewView previewBar, int position) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Shows the popup player with PlayerManager's video service, then marks exiting so the onStop
     * that follows finish does not pause playback.
     */
    public void exitActivity() {
        PlayerManager.getInstance().popupPlayer.show(playerManager.videoService, true);
        // keeps playback running when this activity stops
        exiting = true;
        finish();
    }

    /**
     * Receiving result of the overlay permission screen; opens the popup if the permission is granted.
     */

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // Only the overlay-permission request is handled; the permission is checked again without
        // a dialog, and the screen stays open if it is still missing.
        if (overlayRequestCode == requestCode) {
            requestOverlayPermission(this, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // on rotation change
        super.onConfigurationChanged(newConfig);
        // Reapplies margins and skip-button visibility for the new orientation.
        updateLayoutForOrientation(newConfig.orientation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses only when background audio is off, the stop was not caused by exitActivity, and
        // the player exists and is set to play. Clearing exiting afterward makes later stops
        // behave normally.
        if (!PrefManager.getInstance(this).isBackgroundAudioEnabled() && !exiting && playerManager.getPlayer() != null && playerManager.getPlayer().getPlayWhenReady()) {
            playerManager.togglePause();
        }
        exiting = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the overflow menu whose items are handled in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item toggles the playlist panel and re-hides the system bars; info opens the
        // details dialog and share opens a chooser built by FileUtils, both only when an item is
        // current. False is returned in every case.
        int id = item.getItemId();
        if (id == R.id.action_menu) {
            if (playlistExpandableLayout != null) {
                playlistExpandableLayout.toggle();
                hideSystemBars();
            }
        } else if (id == R.id.action_info) {
            if (playerManager.currentItem != null) {
                showVideoInfoDialog(playerManager.currentItem);
            }
        } else if (id == R.id.action_share) {
            if (playerManager.currentItem != null) {
                Intent shareIntent = FileUtils.createShareIntent(this, playerManager.currentItem);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
            }
        }
    return false;
    }

    @Override
    public void onPause() {
        // Removing the callbacks stops the update loop while the activity is not in the
        // foreground.
        super.onPause();
        releaseResources();
        if (controlContainer != null) {
            controlContainer.removeCallbacks(updateRunnable);
        }
    }

    @Override
    public void onResume() {
        // Reposts the update loop 500 ms ahead; controlContainer is null only when setupControls
        // returned early for lack of a player.
        super.onResume();
        // restart the periodic UI updates
        if (controlContainer != null) {
            controlContainer.postDelayed(updateRunnable, 500);
        }
    }


}
