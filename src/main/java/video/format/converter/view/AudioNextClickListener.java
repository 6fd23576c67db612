package video.format.converter.view;

import android.view.View;

/**
 * A tap calls deleteCurrent on the activity; it does not advance playback.
 */
class AudioNextClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioNextClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteCurrent();
    }
}
