/*
 * Reads the video size from the player, not from the callback arguments. When both are non-zero it
 * sets the surface to that size and requests a layout; a zero size only updates the fields.
 */
package video.format.converter.view;

import android.media.MediaPlayer;

class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        view.videoWidth = player.getVideoWidth();
        view.videoHeight = player.getVideoHeight();
        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.setSurfaceSize(view.videoWidth, view.videoHeight);
            view.requestLayout();
        }
    }

    final FastVideoView view;

    VideoSizeChangedListener(FastVideoView view) {
        this.view = view;
    }
}
