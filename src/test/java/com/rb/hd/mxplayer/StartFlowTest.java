/*
 * Drives the app's start and settings flows through Robolectric: a splash that asks for storage
 * access and then opens the main screen, the main screen's banner and rate dialog, and the
 * settings screen's background-audio switch and colour grid. Each step builds the next activity
 * from the intent the previous one started, taken with nextStarted, so a flow is followed one
 * screen at a time. Timed work is released by moving the main looper's clock with idleFor, and
 * each wait is sized so that a step either has or has not happened by then. Preferences written
 * through PrefManager carry over between screens within a test, which is how a chosen colour
 * reaches a relaunched main screen.
 */
package com.rb.hd.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.FolderDetailActivity;
import com.rb.hd.mxplayer.activity.SettingsActivity;
import com.rb.hd.mxplayer.activity.Splash_activity;
import com.rb.hd.mxplayer.folder.FolderItem;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestBase {
    /**
     * answer() pairs each of these names with one result, so the names and results arrays keep the
     * same length and order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due on the way;
     * the splash's delayed steps only happen through this.
     */
    private static void idleFor(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads nextStarted until it gives null and reports whether any intent targets FirstActivity;
     * implicit intents, with no component, are passed over. Intents read here are used up, so a
     * later call only sees starts made after this one.
     */
    private static boolean startedMain(Activity from) {
        for (Intent next; (next = nextStarted(from)) != null; ) {
            if (next.getComponent() != null && FirstActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reaches settings the way a user does: a new main screen, its settings menu item, then a
     * SettingsActivity built from the intent main started; the idle lets the settings lists fill
     * before they are read.
     */
    private SettingsActivity openSettings() {
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
        idle();
        return settings;
    }

    /**
     * Resolves a colour resource through the application context, giving the plain value that
     * themed views are compared against.
     */
    private int color(int res) {
        return ContextCompat.getColor(app, res);
    }

    /**
     * Worked path: denied with a rationale to show, the splash asks again and stays put for 3 s;
     * once granted it opens main within 2.1 s; a fresh splash denied with no rationale makes no
     * new request and opens main anyway.
     */
    @Test
    public void splashAsksForStorageUntilGrantedOrRefusedForGoodThenGoesOn() {
        shadowOf(app).denyPermissions(STORAGE);
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        // Lets the splash reach its permission request; 100 is the request code it uses.
        idleFor(600);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // With a rationale to show, the denial is one the user may still change, so the splash is
        // expected to ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        answer(splash, PackageManager.PERMISSION_DENIED);
        // A different last-request object proves a second request was made.
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        idleFor(3000);
        // Still denied, so main has not been started even after 3 s.
        assertFalse(startedMain(splash));

        // The grant is made before answering, so any permission check the app makes agrees with
        // the granted result.
        shadowOf(app).grantPermissions(STORAGE);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        idleFor(2100);
        assertTrue(startedMain(splash));

        // "don't ask again": the system denies at once, so asking again would never end
        shadowOf(app).denyPermissions(STORAGE);
        Splash_activity refused = Robolectric.buildActivity(Splash_activity.class).setup().get();
        idleFor(600);
        asked = shadowOf(refused).getLastRequestedPermission();
        // No rationale right after a denial is how Android marks a request the user refused for
        // good.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        answer(refused, PackageManager.PERMISSION_DENIED);
        // The last request is the same object, so no new one was made.
        assertSame(asked, shadowOf(refused).getLastRequestedPermission());
        idleFor(2100);
        assertTrue(startedMain(refused));
    }

    /** The user's answer to the permission request, delivered as the system does. */
    private static void answer(Activity activity, int result) {
        // The permission request was recorded as an activity started for result; giving that same
        // intent a result carrying these extras is what reaches the activity's permission
        // callback.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
    }

    @Test
    public void splashGoesOnWithoutNetworkAndMainScreenHidesTheUnfilledBanner() {
        // The banner is already gone after idling on a connected device, since it never fills
        // here.
        FirstActivity withNetwork = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, withNetwork.findViewById(R.id.fm_banner_ad).getVisibility());

        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        // 1800 ms is enough for the splash to go on with no network at all.
        idleFor(1800);
        assertTrue(startedMain(splash));
        FirstActivity offline = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, offline.findViewById(R.id.fm_banner_ad).getVisibility());
    }

    @Test
    public void rateDialogOpensTheStorePageOrCloses() {
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        main.showRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_rate_us).performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.rb.hd.mxplayer", store.getDataString());
        assertFalse(dialog.isShowing());

        // The dialog is shown afresh, so getLatestDialog gives the new one; Cancel only dismisses
        // it.
        main.showRateDialog();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted(main));
    }

    @Test
    public void settingsSwitchesBackgroundAudioAndPicksAColour() {
        // Set before settings opens so the switch starts checked.
        PrefManager.getInstance(app).setBackgroundAudioEnabled(true);
        SettingsActivity settings = openSettings();
        Switch audio = settings.findViewById(R.id.backgroundAudioSwitch);
        assertTrue(audio.isChecked());
        // Each click flips both the stored preference and the shared service's playback, as the
        // asserts after each click show.
        audio.performClick();
        assertFalse(PrefManager.getInstance(app).isBackgroundAudioEnabled());
        assertFalse(service.isPlaying());
        audio.performClick();
        assertTrue(PrefManager.getInstance(app).isBackgroundAudioEnabled());
        assertTrue(service.isPlaying());

        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        // Eleven colours; with fresh preferences index 0 carries the tick.
        assertEquals(11, rows(grid).size());
        assertEquals("0", chosen(grid));
        // Tapping child 5 stores theme index 5; the grid is read again before chosen, and then
        // only child 5 shows the tick.
        grid.getChildAt(5).performClick();
        assertEquals(5, PrefManager.getInstance(app).getThemeIndex());
        rows(grid);
        assertEquals("5", chosen(grid));
    }

    /** The places of the colours that show the tick. */
    private static String chosen(RecyclerView grid) {
        // Collects the child positions whose tick is visible, space separated: a tick on child 5
        // alone gives " 5", trimmed to "5"; ticks on 0 and 5 would give "0 5"; none gives an empty
        // string.
        String marked = "";
        for (int i = 0; i < grid.getChildCount(); i++) {
            marked += grid.getChildAt(i).findViewById(R.id.btn_choice).getVisibility() == View.VISIBLE ? " " + i : "";
        }
        return marked.trim();
    }

    @Test
    public void chosenColourRelaunchesMainScreenInThatTheme() {
        SettingsActivity settings = openSettings();
        RecyclerView grid = settings.findViewById(R.id.recyclerView);
        rows(grid);
        grid.getChildAt(5).performClick();
        // Back after a change of colour starts main afresh and finishes settings.
        settings.onBackPressed();
        Intent relaunch = nextStarted(settings);
        assertEquals(FirstActivity.class.getName(), relaunch.getComponent().getClassName());
        // The mask limits the check to these two flags: both must be set, and any others may be
        // set too.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, relaunch.getFlags() & task);
        assertTrue(settings.isFinishing());

        // Main built from the relaunch intent wears theme 5, whose primary is nice_blue and whose
        // pager background is nice_blue_light.
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class, relaunch).setup().get();
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(color(R.color.nice_blue), primary.data);
        assertEquals(color(R.color.nice_blue_light), ((ColorDrawable) main.findViewById(R.id.viewPager).getBackground()).getColor());

        // Leaving with no change finishes settings and starts nothing.
        SettingsActivity unchanged = openSettings();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        assertNull(nextStarted(unchanged));

        // Up after choosing index 2 relaunches main just as back does.
        SettingsActivity up = openSettings();
        rows(up.findViewById(R.id.recyclerView));
        ((RecyclerView) up.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        up.onSupportNavigateUp();
        assertTrue(startedMain(up));
        // FolderDetailActivity gets no intent here, so the folder is set on manager before it is
        // built; its list then shows theme 2's nice_pink_light.
        manager.folder = new FolderItem("Movies", movies.getPath());
        // created and started only
        FolderDetailActivity folder = Robolectric.buildActivity(FolderDetailActivity.class).create().start().get();
        View list = folder.findViewById(R.id.recyclerView);
        assertEquals(color(R.color.nice_pink_light), ((ColorDrawable) list.getBackground()).getColor());
    }
}
