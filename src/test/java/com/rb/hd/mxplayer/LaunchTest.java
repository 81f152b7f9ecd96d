/*
 * Checks the cold start. The splash screen must start FirstActivity by itself. That screen, built
 * from the splash's intent, must show the Videos and Folders tabs with the three stored videos
 * listed.
 */
package com.rb.hd.mxplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.rb.hd.mxplayer.activity.FirstActivity;
import com.rb.hd.mxplayer.activity.Splash_activity;
import com.rb.hd.mxplayer.fragment.SharedVideoList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {
    @Test
    public void launcherLeadsToMainScreenWithBothTabsAndTheStoredVideos() {
        Splash_activity splash = Robolectric.buildActivity(Splash_activity.class).setup().get();
        // Polling lets the splash start its successor asynchronously; the test fails only if no
        // started activity is recorded in time.
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = nextStarted(splash);
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());

        FirstActivity main = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Folders", tabs.getTabAt(1).getText().toString());
        // In the default layout the rows show only durations, so "0:03" stands for the
        // three-second video.
        List<String> rows = rows(SharedVideoList.recyclerView);
        assertEquals(3, rows.size());
        assertTrue(rows.toString(), rows.contains("0:03"));
    }
}
