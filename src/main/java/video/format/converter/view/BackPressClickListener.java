/*
 * Forwards any click to the video-cut activity's onBackPressed, so the view acts like the system
 * Back key.
 */
package video.format.converter.view;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final VideoCutActivity activity;

    BackPressClickListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
