/*
 * Checks playback in a floating overlay window. popup finds the window whose layout type is
 * TYPE_APPLICATION_OVERLAY among those the window manager shadow holds. plays polls until the
 * service's player is playing the given URI past position zero. The tests cover three cases:
 * asking for the overlay permission when a video is opened from outside, moving a running video
 * from the player screen into the popup and closing it, and sending a tapped video into a popup
 * already open.
 */
package com.rb.hd.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.PlayVideoActivity;
import com.rb.hd.mxplayer.fragment.SharedVideoList;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PopupTest extends AppTestBase {

    /**
     * Builds the main screen and reads the Videos list once so its rows exist as children for tap.
     */
    private FirstActivity main() {
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idle();
        rows(SharedVideoList.recyclerView);
        return main;
    }

    /** Row i of the Videos tab: taps it, or with options, taps its "play in popup" in the options sheet. */
    private static void tap(int i, boolean inPopup) {
        // Treats child index i as row i, so that row must be laid out.
        View row = SharedVideoList.recyclerView.getChildAt(i);
        if (!inPopup) {
            row.performClick();
            return;
        }
        // iv_allvideo_nonscroll opens the row's options sheet, which is then taken as the latest
        // dialog.
        row.findViewById(R.id.iv_allvideo_nonscroll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_popup).performClick();
    }

    private View popup() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                return view;
        }
        // Null means no overlay window is open.
        return null;
    }

    /** The service's player has the given video and plays it on. */
    private boolean plays(String path) {
        // A position above zero shows that playback has advanced, not only that it was requested.
        return waitFor(() -> service.getPlayer().getPlayWhenReady() && service.getPosition() > 0
                && path.equals(service.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString()));
    }

    @Test
    public void withoutOverlayPermissionTheAppAsksAndOpensThePopupOnceGranted() {
        // No overlay permission has been granted yet, so opening this URI must ask for it before
        // any popup appears.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(movies, "city.wav")));
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class, view).setup().get();
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // The request points the overlay settings screen at this app's own package.
        assertEquals("package:" + app.getPackageName(), ask.intent.getDataString());
        assertNull(popup());
        // the system hands the result back only to an activity still there
        assertFalse(main.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission and then delivering RESULT_OK for the request must open the
        // popup and start the requested video.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertNotNull(popup());
        assertTrue(plays(view.getData().toString()));
    }

    @Test
    public void popupButtonGoesOnPlayingInAnOverlayWindowUntilClosed() throws IOException {
        writeWav(new File(movies, "long.wav"), 20);
        ShadowSettings.setCanDrawOverlays(true);
        FirstActivity main = main();
        // Finds the row of long.wav by path rather than assuming its position.
        for (int i = 0; i < SharedVideoList.sharedVideos.size(); i++) {
            if (SharedVideoList.sharedVideos.get(i).getPath().endsWith("long.wav"))
                tap(i, false);
        }
        ActivityController<PlayVideoActivity> screen =
                Robolectric.buildActivity(PlayVideoActivity.class, nextStarted(main)).setup();
        // played through, paused, then 10 s back: the player stands at a known place
        assertTrue(waitFor(() -> service.getPlayer().getPlaybackState() == Player.STATE_ENDED));
        screen.get().findViewById(R.id.btnPlayPause).performClick();
        screen.get().findViewById(R.id.btn_skip_pre_10s).performClick();
        long at = service.getPosition();
        // 20000 at the end minus 10 s leaves 10000.
        assertEquals(10000, at);

        screen.get().findViewById(R.id.btn_popup).performClick();
        // The popup button finishes the player screen; its lifecycle is then run through destroy,
        // and the popup must outlive it.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        View popup = popup();
        // The overlay reuses the service's player instance, so playback goes on rather than
        // restarting.
        assertSame(service.getPlayer(), ((PlayerView) popup.findViewById(R.id.popup_player_view)).getPlayer());
        assertTrue(service.getPosition() >= at);
        // The position must not go back and must keep advancing past 10000.
        assertTrue(waitFor(() -> service.getPosition() > at));
        assertTrue(service.getPlayer().getPlayWhenReady());

        popup.findViewById(R.id.popup_close).performClick();
        // Closing removes the overlay window, clears the manager's popup flag and pauses the
        // player.
        assertNull(popup());
        assertFalse(manager.isPopupPlaying());
        assertFalse(service.getPlayer().getPlayWhenReady());
    }

    @Test
    public void tappingAVideoWhileThePopupPlaysPlaysItInThePopup() {
        ShadowSettings.setCanDrawOverlays(true);
        FirstActivity main = main();
        // Opens row 0 in the popup through its options sheet.
        tap(0, true);
        View popup = popup();
        assertNotNull(popup);

        tap(2, false);
        // While the popup plays, a plain tap starts no activity, and the same overlay view plays
        // row 2's video.
        assertNull(nextStarted(main));
        assertSame(popup, popup());
        assertTrue(plays(SharedVideoList.sharedVideos.get(2).getPath()));
    }
}
