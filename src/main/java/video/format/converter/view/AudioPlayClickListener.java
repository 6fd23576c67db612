package video.format.converter.view;

import android.view.View;

/**
 * A tap calls goBack on the activity; it does not control playback.
 */
class AudioPlayClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioPlayClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
