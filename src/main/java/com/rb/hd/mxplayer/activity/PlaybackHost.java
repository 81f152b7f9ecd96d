/*
 * Shared base for the player screens: it applies the saved colour theme, starts and binds
 * VideoService, and routes playback through the PlayerManager singleton. onCreate sets the theme,
 * then startVideoService starts the service and binds to it. onServiceConnected stores the service
 * in PlayerManager and, when the singleton holds a pending playback, starts it and checks the
 * overlay permission. checkOverlayPermission plays the current item at once when drawing over
 * other apps is allowed; otherwise it can send the user to the system setting, whose result comes
 * back through onActivityResult. Subclasses override updateList, updateTitleCount and
 * onPermissionGranted, whose defaults do nothing.
 */
package com.rb.hd.mxplayer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.fragment.BaseListFragment;
import com.rb.hd.mxplayer.fragment.DefaultFragment;
import com.rb.hd.mxplayer.request.Callback;
import com.rb.hd.mxplayer.model.VideoItem;
import com.rb.hd.mxplayer.kxUtil.FileUtils;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.videoService.VideoService;

import java.util.ArrayList;

public abstract class PlaybackHost extends AppCompatActivity {
    /**
     * Static, so it is shared by every screen; playCurrent treats a non-null value as proof that
     * some screen has started the service.
     */
    protected static Intent serviceIntent;
    PlayerManager appState = PlayerManager.getInstance();
    /**
     * Set once the user comes back from the overlay settings screen, so a later service connection
     * also plays the current item.
     */
    boolean overlayRequested = false;
    /**
     * Defaults to a DefaultFragment so calls such as onConfigurationChanged have a target before a
     * subclass assigns its own fragment.
     */
    BaseListFragment fragment = new DefaultFragment();
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VideoService.LocalBinder binder = (VideoService.LocalBinder) service;
            PlayerManager.getInstance().videoService = binder.getService();
            if (overlayRequested)
                playCurrent();
            // A pending request plays from position 0 with the second argument false, then
            // rechecks the overlay permission and asks for it if needed. If a popup is then
            // playing, this screen closes.
            if (appState.pendingPlayback) {
                appState.pendingPlayback = false;
                appState.videoService.playAt(0L, false);
                checkOverlayPermission(PlaybackHost.this, true);
                if (appState.isPopupPlaying()) finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared here, which makes onDestroy skip unbindService.
            serviceBound = false;
        }
    };
    boolean serviceBound;
    /**
     * Request code that tags the overlay settings screen so onActivityResult can tell its result
     * apart.
     */
    int overlayRequestCode = 1;
    protected final Callback permissionCallback = new Callback() {
        @Override
        public void onConfirm() {
            finish();
        }
        @Override
        public void onCancel() {
            // With both storage permissions granted, control passes to the subclass hook. If write
            // is still missing, it asks again with this same callback; if only read is missing,
            // nothing further happens.
            if (FileUtils.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    FileUtils.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onPermissionGranted();
            } else if (!FileUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                FileUtils.requestPermission(PlaybackHost.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
            }
        }
    };

    @SuppressLint("NewApi")
    public void checkOverlayPermission(Context applicationContext, boolean grantRequest) {
        // Up to Android 5.1 overlays need no runtime grant, so playback starts directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            playCurrent();
            return;
        }
        if (Settings.canDrawOverlays(applicationContext)) {
            playCurrent();
            return;
        }
        // Without the grant, grantRequest true opens the system overlay page for this package,
        // while false does nothing. This way a user who has just come back is not sent to settings
        // again in a loop.
        if (grantRequest) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:"+applicationContext.getPackageName()));
            startActivityForResult(intent, overlayRequestCode); }
    }
    public void updateList(ArrayList<VideoItem> items) {}

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void startVideoService() {
        serviceIntent = new Intent(this, VideoService.class);
        try {
            // Android 8.0 and later need startForegroundService here. If the start throws
            // IllegalStateException, no bind is attempted and serviceBound keeps its old value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(serviceIntent);
            else
                startService(serviceIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        // Records whether binding succeeded, which decides whether onDestroy unbinds.
        serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    protected void onPermissionGranted() {}

    protected void onServiceReady() {}

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result code, coming back from the overlay screen marks overlayRequested and
        // checks again without reopening settings.
        if (overlayRequestCode == requestCode) {
            overlayRequested = true;
            checkOverlayPermission(this, false); } }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new orientation to the fragment so it can adjust its layout.
        if (fragment != null)
            fragment.onViewModeChanged(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the saved colour theme before the views are created
        int position = PrefManager.getInstance(this).getThemeIndex();
        // A saved index outside 0 to 10 falls back to 0. Index 0 maps to AppThemeLightBasic10 and
        // an index n from 1 to 10 maps to AppThemeLightBasic(n-1); for example, 3 gives
        // AppThemeLightBasic2.
        if (position < 0 || position > 10)
            position = 0;
        if (position == 0)
        {
            setTheme(R.style.AppThemeLightBasic10);
        }
        else if (position == 1)
        {
            setTheme(R.style.AppThemeLightBasic0);
        }
        if (position == 2)
        {
            setTheme(R.style.AppThemeLightBasic1);
        }

        if (position == 3)
        {
            setTheme(R.style.AppThemeLightBasic2);
        }
        if (position == 4)
        {
            setTheme(R.style.AppThemeLightBasic3);
        }
        if (position == 5)
        {
            setTheme(R.style.AppThemeLightBasic4);
        }
        if (position == 6)
        {
            setTheme(R.style.AppThemeLightBasic5);
        }
        if (position == 7)
        {
            setTheme(R.style.AppThemeLightBasic6);
        }
        if (position == 8)
        {
            setTheme(R.style.AppThemeLightBasic7);
        }
        if (position == 9)
        {
            setTheme(R.style.AppThemeLightBasic8);
        }

        if (position == 10)
        {
            setTheme(R.style.AppThemeLightBasic9);
        }
        // setTheme runs before super.onCreate and before any subclass sets its content view, so
        // the views are built with the chosen theme. The service start follows.
        super.onCreate(savedInstanceState);
        startVideoService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only after a successful bind.
        if (serviceBound)
            unbindService(serviceConnection);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to FileUtils, which handles the requests made through it.
        FileUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void playCurrent() {
        // Needs PlayerManager.videoService to have been set by onServiceConnected; plays from
        // appState.position with the second argument true.
        if (serviceIntent != null)
            PlayerManager.getInstance().videoService.playAt(appState.position, true);
    }
    public void updateTitleCount() {}
}
