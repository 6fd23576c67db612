/*
 * On broadcast, reloads the track index saved by AudioStorage, selects that item from the
 * service's audio list, then restarts the service's player on it and shows a playing notification.
 */
package video.format.converter.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.player.AudioStorage;
import app.audio.player.PlaybackState;

class PlaylistReceiver extends BroadcastReceiver {

    final MediaPlayerService service;

    PlaylistReceiver(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioStorage storage = new AudioStorage(this.service.getApplicationContext());
        // The index is written into the service before the range check, so an out-of-range value
        // stays in audioIndex even though the service stops.
        this.service.audioIndex = storage.getIndex();
        // An index outside the list stops the service and restarts nothing.
        if (this.service.audioIndex >= 0 && this.service.audioList != null
                && this.service.audioIndex < this.service.audioList.size()) {
            this.service.activeAudio = this.service.audioList.get(this.service.audioIndex);
        } else {
            this.service.stopSelf();
            return;
        }

        // Playback is stopped and the player reset before initMediaPlayer sets up the new track,
        // so the old track is not still playing when the new one starts.
        this.service.stopMedia();
        if (this.service.mediaPlayer != null) {
            this.service.mediaPlayer.reset();
        }

        this.service.initMediaPlayer();
        this.service.updateMetaData();
        this.service.buildNotification(PlaybackState.PLAYING);
    }
}
