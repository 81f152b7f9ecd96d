// Stand-in for rubensousa PreviewSeekBar (not served for ExoPlayer 2.x): a bar that previews while scrubbing.
package com.github.rubensousa.previewseekbar;

public interface PreviewView {

    void addOnPreviewChangeListener(OnPreviewChangeListener listener);

    interface OnPreviewChangeListener {
        void onStartPreview(PreviewView previewView, int progress);

        void onPreview(PreviewView previewView, int progress, boolean fromUser);

        void onStopPreview(PreviewView previewView, int progress);
    }
}
