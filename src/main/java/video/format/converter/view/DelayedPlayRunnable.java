/*
 * Runnable that calls openResult(true) on its VideoCutActivity.ConvertTask when it runs.
 */
package video.format.converter.view;

class DelayedPlayRunnable implements Runnable {
    @Override
    public void run() {
        task.openResult(true);
    }

    final VideoCutActivity.ConvertTask task;

    DelayedPlayRunnable(VideoCutActivity.ConvertTask task) {
        this.task = task;
    }
}
