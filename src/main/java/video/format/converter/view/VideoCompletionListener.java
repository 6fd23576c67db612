/*
 * At the end of playback, sets FastVideoView's current and target states to 5, hides its
 * controller and forwards the event to the view's own completion listener.
 */
package video.format.converter.view;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer player) {
        view.playerState = 5;
        view.targetState = 5;
        if (view.mediaController != null)
            view.mediaController.hide();
        if (view.completionListener != null)
            view.completionListener.onCompletion(view.mediaPlayer);
    }

    final FastVideoView view;

    VideoCompletionListener(FastVideoView view) {
        this.view = view;
    }
}
