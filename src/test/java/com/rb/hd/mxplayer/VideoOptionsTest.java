/*
 * Checks the options sheet of a video row (info, rename, delete, share, play as audio, play in
 * popup) on the Videos tab, a folder's detail list and the search list, each reached the way a
 * user taps it. Every action goes through option(), which reads the list's rows, taps the row's
 * options button and then the sheet item, so rows are picked by child position. Results are read
 * back from the files under the base's folders, from the media store and the file provider through
 * the content resolver, and from the shared playback service. In these tests the Videos tab lists
 * party, beach, city, and Movies, folder 1, holds beach and city; the info test adds clip after
 * them in both.
 */
package com.rb.hd.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.FolderDetailActivity;
import com.rb.hd.mxplayer.activity.SearchActivity;
import com.rb.hd.mxplayer.fragment.DefaultFragment;
import com.rb.hd.mxplayer.fragment.SharedVideoList;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The options sheet of a video row: Videos tab (VideoAdapter), folder detail and search (VideoAdapter2). */
@RunWith(RobolectricTestRunner.class)
public class VideoOptionsTest extends AppTestBase {

    @Test
    public void infoShowsWhatTheMediaStoreHolds() throws IOException {
        // an MP4 header only (4 s, 1280x720): the store has a resolution to show
        ByteBuffer b = ByteBuffer.allocate(216).putInt(216).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        // An mvhd timescale of 1000 with a duration of 4000 gives the 4 s; position 116 is just
        // past the 8-byte moov header and the 108-byte mvhd, and moov's 216 = 8 + 108 + 100.
        b.putInt(28, 1000).putInt(32, 4000).position(116);
        // tkhd width and height are 16.16 fixed point, hence the shift; every other byte stays
        // zero.
        b.putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).putInt(208, 1280 << 16).putInt(212, 720 << 16);
        File clip = new File(movies, "clip.mp4");
        Files.write(clip.toPath(), b.array());
        // The date is the file's own modified time in dd/MM/yyyy, and 216 bytes, under 1024, show
        // as B.
        String expected = "clip | Location | " + clip.getAbsolutePath() + " | Format | MP4 | Duration | 0:04 | Date added | "
                + new java.text.SimpleDateFormat("dd/MM/yyyy").format(clip.lastModified()) + " | Size | 216 B | Resolution | 1280x720";

