/*
 * Serves as FastVideoView's ready listener; view.start is called only when the activity's
 * wasPlaying flag is set, otherwise playback is not started.
 */
package video.format.converter.view;

/**
 * Once the video is ready, starts it if the activity was playing.
 */
class PlaybackReadyStarter implements FastVideoView.OnReadyListener {
    @Override
    public void onReady() {
        if (activity.wasPlaying)
            view.start();
    }

    final VideoPlayerActivity activity;
    final FastVideoView view;

    PlaybackReadyStarter(VideoPlayerActivity activity, FastVideoView view) {
        this.activity = activity;
        this.view = view;
    }
}
