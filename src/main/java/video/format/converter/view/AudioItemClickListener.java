/*
 * Routes a tap on a recycler list item to the audio player activity, passing along the tapped view
 * and its position so the activity can toggle playback for that entry.
 */
package video.format.converter.view;

import android.view.View;
import app.audio.player.RecyclerTouchListener;

class AudioItemClickListener implements RecyclerTouchListener.OnItemClickListener {

    final AudioPlayerActivity activity;

    AudioItemClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.togglePlayback(view, position);
    }
}