        FirstActivity main = main();
        // clip comes after party, beach and city, so it is row 3 here and row 2 in Movies.
        videosTab(3, R.id.option_info);
        assertEquals(expected, texts((View) ShadowDialog.getLatestDialog().findViewById(R.id.txtVideoTitle).getParent()));
        // The folder list must show the same info as the Videos tab.
        option(folder(main, 1), 2, R.id.option_info);
        assertEquals(expected, texts((View) ShadowDialog.getLatestDialog().findViewById(R.id.txtVideoTitle).getParent()));
    }

    @Test
    public void renameFromFolderDetailRenamesFileStoreAndRowUnlessTheFolderHasTheName() {
        FirstActivity main = main();
        main.findViewById(R.id.fl_change).performClick(); // list view: rows show titles
        RecyclerView list = folder(main, 1);
        // Movies already holds city.wav, so this rename changes nothing: beach.wav stays and the
        // store titles are as before.
        rename(list, "city");
        assertTrue(new File(movies, "beach.wav").exists());
        assertEquals("party beach city", storeTitles());

        // A free name renames the file, the store title and the row together.
        rename(list, "sunset");
        assertFalse(new File(movies, "beach.wav").exists());
        assertTrue(new File(movies, "sunset.wav").exists());
        assertEquals("party city sunset", storeTitles());
        assertTrue(rows(list).get(0).startsWith("sunset"));

        // the screen turns while the dialog is open: the dialog comes back on the new screen and still renames
        ActivityController<FolderDetailActivity> screen = Robolectric.buildActivity(FolderDetailActivity.class).setup();
        idle();
        option(screen.get().findViewById(R.id.recyclerView), 0, R.id.option_rename);
        screen.recreate();
        idle();
        // The dialog's context wraps the recreated activity, not the destroyed one, so the dialog
        // was shown anew on the new screen.
        assertSame(screen.get(), ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        enterName("dawn");
        assertTrue(new File(movies, "dawn.wav").exists());
    }

    @Test
    public void deleteAsksThenDeletesFileAndRowAndCancelKeepsBoth() {
        FirstActivity main = main();
        File party = new File(camera, "party.wav");
        // Cancel first keeps the file and all three rows; then OK removes party.wav and its row,
        // leaving 2.
        videosTab(0, R.id.option_delete);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(party.exists());
        assertEquals(3, rows(SharedVideoList.recyclerView).size());
        videosTab(0, R.id.option_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(party.exists());
        assertEquals(2, rows(SharedVideoList.recyclerView).size());

        RecyclerView list = folder(main, 1);
        // In Movies, row 1 is city; once it is deleted only beach's row remains.
        option(list, 1, R.id.option_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(movies, "city.wav").exists());
        assertEquals(1, rows(list).size());
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() {
        FirstActivity main = main();
        videosTab(1, R.id.option_share);
        assertShares(new File(movies, "beach.wav"));
        option(folder(main, 1), 1, R.id.option_share);
        assertShares(new File(movies, "city.wav"));
    }

    @Test
    public void playAsAudioPlaysThroughTheServiceWithNoPlayerScreen() {
        FirstActivity main = main();
        // Row 2 of the Videos tab is city.
        videosTab(2, R.id.option_play_audio);
        assertTrue(plays(new File(movies, "city.wav")));
        // No screen is opened: the audio plays in the service and the popup stays off.
        assertNull(nextStarted(main));
        assertFalse(manager.isPopupPlaying());
    }

    @Test
    public void playInPopupAsksForTheOverlayPermissionThenShowsThePopupPlayer() {
        FirstActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.searchQuery)).setText("beach");
        option(search.findViewById(R.id.recyclerView), 0, R.id.option_play_popup);
        // Without overlay permission the popup option first sends the user to the system page for
        // this package.
        Intent ask = nextStarted(search);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        assertFalse(manager.isPopupPlaying());

        // Granting and handing back the result lets the search screen go on and start the popup
        // with that file.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(plays(new File(movies, "beach.wav")) && manager.isPopupPlaying());
    }

    private FirstActivity main() {
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The idle lets the tabs fill their lists before a test reads them.
        idle();
        return main;
    }

    /** Opens a folder of the Folders tab; returns its list. */
    private static RecyclerView folder(FirstActivity main, int index) {
        // rows is called first, with its result unused, so the folder list's children are in place
        // before one is taken.
        rows(DefaultFragment.recyclerView);
        DefaultFragment.recyclerView.getChildAt(index).performClick();
        FolderDetailActivity detail = Robolectric.buildActivity(FolderDetailActivity.class, nextStarted(main)).setup().get();
        idle();
        return detail.findViewById(R.id.recyclerView);
    }

    /** Taps a row's options button, then an item of the sheet it opens. */
    private static void option(RecyclerView list, int row, int item) {
        rows(list);
        // A row without imageViewOption falls back to iv_allvideo_nonscroll as its options button.
        View button = list.getChildAt(row).findViewById(R.id.imageViewOption);
        (button != null ? button : list.getChildAt(row).findViewById(R.id.iv_allvideo_nonscroll)).performClick();
        // The sheet is the latest dialog; after its item is tapped the main looper is idled so the
        // action's work has run.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        idle();
    }

    private static void rename(RecyclerView list, String name) {
        option(list, 0, R.id.option_rename);
        enterName(name);
    }

    /** Types the name into the open rename dialog and confirms it. */
    private static void enterName(String name) {
        // The rename dialog's EditText has no id, so input() finds it by walking the window's
        // views.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()); // no empty name
        input(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static android.widget.EditText input(View view) {
        // Depth-first: the view itself if it is an EditText, else the first found among its
        // children in order; null when there is none.
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void videosTab(int row, int item) {
        option(SharedVideoList.recyclerView, row, item);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private void assertShares(File file) {
        // Reads the next start recorded on the application; it must be a chooser wrapping an
        // ACTION_SEND whose stream URI belongs to the app's provider.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rb.hd.mxplayer.provider", uri.getAuthority());
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) { // the provider serves that file
            assertTrue(c.moveToFirst());
            // With no projection a FileProvider answers with its display-name and size columns, so
            // the row must give the file's name and byte length.
            assertEquals(file.getName() + " " + file.length(), c.getString(0) + " " + c.getLong(1));
        }
    }

    private String storeTitles() {
        String titles = "";
        // Titles of every video in the store, in cursor order, space separated.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"title"}, null, null, null)) {
            while (c.moveToNext()) {
                titles += c.getString(0) + " ";
            }
        }
        return titles.trim();
    }

    /** Whether the service's player goes on to play the file (a short WAV may end before a check sees it playing). */
    private boolean plays(File file) {
        // A position above zero shows that playback moved on; the current item's URI must be the
        // file's plain absolute path.
        return waitFor(() -> service.getPosition() > 0) && service.getPlayer().getPlayWhenReady()
                && file.getAbsolutePath().equals(service.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
