/*
 * Lets the user rename one video file through a text-input dialog. The dialog first checks that no
 * video in PlayerManager's current folder already has the typed title with the same extension. It
 * then renames the file inside its own folder, updates the VideoItem, deletes the old MediaStore
 * row and scans the new path. The video to rename sits in a static field set by newInstance, so
 * every instance shares it and the latest newInstance call decides which file is renamed.
 */
package com.rb.hd.mxplayer.files;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.MaterialDialog;

import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.adapter2.VideoAdapter;
import com.rb.hd.mxplayer.adapter2.VideoAdapter2;

import java.io.File;

public class RenameDialog extends androidx.fragment.app.DialogFragment {
    VideoAdapter2 adapter;
    static VideoItem video;

    public static RenameDialog newInstance(Context context, VideoAdapter2 videoAdapter, VideoAdapter otherAdapter, VideoItem videoItem) {
        RenameDialog renameDialog = new RenameDialog();
        video = videoItem;
        renameDialog.adapter = videoAdapter;
        return renameDialog;
    }

    public static void scanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    /**
     * Returns false when the file does not exist, when FileHelper.rename reports failure, or when
     * any step throws. The old extension is kept, so "clip" for a video with extension e becomes
     * "clip.e" beside the original.
     */
    public static boolean renameFile(Context context, String newName) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        boolean renamed = false;
        try {
            File file = new File(video.getPath());
            if (file.exists()) {
                File parentFile = file.getParentFile();
                String extension = FileUtils.getExtension(video.getPath());
                File renamedFile = new File(parentFile, newName + "." + extension);
                renamed = FileHelper.rename(context, file, renamedFile);
                // The VideoItem's title and path change only after the rename succeeded. The old
                // path's MediaStore row is deleted before the new path is scanned.
                if (renamed) {
                    video.setTitle(newName);
                    video.setPath(renamedFile.getAbsolutePath());
                    context.getContentResolver().delete(contentUri, "_data=?", new String[]{file.getPath()});
                    scanFiles(context, new String[]{renamedFile.getAbsolutePath()});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renamed;
    }

    private boolean isNameAvailable(String name) {
        if (video == null) {
            return false;
        }
        String extension = FileUtils.getExtension(video.getPath());
        // A missing video, folder or folder video list makes every name count as unavailable, so
        // no rename happens.
        if (PlayerManager.getInstance().folder == null || PlayerManager.getInstance().folder.getVideos() == null) { return false; }
        for (VideoItem videoItem :  PlayerManager.getInstance().folder.getVideos()) {
            // Titles are compared exactly, case included. A matching title is still allowed when
            // the existing file has a different extension.
            if (name.equals(videoItem.getTitle()) && extension.equals(FileUtils.getExtension(videoItem.getPath()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.positiveText(getString(R.string.action_rename));
        builder.negativeText(getString(R.string.confirm_cancel));
        builder.title(getString(R.string.action_rename));
        // The false argument keeps empty input from being submitted.
        builder.input(getString(R.string.enter_new_name), "", false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence sequence) {
                // The && means renameFile runs only for an available name. A taken name or a
                // failed rename closes the dialog without any message. On success the adapter is
                // handed its own list again so it redraws, and any exception from that is ignored.
                if (isNameAvailable(sequence.toString()) && renameFile(getActivity(), sequence.toString())) {
                    try {
                        adapter.setVideos(adapter.getVideos());
                    } catch (Exception e) {
                    }
                }
            }
        });
        return builder.build();
    }
}
