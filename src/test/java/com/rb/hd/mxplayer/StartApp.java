package com.rb.hd.mxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.Splash_activity;
import com.rb.hd.mxplayer.fragment.SharedVideoList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would, under Robolectric (its host here), on the video files of the folder named by
 * -Dvideos=DIR: the launcher, then the main screen; prints what it shows and saves it as PNG (-Dpng=FILE).
 * Not one of the tests (its name matches no test pattern): README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws IOException {
        // A throwaway 1x1 PNG encode, so the native encoder also runs for the first time here on
        // the test thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new java.io.ByteArrayOutputStream());
        // The native runtime looks up its JNI classes (java/nio/* among them) once, on first use; from a Glide thread
        // decoding a row's thumbnail that fails or deadlocks, so a native call taking a java.nio buffer does it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // With no -Dvideos the current directory is used.
        MediaStoreProvider.setFolder(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        // The splash starts the main screen only after a delay, so this waits until an intent is
        // queued.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = nextStarted(splash);
        // Built from the splash's own intent so its extras arrive. visible() lays the window out,
        // which gives the decor view the size drawn below.
        FirstActivity main = Robolectric.buildActivity(FirstActivity.class, next).setup().visible().get();
        // The condition is never true, so this waits out waitFor's whole limit while the lists and
        // thumbnails load.
        waitFor(() -> false);
        View screen = main.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, which it would get if the window were not
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "main-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("Main screen (" + main.getClass().getSimpleName() + ")\nTabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is shown in brackets, e.g. " A [B] C" when the second is selected.
            shown.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        shown.append("\nVideos tab:\n");
        for (String row : rows(SharedVideoList.recyclerView)) {
            shown.append("  ").append(row).append('\n');
        }
        System.out.println(shown.append("Screen saved to ").append(png));
    }
}
