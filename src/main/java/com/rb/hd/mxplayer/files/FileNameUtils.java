/*
 * Makes a fresh file name by stripping any trailing underscore-and-digits part from the base name,
 * then appending an underscore, the current time in milliseconds and the original extension.
 */
package com.rb.hd.mxplayer.files;

import java.util.Date;
import java.util.regex.Pattern;

public class FileNameUtils {
    public static String makeUniqueName(String str) {
        StringBuilder sb = new StringBuilder();
        String str2 = "_";
        int lastIndexOf = str.lastIndexOf('.');
        String baseName = str;
        if (lastIndexOf != -1) {
            baseName = str.subSequence(0, lastIndexOf).toString();
        }
        // Drop an earlier "_<digits>" suffix before appending a new timestamp.
        if (Pattern.compile("_\\d+$").matcher(baseName).find()) {
            int underscoreIndex = baseName.lastIndexOf(str2);
            if (underscoreIndex != -1) {
                baseName = baseName.subSequence(0, underscoreIndex).toString();
            }
        }
        // For "clip_42.mp4" the base becomes "clip", giving "clip_" plus the millisecond time plus
        // ".mp4". For "notes", which has no dot, no extension is added.
        return sb.append(baseName).append(str2).append(new Date().getTime())
                .append(lastIndexOf != -1 ? str.substring(lastIndexOf) : "").toString();
    }
}
