/*
 * Maps media session transport commands onto the MediaPlayerService: pause and play change
 * playback and rebuild the notification in the matching state, skips move the track and refresh
 * metadata before rebuilding the notification as playing, and stop removes the notification and
 * stops the service.
 */
package video.format.converter.adapter;

import android.support.v4.media.session.MediaSessionCompat;

import app.audio.player.PlaybackState;

class MediaSessionCallback extends MediaSessionCompat.Callback {

    final MediaPlayerService service;

    MediaSessionCallback(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onSeekTo(long position) {
        // Seeking is left to the base class; the player's position is not changed here.
        super.onSeekTo(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.service.pauseMedia();
        this.service.buildNotification(PlaybackState.PAUSED);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        this.service.resumeMedia();
        this.service.buildNotification(PlaybackState.PLAYING);
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        // A skip always reports PLAYING, whatever state the player was in before it.
        this.service.skipToNext();
        this.service.updateMetaData();
        this.service.buildNotification(PlaybackState.PLAYING);
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        this.service.skipToPrevious();
        this.service.updateMetaData();
        this.service.buildNotification(PlaybackState.PLAYING);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.service.removeNotification();
        this.service.stopSelf();
    }
}
