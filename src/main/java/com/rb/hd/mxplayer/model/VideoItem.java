/*
 * Holds one video's media-store fields plus UI flags, and formats the raw duration, date and size
 * for display. Duration is kept in milliseconds and the date in seconds since the epoch, as
 * VideoLoader stores them.
 */
package com.rb.hd.mxplayer.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoItem {

    private String path;
    private String title;
    private long duration;
    private long dateAdded;
    private long fileSize;
    private String resolution;
    private boolean selected;
    private boolean longPressed;
    private boolean highlighted;
    private boolean disabled;

    public VideoItem() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        // Hours appear only when nonzero: 3,725,000 ms is 3725 s and gives 1:02:05, while 65,000
        // ms gives 1:05.
        long seconds = duration / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public void setDuration(long millis) {
        this.duration = millis;
    }

    public String getDateAdded() {
        // Seconds become milliseconds for Date, and the result is formatted in the device's locale
        // and time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(dateAdded * 1000));
    }

    public void setDateAdded(long seconds) {
        this.dateAdded = seconds;
    }

    public String getFileSize() {
        // Below 1024 bytes the exact count is shown, for example 500 B.
        if (fileSize < 1024) {
            return fileSize + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = fileSize / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. 1536 bytes gives 1.5
        // KB, and 157,286,400 bytes gives 150 MB, because values of 100 or more drop the decimal.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, size < 100 ? "%.1f %s" : "%.0f %s", size, units[unit]);
    }

    public void setFileSize(long bytes) {
        this.fileSize = bytes;
    }

    public long getScore() {
        // The score is the raw byte count, so ordering by score orders by file size.
        return fileSize;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
