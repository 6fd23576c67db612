/*
 * Click handler for the rotate button: plays click feedback through PathResolver.hapticClick on
 * the button it was built with, then calls VideoPlayerActivity.rotateScreen.
 */
package video.format.converter.view;

import android.view.View;
import android.widget.ImageView;

import app.media.util.PathResolver;
import mp.format.video.converter.R;

/**
 * Rotate button: clicks and cycles the orientation.
 */
class RotateClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        PathResolver.hapticClick(button, R.raw.click);
        activity.rotateScreen();
    }

    final VideoPlayerActivity activity;
    final ImageView button;

    RotateClickListener(VideoPlayerActivity activity, ImageView button) {
        this.activity = activity;
        this.button = button;
    }
}
