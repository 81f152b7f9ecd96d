/*
 * Plain unit checks of VideoItem's text forms for duration and size, with no Android runtime.
 */
package com.rb.hd.mxplayer;

import static org.junit.Assert.assertEquals;

import com.rb.hd.mxplayer.model.VideoItem;

import org.junit.Test;

/** The display rules the lists, info dialogs and "sort by size" rest on. */
public class VideoItemTest {
    @Test
    public void durationShowsHoursOnlyWhenThereAreAny() {
        VideoItem item = new VideoItem();
        // 59 999 ms is cut to 59 s, not rounded up to a minute.
        item.setDuration(59_999);
        assertEquals("0:59", item.getDuration());
        // 3 665 000 ms is 3 665 s: 1 h, 1 min, 5 s.
        item.setDuration(3_665_000);
        assertEquals("1:01:05", item.getDuration());
    }

    @Test
    public void sizeShowsTheLargestWholeUnitWhileScoreKeepsTheBytes() {
        VideoItem item = new VideoItem();
        item.setFileSize(1023);
        assertEquals("1023 B", item.getFileSize());
        // 1 536 / 1 024 = 1.5; below 1 024 the count stays in B.
        item.setFileSize(1536);
        assertEquals("1.5 KB", item.getFileSize());
        item.setFileSize(250L * 1024 * 1024);
        assertEquals("250 MB", item.getFileSize());
        assertEquals(250L * 1024 * 1024, item.getScore());
    }
}
