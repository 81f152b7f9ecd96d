/*
 * Exercises the player screen and the video service on the fixture library. open adds a listener
 * to the service's player before any tap, so states records every playback state. It then taps the
 * named video in the Videos tab, builds PlayVideoActivity from the started intent and waits for
 * STATE_ENDED, so each test starts from a video already played to its end. Player state is read
 * through the manager's player, and the time bar and play/pause drawable are read by reflection on
 * private fields. The tests then drive buttons, menu items, seek bars, lifecycle steps and
 * notification actions, and check the player, playlist and views.
 */
package com.rb.hd.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.PlayVideoActivity;
import com.rb.hd.mxplayer.customizeUI.PlayPauseDrawable;
import com.rb.hd.mxplayer.fragment.SharedVideoList;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {
    /**
     * Playback states in the order the service's player reports them, filled by the listener that
     * open adds.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Kept so tests can move the screen through pause, stop, restart and resume.
     */
    private ActivityController<PlayVideoActivity> screen;
    private PlayVideoActivity activity;

    /** Taps the named video in the Videos tab, opens the player screen it starts and lets the video play out. */
    private void open(String title) {
        // Added before the tap so the states of the first preparation are not missed.
        service.getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                states.add(state);
            }
        });
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idle();
        rows(SharedVideoList.recyclerView);
        int at = 0;
        // Finds the adapter position of the title by scanning sharedVideos; a title that is absent
        // runs past the end and throws.
        while (!SharedVideoList.sharedVideos.get(at).getTitle().equals(title)) {
            at++;
        }
        // Uses the adapter position found above, so the clicked row matches the list entry even if
        // child order differs.
        SharedVideoList.recyclerView.findViewHolderForAdapterPosition(at).itemView.performClick();
        screen = Robolectric.buildActivity(PlayVideoActivity.class, nextStarted(main)).setup();
        activity = screen.get();
        // Waiting for the end fixes the position at the video's duration, which the skip checks
        // build on.
        assertTrue(waitFor(() -> states.contains(Player.STATE_ENDED)));
    }

    private SimpleExoPlayer player() {
        return manager.getPlayer();
    }

    private String playing() {
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The playlist's item that many places from the given one (wrapping) is current and the one prepared. */
    private void assertPlays(int from, int offset) {
        int size = manager.playlist.size();
        // Adding size before the modulo keeps a negative offset in range: from 0 with offset -1
        // and size 3, (0 - 1 + 3) % 3 = 2, the last item.
        assertEquals(manager.playlist.get((from + offset + size) % size), manager.currentItem);
        // The prepared media item's URI string is compared with the item's path, so both must be
        // in the same form.
        assertEquals(manager.currentItem.getPath(), playing());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle runs the work the click posts before any assertion.
        idle();
    }

    /** A private field of a view's class: what it shows where the class has no getter. */
    private static Object field(Class<?> type, Object of, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            // A field that cannot be found or read fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** What the time bar shows (DefaultTimeBar has no getters). */
    private static long shown(View bar, String name) {
        // The value is cast from a boxed Long, so the name must refer to a long field.
        return (long) field(DefaultTimeBar.class, bar, name);
    }

    /** Whether the play/pause button draws the play icon. */
    private boolean showsPlayIcon() {
        return (boolean) field(PlayPauseDrawable.class, ((ImageView) activity.findViewById(R.id.btnPlayPause)).getDrawable(), "play");
    }

    @Test
    public void tappedVideoPlaysWithItsTitleAndTimeBar() {
        open("city");
        assertTrue(playing().endsWith("/Movies/city.wav"));
        // The video must have been ready before it ended.
        assertTrue(states.indexOf(Player.STATE_READY) < states.indexOf(Player.STATE_ENDED));
        assertTrue(manager.isPlaying());
        View bar = activity.findViewById(R.id.previewTimebar);
        // city lasts two seconds, so once it has ended the bar shows both duration and position as
        // 2000 ms.
        assertTrue(waitFor(() -> shown(bar, "duration") == 2000 && shown(bar, "position") == 2000));
        assertEquals("city", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void playPauseSkipTenSecondsDragTimeBarAndNextPrevious() throws IOException {
        // A 25 s file leaves room for several 10 s skips in both directions.
        writeWav(new File(movies, "long.wav"), 25);
        open("long");
        click(R.id.btnPlayPause);
        assertFalse(player().getPlayWhenReady());
        assertTrue(showsPlayIcon());
        int back = R.id.btn_skip_pre_10s, ahead = R.id.btn_skip_next_10s;
        // Starting at the end, 25000: ahead stays put; three steps back give 15000, 5000 and then
        // 0, because going back stops at zero; three steps ahead give 10000, 20000 and again
        // 20000, since a skip that would pass 25000 leaves the position unchanged.
        int[] buttons = {ahead, back, back, back, ahead, ahead, ahead};
        long[] positions = {25000, 15000, 5000, 0, 10000, 20000, 20000};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(positions[i], player().getCurrentPosition());
        }
        // a drag of the time bar seeks there, and the bar follows the player again once it is let go
        View bar = activity.findViewById(R.id.previewTimebar);
        assertTrue(waitFor(() -> shown(bar, "duration") == 25000));
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one time stamp and lie a quarter of the way along the bar, so
            // the seek lands early in the 25 s video.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        }
        long dragged = player().getCurrentPosition();
        // The check only bounds the result between 0 and 10000, not the exact 6250 that a quarter
        // of 25000 would give.
        assertTrue(dragged > 0 && dragged < 10000);
        click(ahead);
        // The bar, no longer dragged, must show the skip taken from the dragged point.
        assertTrue(waitFor(() -> shown(bar, "position") == dragged + 10000));
        click(R.id.btnPlayPause);
        assertTrue(player().getPlayWhenReady());
        assertFalse(showsPlayIcon());

        // After one next, two previous presses should land one item before at, wrapping around the
        // playlist.
        int at = manager.getCurrentIndex();
        click(R.id.btn_skip_next);
        assertPlays(at, 1);
        click(R.id.btn_skip_pre);
        click(R.id.btn_skip_pre);
        assertPlays(at, -1);
    }

    @Test
    public void repeatResizeRotationAndLockCycle() {
        open("beach");
        MaterialIconView repeat = activity.findViewById(R.id.btn_repeatMode);
        // The first press turns on shuffle, with repeat off and the shuffle icon; the next three
        // presses cycle repeat all, repeat one and off, with shuffle off.
        int[] modes = {Player.REPEAT_MODE_OFF, Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF};
        IconValue[] icons = {IconValue.SHUFFLE, IconValue.REPEAT, IconValue.REPEAT_ONCE, IconValue.REPEAT_OFF};
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_repeatMode);
            assertEquals(i == 0, player().getShuffleModeEnabled());
            assertEquals(modes[i], player().getRepeatMode());
            assertEquals(icons[i], repeat.getIcon());
        }
        PlayerView view = activity.findViewById(R.id.player_view);
        // Each press advances PlayerView's resize mode by one and wraps from 4 (zoom) back to 0
        // (fit).
        for (int mode : new int[] {1, 2, 3, 4, 0}) {
            click(R.id.btnResize);
            assertEquals(mode, view.getResizeMode());
        }

        MaterialIconView rotation = activity.findViewById(R.id.btn_btnRotation);
        int[] turns = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR};
        IconValue[] turnIcons = {IconValue.PHONE_ROTATE_PORTRAIT, IconValue.PHONE_ROTATE_LANDSCAPE, IconValue.SCREEN_ROTATION};
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_btnRotation);
            assertEquals(turns[i], activity.getRequestedOrientation());
            assertEquals(turnIcons[i], rotation.getIcon());
            // A newly built player screen gets the same orientation, so the choice outlives the
            // activity.
            assertEquals(turns[i], Robolectric.buildActivity(PlayVideoActivity.class).setup().get().getRequestedOrientation());
        }

        View controls = activity.findViewById(R.id.player_control_view);
        View unlock = activity.findViewById(R.id.btnEnableAllControl);
        // Locking hides all controls; the unlock button brings them back and hides itself.
        click(R.id.btnLock);
        assertEquals(View.GONE, controls.getVisibility());
        click(R.id.btnEnableAllControl);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, unlock.getVisibility());
    }

    @Test
    public void brightnessAndVolumeSeekBars() {
        // Brightness is set before opening so the screen reads it at start: 51 / 255 = 0.2, hence
        // 20.
        android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 51);
        open("beach");
        SeekBar brightness = activity.findViewById(R.id.seekBar_brightness);
        assertEquals(20, brightness.getProgress()); // the system's 0-255 on the bar's 0-100
        // The listener is called directly with progress 40, which sets the window brightness to 40
        // / 100 = 0.4.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 40, true);
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        SeekBar volume = activity.findViewById(R.id.seekBar_volume);
        // Progress maps one-to-one onto STREAM_MUSIC volume: 7 gives 7.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 7, true);
        assertEquals(7, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playlistPanelInfoAndShare() {
        open("beach");
        View panel = activity.findViewById(R.id.expandable_recyclerView_layout);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.btn_CloseList);
        assertEquals(View.GONE, panel.getVisibility());

        RecyclerView list = activity.findViewById(R.id.recyclerView_playlist);
        assertEquals(3, rows(list).size());
        int at = manager.getCurrentIndex();
        // Child index equals playlist position here because all three rows are laid out; tapping
        // the row after the current one, wrapped, plays it.
        list.getChildAt((at + 1) % 3).performClick();
        assertPlays(at, 1);
        String removed = rows(list).get(0);
        // Removing the first row shrinks the manager's playlist at once; the list view updates
        // later, hence the wait.
        list.getChildAt(0).findViewById(R.id.btn_remove_to_playingList).performClick();
        assertEquals(2, manager.playlist.size());
        assertTrue(waitFor(() -> rows(list).size() == 2));
        assertFalse(rows(list).contains(removed));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        // The info dialog shows the current item's title.
        TextView title = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtVideoTitle);
        assertEquals(manager.currentItem.getTitle(), title.getText().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The started intent is a chooser whose wrapped ACTION_SEND carries the current file as
        // its stream URI.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(manager.currentItem.getPath()));
    }

    @Test
    public void backgroundAudioDecidesWhetherLeavingPauses() {
        open("beach");
        click(R.id.btn_bgAudio);
        // With background audio on, pausing and stopping the screen leaves the player running;
        // after it is turned off, the same lifecycle pauses playback.
        assertTrue(PrefManager.getInstance(app).isBackgroundAudioEnabled());
        screen.pause().stop();
        assertTrue(player().getPlayWhenReady());
        screen.restart().resume();
        click(R.id.btn_bgAudio);
        assertFalse(PrefManager.getInstance(app).isBackgroundAudioEnabled());
        screen.pause().stop();
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void notificationActionsReachTheService() {
        open("beach");
        int at = manager.getCurrentIndex();
        // Three actions, which the checks below show to be previous, play/pause and next.
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;
        assertEquals(3, actions.length);
        fire(actions[1]);
        assertFalse(player().getPlayWhenReady());
        fire(actions[1]);
        assertTrue(player().getPlayWhenReady());
        fire(actions[2]);
        assertPlays(at, 1);
        fire(actions[0]);
        assertPlays(at, 0);
    }

    private void fire(Notification.Action action) {
        // Feeds the intent saved in the action's PendingIntent straight to onStartCommand, as the
        // system would deliver it.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
        idle();
    }

    @Test
    public void videoOpenedFromAnotherAppIsPlayed() throws IOException {
        File file = new File(temp.getRoot(), "sent.wav");
        writeWav(file, 1);
        // A file outside the library, sent with ACTION_VIEW and a video type, must play to its end
        // with play-when-ready still on.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*");
        Robolectric.buildActivity(FirstActivity.class, view).setup();
        assertTrue(waitFor(() -> manager.videoService != null && player().getPlaybackState() == Player.STATE_ENDED));
        assertEquals(Uri.fromFile(file).toString(), playing());
        assertTrue(player().getPlayWhenReady());
    }
}
