/*
 * Static helpers for file names, runtime permissions and sharing videos through FileProvider
 * content URIs. init must run before hasPermission, which checks against the stored application
 * context. requestPermission records each request and its callback under a generated request code.
 * onRequestPermissionsResult, fed the platform's answer, finds that record, removes it and calls
 * onConfirm or onCancel on the callback.
 */
package com.rb.hd.mxplayer.kxUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.request.Callback;
import com.rb.hd.mxplayer.request.UniqueId;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileUtils {

    private static Context appContext;
    private static ArrayList<UniqueId> pendingRequests = new ArrayList<>();

    public static void init(Context app) {
        appContext = app.getApplicationContext();
    }

    public static String getExtension(String path) {
        // The last dot decides: clip.final.mp4 gives mp4, and a name with no dot gives an empty
        // string.
        int dot = path.lastIndexOf('.');
        return dot == -1 ? "" : path.substring(dot + 1);
    }

    public static String getFileName(String pathOrUri) {
        // Takes the text after the last slash and decodes its percent escapes, so /x/my%20clip.mp4
        // gives "my clip.mp4"; with no slash, the whole string is decoded.
        return Uri.decode(pathOrUri.substring(pathOrUri.lastIndexOf('/') + 1));
    }

    public static String getFileFormat(String path) {
        // Locale.US keeps the upper-casing independent of the device language: mp4 gives MP4.
        return getExtension(path).toUpperCase(Locale.US);
    }

    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, Callback callback) {
        UniqueId request = new UniqueId(null, callback);
        pendingRequests.add(request);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, request.getId());
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looks for the pending entry equal to a UniqueId built from the request code alone; an
        // unknown code returns without calling any callback.
        int index = pendingRequests.indexOf(new UniqueId(requestCode));
        if (index == -1) {
            return;
        }
        Callback callback = pendingRequests.remove(index).getCallback();
        // An empty result array counts as refused, and one denial among several permissions is
        // enough: {GRANTED, DENIED} leads to onCancel.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    private static Uri getUri(Context context, VideoItem item) {
        // The authority is the package name plus .provider; getUriForFile throws
        // IllegalArgumentException if no FileProvider is configured under it or if the file lies
        // outside that provider's roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(item.getPath()));
    }

    public static Intent createShareIntent(Context context, VideoItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, item));
        // Lets the app that receives the intent read the content URI without holding storage
        // permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareVideos(Context context, ArrayList<VideoItem> list) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (VideoItem item : list) {
            uris.add(getUri(context, item));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.action_share)));
    }
}
