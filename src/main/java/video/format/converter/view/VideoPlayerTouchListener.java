package video.format.converter.view;

import android.view.MotionEvent;
import android.view.View;

class VideoPlayerTouchListener implements android.view.View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While locked, every touch is consumed. ACTION_UP finishes the activity, and false
        // lets other handlers still see the event.
        if (activity.locked)
            return true;
        if (event.getAction() == MotionEvent.ACTION_UP)
            activity.finish();
        return false;
    }

    final VideoPlayerActivity activity;

    VideoPlayerTouchListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
