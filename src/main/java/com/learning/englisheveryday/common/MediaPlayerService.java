/*
 * Tracks the current episode's name and category and redraws one notification, under a fixed id,
 * each time a start command or broadcast arrives. Start intents and the new-audio broadcast carry
 * the episode extras and may replace the Messenger. The notification's button returns as a start
 * command with ACTION_PLAY_PAUSE, which toggles the player shared through AppController and
 * reports the change. Receivers and the channel are set up in onCreate; onDestroy removes the
 * receivers and cancels the notification.
 */
package com.learning.englisheveryday.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.CustomMediaPlayer;

/**
 * Keeps a notification for the episode that plays, with a play/pause action on the shared player.
 * The episode screen starts and binds it, then tells it of a new episode or a play/pause by
 * broadcast; it reports play (arg1 1) or pause (arg1 0) back through the screen's Messenger.
 */
public class MediaPlayerService extends Service {
    /**
     * Action of the notification button's PendingIntent, matched in onStartCommand.
     */
    public static final String ACTION_PLAY_PAUSE = "com.learning.englisheveryday.audioplayer.ActionPlayPause";
    public static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "playback";

    private final IBinder binder = new LocalBinder();
    private Messenger messenger;
    /**
     * Both start empty and keep their last value when a later intent lacks the extra.
     */
    private String episodeName = "";
    private String category = "";

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * For a new episode: reads its extras and shows the notification as playing.
     */
    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readEpisode(intent);
            showNotification(true);
        }
    };

    private final BroadcastReceiver playPauseAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Leaves the player alone and only redraws to match the state the screen left it in.
            showNotification(isPlaying());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(playNewAudio, new IntentFilter(EpisodeDetailActivity.Broadcast_PLAY_NEW_AUDIO));
        registerReceiver(playPauseAudio, new IntentFilter(EpisodeDetailActivity.Broadcast_PLAY_PAUSE_AUDIO));
        // Notification channels exist from API 26 on. Creating one again with the same id has no
        // extra effect.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent changes nothing.
        if (intent != null && ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            togglePlayback();
            showNotification(isPlaying());
        } else if (intent != null) {
            readEpisode(intent);
            showNotification(true);
        }
        // NOT_STICKY: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Receivers registered in onCreate are removed here, so none outlives the service.
        unregisterReceiver(playNewAudio);
        unregisterReceiver(playPauseAudio);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    private void readEpisode(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // A missing extra keeps the current value, so an intent may update just one of the two.
        episodeName = extras.getString("episodename", episodeName);
        category = extras.getString("category", category);
        // The Messenger is replaced only when one is sent, so later intents without it keep
        // reporting to the same screen.
        if (intent.getParcelableExtra("MESSENGER") != null) {
            messenger = intent.getParcelableExtra("MESSENGER");
        }
    }

    /**
     * The notification's action: pauses a playing player, resumes a paused one.
     */
    private void togglePlayback() {
        CustomMediaPlayer player = AppController.getInstance().getMediaPlayer();
        // Any other state, such as None, neither changes the player nor reports anything.
        if (player.getMediaState() == CustomMediaPlayer.MediaState.Play) {
            player.pause();
            report(0);
        } else if (player.getMediaState() == CustomMediaPlayer.MediaState.Pause) {
            player.start();
            report(1);
        }
    }

    private void report(int playing) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.arg1 = playing;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // A failed send means the receiving side is gone. Dropping it stops further
                // attempts until a new Messenger arrives.
                messenger = null;
            }
        }
    }

    private static boolean isPlaying() {
        return AppController.getInstance().getMediaPlayer().getMediaState() == CustomMediaPlayer.MediaState.Play;
    }

    /**
     * A new episode counts as playing: the screen starts it as soon as it is prepared.
     */
    private void showNotification(boolean playing) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across redraws.
        PendingIntent playPause = PendingIntent.getService(this, 0,
                new Intent(this, MediaPlayerService.class).setAction(ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
        // The small icon shows the current state and the action offers the opposite: while
        // playing, the play icon with a Pause action. The notification is ongoing only while
        // playing, so a paused one can be swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? R.drawable.play : R.drawable.pause)
                .setContentTitle(episodeName)
                .setContentText(category)
                .setOngoing(playing)
                .addAction(playing ? R.drawable.pause : R.drawable.play, playing ? "Pause" : "Play", playPause);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }
}
