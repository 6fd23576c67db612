package video.format.converter.view;

import android.view.View;
import android.widget.ImageView;

import app.media.util.PathResolver;
import mp.format.video.converter.R;

/**
 * Rotate button: clicks and cycles the orientation, unless the screen is locked.
 */
class GuardedClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        if (activity.locked)
            return;
        PathResolver.hapticClick(button, R.raw.click);
        activity.rotateScreen();
    }

    final VideoPlayerActivity activity;
    final ImageView button;

    GuardedClickListener(VideoPlayerActivity videoplayeractivity, ImageView imageview) {
        activity = videoplayeractivity;
        button = imageview;
    }
}
