/*
 * Logs FFmpegMediaPlayer errors by their what code and returns true so that each error counts as
 * handled.
 */
package com.mivoro;

import android.util.Log;

import wseemann.media.FFmpegMediaPlayer;

class ErrorListener implements FFmpegMediaPlayer.OnErrorListener {

    final VideoPlayerActivity activity;

    ErrorListener(VideoPlayerActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onError(FFmpegMediaPlayer mediaPlayer, int what, int extra) {

        Log.d(VideoPlayerActivity.class.getName(), "Error: " + what);

        return true;
    }
}
