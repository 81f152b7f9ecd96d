// Stand-in for rubensousa PreviewSeekBar's ExoPlayer bar (not served for ExoPlayer 2.x): an ExoPlayer DefaultTimeBar
// that, while scrubbed, asks its PreviewLoader for the frame and tells its OnPreviewChangeListeners.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.github.rubensousa.previewseekbar.PreviewView;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.ArrayList;
import java.util.List;

public class PreviewTimeBar extends DefaultTimeBar implements PreviewView {
    private final List<OnPreviewChangeListener> previewListeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private long duration;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scrubbing here only calls the loader and the listeners; unlike the library's bar, no
        // preview frame is shown, moved or hidden.
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                loadPreview(position);
                for (OnPreviewChangeListener listener : previewListeners) {
                    listener.onStartPreview(PreviewTimeBar.this, (int) position);
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                loadPreview(position);
                for (OnPreviewChangeListener listener : previewListeners) {
                    listener.onPreview(PreviewTimeBar.this, (int) position, true);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                loadPreview(position);
                for (OnPreviewChangeListener listener : previewListeners) {
                    listener.onStopPreview(PreviewTimeBar.this, (int) position);
                }
            }
        });
    }

    private void loadPreview(long position) {
        if (previewLoader != null) {
            previewLoader.loadPreview(position, duration);
        }
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    @Override
    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        previewListeners.add(listener);
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }
}
