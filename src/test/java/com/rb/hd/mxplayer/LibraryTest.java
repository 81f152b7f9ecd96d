/*
 * Drives the library screens against the fixture videos: party (1 s) in Camera, and beach (3 s)
 * and city (2 s) in Movies. Each test opens FirstActivity through openMain, which also keeps it in
 * the main field for later intent checks, or goes on into the Movies folder through openMovies.
 * List contents are read through shown, which settles the main looper so posted updates and item
 * animations finish before rows are compared; row maps a text prefix back to the child view to
 * click. The tests cover both tabs, the grid/list switch, folder sorting, multi-select share and
 * delete, playback without a bound service, and search.
 */
package com.rb.hd.mxplayer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.FolderDetailActivity;
import com.rb.hd.mxplayer.activity.PlayVideoActivity;
import com.rb.hd.mxplayer.activity.SearchActivity;
import com.rb.hd.mxplayer.fragment.DefaultFragment;
import com.rb.hd.mxplayer.fragment.SharedVideoList;
import com.rb.hd.mxplayer.kxUtil.PrefManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppTestBase {
    /**
     * Set by openMain; tests read the intents this screen starts from it.
     */
    private FirstActivity main;

    private FirstActivity openMain() {
        main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Clicks the Movies folder row and builds FolderDetailActivity from the intent that click
     * starts, so the detail screen gets whatever extras the app passes.
     */
    private FolderDetailActivity openMovies() {
        openMain();
        row(DefaultFragment.recyclerView, "Movies").performClick();
        FolderDetailActivity detail = Robolectric.buildActivity(FolderDetailActivity.class, nextStarted(main)).setup().get();
        settle();
        return detail;
    }

    /** Lets posted work and the lists' animations finish. */
    private static void settle() {
        // Advancing the clock by a second, rather than only running tasks already due, lets
        // delayed posts and animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> shown(RecyclerView list) {
        // The first read is discarded; it brings the list up to date, and the settle lets any
        // updates it triggered finish before the rows are read again.
        rows(list);
        settle();
        return rows(list);
    }

    private static View row(RecyclerView list, String text) {
        List<String> rows = shown(list);
        // Picks the first row whose text starts with the given text and returns the child at that
        // index, which assumes every row is laid out as a child in list order; get throws if no
        // row matches.
        return list.getChildAt(rows.indexOf(rows.stream().filter(r -> r.startsWith(text)).findFirst().get()));
    }

    /** The colour of the solid shape the layout button shows. */
    private int layoutIcon() {
        // Throws ClassCastException if the background is not a GradientDrawable; the default
        // colour of its colour state list is what the tests compare.
        return ((GradientDrawable) main.findViewById(R.id.iv_main_layout_change).getBackground()).getColor().getDefaultColor();
    }

    /** A finger held on the row, then lifted. */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        // The settle between down and up lets the long-press timeout fire while the finger is
        // still down; the up event comes a second after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    private static String title(FolderDetailActivity detail) {
        return detail.getSupportActionBar().getTitle().toString();
    }

    private static boolean inMenu(FolderDetailActivity detail, int id) {
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    @Test
    public void videosTabListsEveryVideoWithTitleAndDuration() {
        // fl_change leaves the default grid for list rows, which carry both title and duration.
        openMain().findViewById(R.id.fl_change).performClick();
        assertEquals(asList("party | 0:01", "beach | 0:03", "city | 0:02"), shown(SharedVideoList.recyclerView));
    }

    @Test
    public void foldersTabHasOneRowPerFolderWithItsVideoCount() {
        openMain();
        // Folders come in name order with a count each; the label keeps "video" for any count, as
        // in "2 video".
        assertEquals(asList("Camera | 1 video", "Movies | 2 video"), shown(DefaultFragment.recyclerView));
        // the count is a mid grey, readable on the black list and on the light ones
        TextView count = row(DefaultFragment.recyclerView, "Camera").findViewById(R.id.txtFolderSize);
        float light = Color.luminance(count.getCurrentTextColor());
        assertTrue(light > 0.1f && light < 0.3f);
    }

    @Test
    public void layoutButtonSwitchesBothTabsBetweenGridAndList() {
        View button = openMain().findViewById(R.id.fl_change);
        // The first click leaves the default grid: the preference turns false and both tabs drop
        // their grid layout managers.
        button.performClick();
        assertFalse(PrefManager.getInstance(main).isGridView());
        assertFalse(SharedVideoList.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertFalse(DefaultFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // ln_list_main is found in list rows and, as the grid check below shows, is absent from
        // grid rows, so finding it proves the rows were rebound.
        assertNotNull(row(SharedVideoList.recyclerView, "party").findViewById(R.id.ln_list_main));
        int listIcon = layoutIcon();

        button.performClick();
        assertTrue(PrefManager.getInstance(main).isGridView());
        // In grid mode the Videos tab uses two columns and the Folders tab three.
        assertEquals(2, ((GridLayoutManager) SharedVideoList.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(3, ((GridLayoutManager) DefaultFragment.recyclerView.getLayoutManager()).getSpanCount());
        // each layout shows its own opaque shape on the button
        assertNotEquals(listIcon, layoutIcon());
        assertEquals(255, Color.alpha(listIcon));
        assertEquals(255, Color.alpha(layoutIcon()));
        // Grid cells show only the duration, in the same order as the list: party, beach, city.
        assertEquals(asList("0:01", "0:03", "0:02"), shown(SharedVideoList.recyclerView));
        assertEquals(null, row(SharedVideoList.recyclerView, "0:01").findViewById(R.id.ln_list_main));
        assertEquals(asList("Camera | 1 video", "Movies | 2 video"), shown(DefaultFragment.recyclerView));
    }

    @Test
    public void folderOpensItsVideosWhichItsMenuLaysOutAndSorts() throws IOException {
        // A four-second zoo.wav joins Movies, so the sorts have three entries with distinct names
        // and lengths.
        writeWav(new File(movies, "zoo.wav"), 4);
        FolderDetailActivity detail = openMovies();
        assertEquals("Movies", title(detail));
        // The grid opens in name order: beach 0:03, city 0:02, zoo 0:04.
        assertEquals(asList("0:03", "0:02", "0:04"), shown(detail.findViewById(R.id.recyclerView)));
        assertTrue(inMenu(detail, R.id.action_view_list));

        // The menu item is sent straight to the handler; afterwards the toolbar menu offers the
        // other layout.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_list));
        settle();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        assertEquals(asList("beach", "city", "zoo"), shown(list));
        assertEquals(list.getWidth(), row(list, "beach").getWidth()); // rows span the list as their layout says
        assertTrue(inMenu(detail, R.id.action_view_grid));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_za));
        assertEquals(asList("zoo", "city", "beach"), shown(list));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_size));
        // Size order here is largest first, which matches zoo, beach and city at 4, 3 and 2
        // seconds.
        assertEquals(asList("zoo", "beach", "city"), shown(list));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_az));
        assertEquals(asList("beach", "city", "zoo"), shown(list));
    }

    @Test
    public void longPressSelectsVideosToShareOrDeleteAndBackLeavesSelection() {
        FolderDetailActivity detail = openMovies();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // A long press on beach starts the selection with it; later plain taps add rows, and the
        // title counts the selection.
        longPress(row(list, "0:03"));
        assertEquals("1 video", title(detail));
        row(list, "0:02").performClick();
        assertEquals("2 video", title(detail));
        settle();
        assertTrue(inMenu(detail, R.id.select_share) && inMenu(detail, R.id.select_delete));

        // Sharing two selected files goes through a chooser that wraps one ACTION_SEND_MULTIPLE
        // carrying both streams.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.select_share));
        Intent chooser = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Navigate-up is consumed to leave selection mode: the activity stays and the title
        // returns to the folder name.
        assertTrue(detail.onSupportNavigateUp());
        assertFalse(detail.isFinishing());
        assertEquals("Movies", title(detail));
        longPress(row(list, "0:02"));
        row(list, "0:03").performClick();
        assertEquals("2 video", title(detail));
        File beach = new File(movies, "beach.wav"); // one that cannot be removed: a folder in use stands there
        // File.delete cannot remove a non-empty directory, so only city should go while the screen
        // keeps running.
        assertTrue(beach.delete() && new File(beach, "in use").mkdirs());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.select_delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion waits for the confirm dialog's positive button; idle then runs the work it
        // posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(movies, "city.wav").exists());
        assertTrue(beach.exists());
        // The grid shows only beach's 0:03, so the failed delete keeps its row.
        assertEquals(asList("0:03"), shown(list));

        // Back press here does not finish the screen; it leaves the folder title and the layout
        // item in the menu.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        assertEquals("Movies", title(detail));
        settle();
        assertTrue(inMenu(detail, R.id.action_view_list));
    }

    @Test
    public void videoTappedBeforeTheServiceIsBoundOpensThePlayer() {
        FolderDetailActivity detail = openMovies();
        // With videoService cleared, a tap must still start the player screen, both from the
        // folder list and from the Videos tab.
        manager.videoService = null;
        row(detail.findViewById(R.id.recyclerView), "0:02").performClick();
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        row(SharedVideoList.recyclerView, "0:01").performClick();
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void searchListsTitlesHoldingTheQueryAndPlaysTheTappedOne() {
        openMain().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup().get();
        idle();
        EditText query = search.findViewById(R.id.searchQuery);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Matching ignores case: "EAC" finds beach.
        query.setText("EAC");
        assertEquals(asList("beach"), shown(list));
        // An empty query shows no rows rather than the whole library.
        query.setText("");
        assertEquals(asList(), shown(list));
        query.setText("xyz");
        assertEquals(asList(), shown(list));
        // Results keep the library order, party before city.
        query.setText("t");
        assertEquals(asList("party", "city"), shown(list));

        row(list, "city").performClick();
        // The tap sets the manager's current item before starting the player, and the service then
        // begins playing.
        assertEquals("city", manager.currentItem.getTitle());
        assertEquals(PlayVideoActivity.class.getName(), nextStarted(search).getComponent().getClassName());
        assertTrue(waitFor(() -> service.isPlaying()));
    }
}
