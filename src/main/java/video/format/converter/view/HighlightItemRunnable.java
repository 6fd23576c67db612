package video.format.converter.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import mp.format.video.converter.R;

/**
 * Marks the row at position as playing, with a pause icon and the selected background.
 */
class HighlightItemRunnable implements Runnable {
    @Override
    public void run() {
        RecyclerView recyclerview = (RecyclerView) activity.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder viewholder = recyclerview.findViewHolderForAdapterPosition(position);
        // If no holder exists for the position when this runs, nothing changes.
        if (viewholder != null && viewholder.itemView != null) {
            View view = viewholder.itemView;
            ((ImageButton) view.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_media_pause_dark);
            view = viewholder.itemView;
            ((LinearLayout) view.findViewById(R.id.ll_item)).setBackgroundColor(activity.selectedColor);
        }
    }

    HighlightItemRunnable(AudioPlayerActivity audioplayeractivity, int i) {
        activity = audioplayeractivity;
        position = i;
    }

    final AudioPlayerActivity activity;
    final int position;
}
