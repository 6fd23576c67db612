/*
 * Routes a click on whichever view it is attached to into AudioPlayerActivity.deleteCurrent,
 * ignoring the view passed in.
 */
package video.format.converter.view;

import android.view.View;

/**
 * A tap calls deleteCurrent on the activity.
 */
class AudioDeleteClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioDeleteClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteCurrent();
    }
}
