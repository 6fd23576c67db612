/*
 * Handles taps on a video row's delete button. The button's id, set by the adapter on each bind,
 * gives the row position, and the adapter is then asked to confirm deletion of that item's file.
 */
package video.format.converter.adapter;

import android.view.View;

import java.io.File;

import app.audio.player.MediaInfo;

class DeleteButtonListener implements View.OnClickListener {

    /**
     * One listener exists per inflated row, and each points at the same adapter.
     */
    final VideoListAdapter adapter;

    DeleteButtonListener(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // the view id holds the item position
        int position = view.getId();
        // The list may have shrunk since the row was bound, so ids at or past its size are
        // ignored.
        if (position >= this.adapter.items.size()) {
            return;
        }

        MediaInfo info = this.adapter.items.get(position);
        File file = new File(info.path);
        // The delete dialog is offered only while the file still exists on disk.
        if (file.exists()) {
            this.adapter.showDeleteDialog(Integer.valueOf(position), info.path);
        }

    }
}
