/*
 * Caches the title text and play/pause image of one track row, so binding can reuse them without
 * searching the row again.
 */
package video.format.converter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mp.format.video.converter.R;

/**
 * Holds the title and play/pause views of one track row, looked up once when the row is created.
 */
class AudioViewHolder extends RecyclerView.ViewHolder {
    AudioViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
    }

    /**
     * Either field is null if the row has no view with that id.
     */
    TextView title;
    ImageView playPauseButton;
}
