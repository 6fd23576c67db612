/*
 * Runs audio playback as a service that is both started and bound. onStartCommand either routes a
 * notification action or builds the playlist and starts playback. initMediaPlayer reuses one
 * MediaPlayer and prepares it asynchronously, and onPrepared starts it. The skip methods move
 * audioIndex around the list, save it and reload the player. The package-visible player, list,
 * index, active item and session are shared with the receivers, phone listener and session
 * callback created in onCreate, each of which gets this service; onDestroy undoes that setup.
 */
package video.format.converter.adapter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.audio.player.AudioItem;
import app.audio.player.AudioStorage;
import app.audio.player.PlaybackState;
import video.format.converter.view.AudioPlayerActivity;

/**
 * Plays the file given as the "media" extra, or else the list and index saved in AudioStorage.
 * Audio becoming noisy and incoming calls pause it, PLAYBACK_ACTION switches to the newly saved
 * index, and a media session with its notification follows the playback. The notification's
 * actions come back here as ACTION_* intents and go to the session's callback.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener {

    private static final String CHANNEL_ID = "playback";
    /**
     * The same id is used to post, update and cancel, so each buildNotification replaces the
     * previous notification.
     */
    private static final int NOTIFICATION_ID = 101;
    /**
     * Actions of the intents the notification sends back to this service; onStartCommand routes
     * them to handleAction.
     */
    private static final String ACTION_PLAY = "video.format.converter.ACTION_PLAY";
    private static final String ACTION_PAUSE = "video.format.converter.ACTION_PAUSE";
    private static final String ACTION_NEXT = "video.format.converter.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "video.format.converter.ACTION_PREVIOUS";
    private static final String ACTION_STOP = "video.format.converter.ACTION_STOP";

    /**
     * Bound clients get this service instance itself through getService.
     */
    private final IBinder binder = new PlayerBinder();
    MediaPlayer mediaPlayer;
    ArrayList<AudioItem> audioList;
    /**
     * -1 until a list is loaded; afterwards an index into audioList.
     */
    int audioIndex = -1;
    AudioItem activeAudio;
    boolean ongoingCall = false;
    /**
     * Playback position saved by pauseMedia and restored by resumeMedia.
     */
    private int resumePosition;
    private BroadcastReceiver becomingNoisyReceiver;
    private BroadcastReceiver playlistReceiver;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    MediaSessionCompat mediaSession;
    private MediaSessionCallback sessionCallback;

    public class PlayerBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        becomingNoisyReceiver = new BecomingNoisyReceiver(this);
        playlistReceiver = new PlaylistReceiver(this);
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // From Android 13 a receiver of the app's own broadcasts is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(playlistReceiver, new IntentFilter(AudioPlayerActivity.PLAYBACK_ACTION), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(playlistReceiver, new IntentFilter(AudioPlayerActivity.PLAYBACK_ACTION));
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneCallListener(this);
        // Call-state changes go to PhoneCallListener until onDestroy stops the listening.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        sessionCallback = new MediaSessionCallback(this);
        mediaSession.setCallback(sessionCallback);
        // The session is active from creation, so its callback can receive media button events.
        mediaSession.setActive(true);
    }

    /**
     * The "media" extra, when given, is played alone; without it the saved list plays from the
     * saved index, and an index outside the list stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Action intents leave the list and the index untouched.
        if (intent.getAction() != null) {
            handleAction(intent.getAction());
            return START_NOT_STICKY;
        }
        String media = intent.getStringExtra("media");
        if (media != null) {
            // The path goes in the title field, where AudioPlayerActivity keeps each row's path.
            audioList = new ArrayList<>();
            audioList.add(new AudioItem(media, new File(media).getName(), null, null));
            audioIndex = 0;
        } else {
            AudioStorage storage = new AudioStorage(getApplicationContext());
            audioList = storage.loadList();
            audioIndex = storage.getIndex();
        }
        // A missing list or an out-of-range index, such as index 3 in a list of 3, stops the
        // service without playing.
        if (audioList == null || audioIndex < 0 || audioIndex >= audioList.size()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // activeAudio must be set first, because initMediaPlayer, updateMetaData and
        // buildNotification all read it.
        activeAudio = audioList.get(audioIndex);
        initMediaPlayer();
        updateMetaData();
        buildNotification(PlaybackState.PLAYING);
        // Not sticky, so a service the system has killed is not restarted with an empty intent.
        return START_NOT_STICKY;
    }

    private void handleAction(String action) {
        switch (action) {
            case ACTION_PLAY: sessionCallback.onPlay(); break;
            case ACTION_PAUSE: sessionCallback.onPause(); break;
            case ACTION_NEXT: sessionCallback.onSkipToNext(); break;
            case ACTION_PREVIOUS: sessionCallback.onSkipToPrevious(); break;
            case ACTION_STOP: sessionCallback.onStop(); break;
        }
    }

    private PendingIntent playbackAction(String action) {
        // Request code 0 is shared, but the intents differ in action, so each action gets its own
        // PendingIntent. FLAG_IMMUTABLE is required from Android 12.
        return PendingIntent.getService(this, 0, new Intent(this, MediaPlayerService.class).setAction(action),
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Prepares activeAudio, whose title holds the file's path; playback starts once prepared.
     */
    void initMediaPlayer() {
        // One player is created on first use and reused for every track.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
        }
        // reset returns the player to its idle state, which setDataSource requires even after an
        // earlier track.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(activeAudio.getTitle());
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            // A file that cannot be opened stops the whole service.
            stopSelf();
            return;
        }
        // Returns at once; onPrepared starts playback when preparation finishes.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Saved after pausing, so resumeMedia continues from this point.
            resumePosition = mediaPlayer.getCurrentPosition();
        }
    }

    public void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // Seeks to the saved position first; with no earlier pause, that position is 0.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
        }
    }

    void stopMedia() {
        // Only a playing player is stopped; a paused one is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public boolean isPaused() {
        // Also true while a track is still preparing, since isPlaying stays false until start.
        return mediaPlayer != null && !mediaPlayer.isPlaying();
    }

    public AudioItem getActiveAudio() {
        return activeAudio;
    }

    /**
     * Moves to the next item, from the last back to the first, and saves the new index.
     */
    void skipToNext() {
        // Wraps past the end: with three items, index 2 becomes 0.
        audioIndex = audioIndex >= audioList.size() - 1 ? 0 : audioIndex + 1;
        playIndex();
    }

    /**
     * Moves to the previous item, from the first to the last, and saves the new index.
     */
    void skipToPrevious() {
        // Wraps before the start: with three items, index 0 becomes 2.
        audioIndex = audioIndex <= 0 ? audioList.size() - 1 : audioIndex - 1;
        playIndex();
    }

    private void playIndex() {
        activeAudio = audioList.get(audioIndex);
        // The saved index is what a later start without the "media" extra plays from.
        new AudioStorage(getApplicationContext()).saveIndex(audioIndex);
        stopMedia();
        // initMediaPlayer resets the player and prepares the new activeAudio, which starts once
        // ready.
        initMediaPlayer();
    }

    /**
     * AudioPlayerActivity builds each item from (_data, title, album, artist), so the track title
     * is in the artist field, the album in the path field and the artist in the duration field.
     */
    void updateMetaData() {
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeAudio.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, activeAudio.getPath())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeAudio.getDuration())
                .build());
    }

    /**
     * The notification shows the active track with previous, pause or play, and next, and cannot
     * be swiped away while it plays; swiping it away or its cancel button stops. The session's
     * playback state gets the same controls, so media buttons reach its callback.
     */
    void buildNotification(PlaybackState state) {
        boolean playing = state == PlaybackState.PLAYING;
        // All six transport actions are advertised whatever the state. The position is left
        // unknown and the speed is set to 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8 (API 26). Creating an existing channel again
        // leaves it unchanged.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        // In the compact view, indices 0, 1 and 2 are previous, play or pause, and next, in the
        // order the actions are added.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(activeAudio.getArtist())
                .setContentText(activeAudio.getDuration())
                .setOngoing(playing)
                .addAction(android.R.drawable.ic_media_previous, "Previous", playbackAction(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", playbackAction(playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(android.R.drawable.ic_media_next, "Next", playbackAction(ACTION_NEXT))
                .setDeleteIntent(playbackAction(ACTION_STOP))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(playbackAction(ACTION_STOP)));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    void removeNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and set to null, so later calls to pauseMedia, resumeMedia or
        // isPaused find no player.
        if (mediaPlayer != null) {
            stopMedia();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        removeNotification();
        // Undoes the registrations made in onCreate: both receivers, then the call-state listener,
        // then the session.
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playlistReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        mediaSession.release();
    }
}
