/*
 * Handles the prepared event for FastVideoView. It sets the player state to 2 and reads the pause
 * and seek capabilities through MetadataReflector. It then notifies the view's own prepared
 * listener, enables the controller and applies any pending seek. Playback starts when the target
 * state is 3, and playbackReadyListener is told last.
 */
package video.format.converter.view;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer player) {
        view.playerState = 2;
        MetadataReflector.enableMetadata(player);
        if (MetadataReflector.isAvailable()) {
            // A capability counts as allowed unless its metadata key is present with a false flag;
            // without MetadataReflector all three are allowed.
            view.pausable = !MetadataReflector.hasMetadata(1) || MetadataReflector.getMetadataFlag(1);
            view.seekBackward = !MetadataReflector.hasMetadata(2) || MetadataReflector.getMetadataFlag(2);
            view.seekForward = !MetadataReflector.hasMetadata(3) || MetadataReflector.getMetadataFlag(3);
        } else {
            view.seekForward = true;
            view.seekBackward = true;
            view.pausable = true;
        }
        if (view.preparedListener != null)
            view.preparedListener.onPrepared(view.mediaPlayer);
        if (view.mediaController != null)
            view.mediaController.setEnabled(true);
        // Copied before seeking so the later resume check still sees the pending position.
        int seekPosition = view.seekPosition;
        if (seekPosition != 0)
            view.seekTo(seekPosition);
        // With no known video size, playback may start at once, without the aspect check.
        if (view.videoWidth == 0 || view.videoHeight == 0) {
            if (view.targetState == 3)
                view.start();
        } else {
            view.setSurfaceSize(view.videoWidth, view.videoHeight);
            // The surface size is set first. Only when hasMatchingAspect is true does the view
            // start and show the controller, or, if paused at a position past 0, show it with
            // timeout 0.
            if (view.hasMatchingAspect())
                if (view.targetState == 3) {
                    view.start();
                    view.showController(view.autoHideTimeout);
                } else
                if (!view.isPlaying() && (seekPosition != 0 || view.getCurrentPosition() > 0))
                    view.showController(0);
        }
        if (!view.usesDefaultController && view.mediaController != null)
            view.showController(view.autoHideTimeout);
        if (view.playbackReadyListener != null)
            view.playbackReadyListener.onReady();
    }

    final FastVideoView view;

    VideoPreparedListener(FastVideoView view) {
        this.view = view;
    }
}
