package video.format.converter.view;

import android.view.View;

/**
 * A tap calls shareAudio on the activity; no playback is stopped here.
 */
class AudioStopClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioStopClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareAudio();
    }
}
