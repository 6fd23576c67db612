/*
 * Starts the player as soon as it reports being prepared, so an asynchronous prepare leads
 * straight into playback.
 */
package com.mivoro;

import wseemann.media.FFmpegMediaPlayer;

class PreparedListener implements FFmpegMediaPlayer.OnPreparedListener{

    final VideoPlayerActivity activity;

    PreparedListener(VideoPlayerActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPrepared(FFmpegMediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
