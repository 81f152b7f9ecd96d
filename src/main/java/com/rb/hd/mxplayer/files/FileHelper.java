/*
 * Renames a file but refuses when the destination already exists; it returns false in that case or
 * when File.renameTo fails.
 */
package com.rb.hd.mxplayer.files;

import android.content.Context;

import java.io.File;

public class FileHelper {
    public static boolean rename(Context context, File from, File to) {
        if (to.exists()) {
            return false;
        }
        return from.renameTo(to);
    }
}
