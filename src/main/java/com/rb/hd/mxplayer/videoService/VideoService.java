/*
 * Foreground service that owns the playback player through PlayerManager2. It enters the
 * foreground as soon as it is created, with a notification whose previous, toggle and next buttons
 * send actions back to it through onStartCommand. The playlist and current item live in the
 * PlayerManager singleton: handleAction picks a new item there, and playAt prepares, seeks and
 * plays it. Removing the task stops the service unless background audio is on, and destroying the
 * service closes any popup before the player is released.
 */
package com.rb.hd.mxplayer.videoService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.rb.hd.mxplayer.PlayerManager;
import com.rb.hd.mxplayer.PlayerManager2;
import com.rb.hd.mxplayer.R;
import com.rb.hd.mxplayer.kxUtil.PrefManager;
import com.rb.hd.mxplayer.model.VideoItem;

import java.util.Random;

public class VideoService extends Service {

    private static final String ACTION_TOGGLE_PAUSE = "com.sdcdoe.videoplayer.togglepause";
    private static final String ACTION_PREVIOUS = "com.sdcdoe.videoplayer.previous";
    private static final String ACTION_NEXT = "com.sdcdoe.videoplayer.next";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private final Random random = new Random();
    private PlayerManager2 playerManager2;
    /**
     * Seeded from the saved preference on create; enableBackgroundAudio and disableBackgroundAudio
     * change only this flag, not the stored setting.
     */
    private boolean backgroundAudio;

    public class LocalBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playerManager2 = new PlayerManager2(this);
        backgroundAudio = PrefManager.getInstance(this).isBackgroundAudioEnabled();
        // From API level O on, a notification must name an existing channel, so the channel is
        // created before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null)
            handleAction(intent.getAction());
        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        VideoItem item = PlayerManager.getInstance().currentItem;
        String title = item != null && item.getTitle() != null ? item.getTitle() : getString(R.string.app_name);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_previous, "Previous", actionIntent(ACTION_PREVIOUS))
                .addAction(android.R.drawable.ic_media_pause, "Play/Pause", actionIntent(ACTION_TOGGLE_PAUSE))
                .addAction(android.R.drawable.ic_media_next, "Next", actionIntent(ACTION_NEXT))
                .build();
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, VideoService.class).setAction(action);
        // All three intents share request code 0 but differ in action, so the system keeps them as
        // separate PendingIntents; FLAG_IMMUTABLE stops the receiver from changing the intent.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void playAt(long position, boolean popup) {
        // Prepares the player before seeking, then plays and posts a fresh notification that
        // carries the current item's title.
        playerManager2.prepare(true, true);
        getPlayer().seekTo(position);
        playerManager2.setPlayWhenReady(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
        if (popup)
            PlayerManager.getInstance().popupPlayer.show(this, true);
    }

    public void play() {
        playerManager2.setPlayWhenReady(true);
    }

    public void stop() {
        playerManager2.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return playerManager2.isPlaying();
    }

    public int getPosition() {
        return (int) getPlayer().getCurrentPosition();
    }

    public SimpleExoPlayer getPlayer() {
        return playerManager2.getPlayer();
    }

    public void handleAction(String action) {
        PlayerManager manager = PlayerManager.getInstance();
        if (ACTION_TOGGLE_PAUSE.equals(action)) {
            // Toggling needs no playlist, so it is handled before the empty-playlist check.
            playerManager2.setPlayWhenReady(!playerManager2.isPlaying());
            return;
        }
        int size = manager.playlist.size();
        if (size == 0)
            return;
        int index = manager.getCurrentIndex();
        if (ACTION_NEXT.equals(action)) {
            if (getPlayer().getShuffleModeEnabled() && size > 1) {
                // Picks uniformly among the other items by skipping over the current index. With
                // size 5 and index 2, other 2 becomes 3 and other 1 stays 1, so the current item
                // is never picked again.
                int other = random.nextInt(size - 1);
                index = other < index ? other : other + 1;
            } else {
                // Wraps around: with size 5, index 4 goes to 0.
                index = (index + 1) % size;
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            // Index 0 or below wraps to the last item; with size 5 that is index 4.
            index = (index <= 0 ? size : index) - 1;
        } else {
            return;
        }
        // Set before playAt, so that the refreshed notification shows the new item's title.
        manager.currentItem = manager.playlist.get(index);
        playAt(0, false);
    }

    public void enableBackgroundAudio() {
        backgroundAudio = true;
    }

    public void disableBackgroundAudio() {
        backgroundAudio = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Without background audio, removing the app's task ends playback and the service with it.
        if (!backgroundAudio) {
            stop();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        PopupPlayer popup = PlayerManager.getInstance().popupPlayer;
        // The popup is closed before release because close calls stop, which still uses the
        // player.
        if (popup.isShowing())
            popup.close();
        playerManager2.release();
        super.onDestroy();
    }
}
