package com.mivoro;

import wseemann.media.FFmpegMediaPlayer;

class PreparedListener implements FFmpegMediaPlayer.f{

    final VideoPlayerActivity activity;

    PreparedListener(VideoPlayerActivity activity) {

        this.activity = activity;
    }

    @Override
    public void a(FFmpegMediaPlayer mediaPlayer) {
        mediaPlayer.c();
    }
}
