/*
 * Runnable meant to be posted for later; running it only calls showHeader(false) on the activity
 * captured at construction.
 */
package video.format.converter.view;

/**
 * Hides the landscape header again, 3 s after showHeader(true) posted it.
 */
class HeaderHider implements Runnable {
    @Override
    public void run() {
        activity.showHeader(false);
    }

    final VideoPlayerActivity activity;

    HeaderHider(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
