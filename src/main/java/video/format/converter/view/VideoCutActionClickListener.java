/*
 * Click listener whose only job is to call openPlayer on the VideoCutActivity it was given.
 */
package video.format.converter.view;

import android.view.View;

class VideoCutActionClickListener implements View.OnClickListener {
    final
    VideoCutActivity activity;

    VideoCutActionClickListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.openPlayer();
    }
}
