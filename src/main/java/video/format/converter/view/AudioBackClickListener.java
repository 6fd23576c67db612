/*
 * Routes a click on any view it is set on into AudioPlayerActivity.goBack; the clicked view is
 * ignored.
 */
package video.format.converter.view;

import android.view.View;

/**
 * A tap calls goBack on the activity.
 */
class AudioBackClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    AudioBackClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goBack();
    }
}
