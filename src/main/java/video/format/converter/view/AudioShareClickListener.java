/*
 * Sends a click to AudioPlayerActivity.shareAudio through the activity fixed at construction; the
 * view argument goes unused.
 */
package video.format.converter.view;

import android.view.View;

/**
 * A tap calls shareAudio on the activity.
 */
class AudioShareClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioShareClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareAudio();
    }
}
