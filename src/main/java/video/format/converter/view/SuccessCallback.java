/*
 * Given to SoundPlayer when the click sound loads; because onSuccess is empty, completion changes
 * no state here or in VideoPlayerActivity.
 */
package video.format.converter.view;

import com.mivoro.SoundPlayer;

/**
 * Load callback for the click sound. SoundPlayer marks itself loaded before calling it, so the
 * click plays from the pool from then on; nothing else waits for it.
 */
class SuccessCallback implements SoundPlayer.LoadCallback {
    @Override
    public void onSuccess() {
    }

    final VideoPlayerActivity activity;

    SuccessCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
