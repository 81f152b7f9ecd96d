/*
 * Queries the external video media store on the caller's thread and turns each row into a
 * VideoItem. It then reports the list, or the failure, to the listener before load returns.
 */
package com.rb.hd.mxplayer.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.rb.hd.mxplayer.model.VideoItem;

import java.util.ArrayList;

public class VideoLoader {

    /**
     * The order matters, because load reads each row by index, 0 to 6, in exactly this order.
     */
    private static final String[] PROJECTION = {
            "_data", "title", "duration", "date_added", "_size", "width", "height"
    };

    private Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    public void load(VideoLoadListener listener) {
        ArrayList<VideoItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, null);
            // A null cursor counts as no videos: onLoaded receives an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.setPath(cursor.getString(0));
                    item.setTitle(cursor.getString(1));
                    item.setDuration(cursor.getLong(2));
                    item.setDateAdded(cursor.getLong(3));
                    item.setFileSize(cursor.getLong(4));
                    int width = cursor.getInt(5);
                    int height = cursor.getInt(6);
                    // Resolution is set only when both sides are positive; 1920 and 1080 give
                    // 1920x1080, and otherwise it stays null.
                    if (width > 0 && height > 0) {
                        item.setResolution(width + "x" + height);
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            // Returning here skips onLoaded, and the finally block still closes the cursor.
            listener.onError(e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        listener.onLoaded(list);
    }
}
