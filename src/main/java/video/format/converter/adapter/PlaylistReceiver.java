package video.format.converter.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.player.AudioItem;
import app.audio.player.AudioStorage;
import app.audio.player.PlaybackState;

class PlaylistReceiver extends BroadcastReceiver {

    final MediaPlayerService service;

    PlaylistReceiver(MediaPlayerService service) {
        this.service = service;
    }

    /**
     * Reloads the index saved in AudioStorage and restarts playback from that track.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AudioStorage storage = new AudioStorage(this.service.getApplicationContext());
        MediaPlayerService player = this.service;
        player.audioIndex = storage.getIndex();
        // An index outside the list stops the service and restarts nothing.
        if (player.audioIndex >= 0 && player.audioList != null
                && player.audioIndex < player.audioList.size()) {
            MediaPlayerService current = this.service;
            current.activeAudio = (AudioItem) current.audioList.get(current.audioIndex);
        } else {
            this.service.stopSelf();
            return;
        }

        // Stop and reset before initMediaPlayer so the new track starts from an idle player.
        this.service.stopMedia();
        MediaPlayerService target = this.service;
        if (target.mediaPlayer != null) {
            target.mediaPlayer.reset();
        }

        this.service.initMediaPlayer();
        this.service.updateMetaData();
        this.service.buildNotification(PlaybackState.PLAYING);
    }
}
