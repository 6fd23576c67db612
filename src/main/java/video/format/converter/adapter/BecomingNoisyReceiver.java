/*
 * On any broadcast it receives, pauses playback in the shared MediaPlayerService and rebuilds its
 * notification in the paused state, so the notification matches the player.
 */
package video.format.converter.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.player.PlaybackState;

class BecomingNoisyReceiver extends BroadcastReceiver {

    final MediaPlayerService service;

    BecomingNoisyReceiver(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.service.pauseMedia();
        this.service.buildNotification(PlaybackState.PAUSED);
    }
}
