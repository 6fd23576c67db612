/*
 * Runnable whose run does nothing; it only holds a VideoListActivity.
 */
package video.format.converter.view;

class NoOpRunnable implements Runnable {
    @Override
    public void run() {
    }

    final VideoListActivity activity;

    NoOpRunnable(VideoListActivity activity) {
        this.activity = activity;
    }
}
