/*
 * Base for the app's Robolectric tests. Before each test it builds a media store over a temporary
 * folder that holds three short WAV files in two folders, and grants storage permissions. It also
 * clears the PlayerManager singleton and creates a real VideoService that bindService calls
 * receive. Helpers generate playable WAV files, drive the main looper and the player's threads
 * until a condition holds, and read a laid-out list back as the text of each row.
 */
package com.rb.hd.mxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.rb.hd.mxplayer.videoService.VideoService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the host's part (media store over a folder of small WAV videos, the bound playback service). */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Application app;
    protected File movies;
    protected File camera;
    protected VideoService service;
    /**
     * The same static singleton in every test, which is why setUpHost resets its fields.
     */
    protected final PlayerManager manager = PlayerManager.getInstance();

    @Before
    public void setUpHost() throws IOException, ReflectiveOperationException {
        // PrefManager's singleton would hold the previous test's application and preferences
        java.lang.reflect.Field preferences = com.rb.hd.mxplayer.kxUtil.PrefManager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        app = RuntimeEnvironment.getApplication();
        movies = temp.newFolder("Movies");
        camera = temp.newFolder("Camera");
        // Two files in Movies and one in Camera, each of a different length, give distinct
        // durations and a two-folder grouping.
        writeWav(new File(movies, "beach.wav"), 3);
        writeWav(new File(movies, "city.wav"), 2);
        writeWav(new File(camera, "party.wav"), 1);
        // The provider is registered under the media authority, which MediaStore URIs use, so
        // VideoLoader's queries reach it and see the files under the temporary root.
        MediaStoreProvider.setFolder(temp.getRoot());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PlayerManager outlives each test, so every field that a test may have changed is reset
        // here.
        manager.videoService = null;
        manager.currentItem = null;
        manager.folder = null;
        manager.selectionMode = false;
        manager.position = 0;
        manager.pendingPlayback = false;
        manager.playlist = new ArrayList<>();
        service = Robolectric.buildService(VideoService.class).create().get();
        // Any bindService call for VideoService now connects to this instance's binder instead of
        // creating another service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class), service.onBind(null));
    }

    @After
    public void tearDownHost() {
        // onDestroy closes any popup still showing and releases the player.
        service.onDestroy();
    }

    /** Writes a mono 16-bit 8 kHz PCM WAV file of the given length, a tone the player can really play. */
    public static void writeWav(File file, int seconds) throws IOException {
        int rate = 8000, samples = rate * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV is little-endian while DataOutputStream writes big-endian, hence every
            // reverseBytes. The RIFF size is 36 header bytes plus the data: 3 seconds is 24,000
            // samples, 48,000 data bytes and 48,036 here.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes; the fields that follow are format code 1, one channel,
            // the rate, a byte rate of rate × 2 (16,000), a 2-byte block and 16 bits.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // A 440 Hz sine at amplitude 8000, well inside the signed 16-bit range.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate))));
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the player's threads run (on the fake clock) until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of 10 ms fake time, about 10 s in total, each with a 2 ms real sleep
        // so the player's own threads get to run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Returns the final check instead of throwing, so the caller decides how to assert.
        return condition.getAsBoolean();
    }

    /** The activity that the given one started last, as its intent names it. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays the list out on a phone-sized screen and returns the text each row shows. */
    protected static List<String> rows(RecyclerView list) {
        // An exact size of 1080 by 4000 forces a full layout; only the rows that fit become
        // children and are read.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The text a user sees in the view: its shown text views, in order. */
    protected static String texts(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            // Invisible and gone views contribute nothing, and neither do their children.
            return "";
        }
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    // Non-empty texts are joined with a bar, so a row that shows beach and 0:03
                    // reads "beach | 0:03".
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return sb.toString();
    }
}
