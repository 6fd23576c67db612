/*
 * Bridges FastVideoView's touch callback to the VideoPlayerActivity it was built with; it holds no
 * other state.
 */
package video.format.converter.view;

/**
 * A touch on the video shows the header (in landscape it fades in and hides again).
 */
class ActivityTouchListener implements FastVideoView.OnTouchedListener {
    @Override
    public void onTouched() {
        activity.showHeader(true);
    }

    final VideoPlayerActivity activity;

    ActivityTouchListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
