/*
 * Shows the service's player in a floating overlay window and removes it again. show creates the
 * window only once, and on every call it rebinds the player view and can start playback. close
 * detaches the player, removes the window, clears both view fields and stops playback through the
 * service, so isShowing becomes false.
 */
package com.rb.hd.mxplayer.videoService;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.rb.hd.mxplayer.R;

public class PopupPlayer {

    private VideoService service;
    private View view;
    private PlayerView playerView;

    public void show(VideoService service, boolean play) {
        this.service = service;
        if (view == null) {
            // Inflating against a throwaway FrameLayout without attaching gives the root its
            // layout params from XML; their width and height size the window below.
            view = LayoutInflater.from(service).inflate(R.layout.popup_player, new FrameLayout(service), false);
            playerView = view.findViewById(R.id.popup_player_view);
            view.findViewById(R.id.popup_close).setOnClickListener(v -> close());
            ViewGroup.LayoutParams size = view.getLayoutParams();
            // The window uses TYPE_APPLICATION_OVERLAY from API level O on and TYPE_PHONE before
            // it; FLAG_NOT_FOCUSABLE leaves key input with the windows behind the popup.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size.width, size.height,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        }
        playerView.setPlayer(service.getPlayer());
        if (play)
            service.play();
    }

    public boolean isShowing() {
        return view != null;
    }

    public void close() {
        // Valid only while the popup is showing, because playerView and view are dereferenced
        // here.
        playerView.setPlayer(null);
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        view = null;
        playerView = null;
        service.stop();
    }
}
