package video.format.converter.view;

import android.media.MediaPlayer;

class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j) {
        view.videoWidth = mediaplayer.getVideoWidth();
        view.videoHeight = mediaplayer.getVideoHeight();
        // The size is 0 until the video track is known; resizing waits until both sides are
        // non-zero.
        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.setSurfaceSize(view.videoWidth, view.videoHeight);
            view.requestLayout();
        }
    }

    final FastVideoView view;

    VideoSizeChangedListener(FastVideoView fastvideoview) {
        view = fastvideoview;
    }
}
