/*
 * Click handler for the lock button: plays click feedback through PathResolver.hapticClick on the
 * button it was built with, then asks VideoPlayerActivity to toggle the lock.
 */
package video.format.converter.view;

import android.view.View;
import android.widget.ImageView;

import app.media.util.PathResolver;
import mp.format.video.converter.R;

/**
 * Lock button: clicks and toggles the lock.
 */
class LockClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        PathResolver.hapticClick(button, R.raw.click);
        activity.toggleLock();
    }

    final VideoPlayerActivity activity;
    final ImageView button;

    LockClickListener(VideoPlayerActivity activity, ImageView button) {
        this.activity = activity;
        this.button = button;
    }
}
