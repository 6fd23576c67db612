/*
 * Starts looped playback of the activity's main video once its MediaPlayer exists. Otherwise it
 * defers to startDelayedPlayback, first resetting the player when the view exists but has no
 * player yet.
 */
package video.format.converter.view;

import android.media.MediaPlayer;

class PlaybackRunnable implements Runnable {
	final start_activity activity;
	
	PlaybackRunnable(final start_activity a) {
		activity=a;
	}
	
	@Override
	public void run() {
		if (activity.mainVideoView == null ) {
			activity.startDelayedPlayback();
			return;
		}
		MediaPlayer mediaPlayer = activity.mainVideoView.getMediaPlayer();
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(true);
			activity.mainVideoView.start();
		}
		else {
			activity.mainVideoView.resetPlayer();
			activity.startDelayedPlayback();			
		}
	}
}
