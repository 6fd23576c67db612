/*
 * Marks one row of AudioPlayerActivity's list as playing by giving it the pause icon and the
 * activity's selectedColor. scheduleHighlight posts it 700 ms after playItem clears the rows. A
 * position with no view holder at run time, such as a row scrolled off screen, is left as it is.
 */
package video.format.converter.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import mp.format.video.converter.R;

class HighlightItemRunnable implements Runnable {
    @Override
    public void run() {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView != null) {
            View view = holder.itemView;
            ((ImageButton) view.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_media_pause_dark);
            ((LinearLayout) view.findViewById(R.id.ll_item)).setBackgroundColor(activity.selectedColor);
        }
    }

    HighlightItemRunnable(AudioPlayerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    final AudioPlayerActivity activity;
    final int position;
}
