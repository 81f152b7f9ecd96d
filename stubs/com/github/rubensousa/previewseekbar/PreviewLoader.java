// Stand-in for rubensousa PreviewSeekBar (not served for ExoPlayer 2.x): loads the frame shown while scrubbing.
package com.github.rubensousa.previewseekbar;

public interface PreviewLoader {
    void loadPreview(long currentPosition, long max);
}
