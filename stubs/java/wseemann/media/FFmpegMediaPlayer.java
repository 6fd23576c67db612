/*
 * Stand-in for wseemann.media.FFmpegMediaPlayer (the FFmpeg-based player library, not served for
 * this machine). Only the members the app calls, under the library's public names; playback is
 * handed to the host's android.media.MediaPlayer. A location the host refuses is reported through
 * the error listener when preparing, as a stream that fails to open.
 */
package wseemann.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

public class FFmpegMediaPlayer {
	public interface OnPreparedListener {
		void onPrepared(FFmpegMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(FFmpegMediaPlayer mp, int what, int extra);
	}

	private final MediaPlayer player = new MediaPlayer();
	private OnPreparedListener onPreparedListener;
	private OnErrorListener onErrorListener;
	private boolean refused;

	public FFmpegMediaPlayer() {
		player.setOnPreparedListener(mp -> {
			if (onPreparedListener != null) onPreparedListener.onPrepared(this);
		});
		player.setOnErrorListener((mp, what, extra) -> onErrorListener != null && onErrorListener.onError(this, what, extra));
	}

	public void setDataSource(String path) throws IOException {
		try {
			player.setDataSource(path);
			refused = false;
		} catch (IOException | RuntimeException e) {
			refused = true;
		}
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	public void prepareAsync() {
		if (!refused) {
			player.prepareAsync();
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (onErrorListener != null) onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		});
	}

	public void start() {
		player.start();
	}

	public void stop() {
		player.stop();
	}

	public void reset() {
		refused = false;
		player.reset();
	}

	public void release() {
		player.release();
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}
}
