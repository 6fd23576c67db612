/*
 * Handles a tap on one list row by passing that row's position to the hosting screen, which is
 * chosen by the adapter's source type.
 */
package video.format.converter.adapter;

import android.view.View;

import video.format.converter.view.SelectVideoActivity;
import video.format.converter.view.VideoListActivity;

class ActivityItemClickListener implements View.OnClickListener {

    final VideoListAdapter adapter;
    final int position;

    ActivityItemClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Type 1 needs the adapter's context to be a SelectVideoActivity and type 2 a
        // VideoListActivity, or the cast throws ClassCastException; any other type makes the tap
        // do nothing.
        if (this.adapter.sourceType == 1) {
            ((SelectVideoActivity) this.adapter.context).openVideo(this.position);
        } else if (this.adapter.sourceType == 2) {
            ((VideoListActivity) this.adapter.context).playVideo(this.position);
        }

    }
}
