/*
 * Handles a confirm dialog: on the positive button it deletes the video file at the chosen
 * position from disk, deletes its MediaStore row, drops it from the adapter and tells the hosting
 * screen, then shows a toast. Every other button does nothing.
 */
package video.format.converter.adapter;

import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import app.audio.player.MediaInfo;
import video.format.converter.view.SelectVideoActivity;
import video.format.converter.view.VideoListActivity;

class DeleteVideoListener implements DialogInterface.OnClickListener {

    final VideoListAdapter adapter;
    final Integer position;

    DeleteVideoListener(VideoListAdapter adapter, Integer position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The item is read before any removal, because the removals below shift what sits at
            // this position.
            MediaInfo info = this.adapter.items.get(this.position.intValue());
            File file = new File(info.path);
            // Nothing happens if the file is already gone or can't be deleted: no list update and
            // no toast.
            if (file.exists()) {
                if (!file.delete()) return;
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // The MediaStore row is matched by its _data column equal to the file path, so
                // every row with that path goes; the path is bound as a selection argument rather
                // than joined into the query.
                this.adapter.context.getContentResolver().delete(uri, "_data =?", new String[]{info.path});
                this.adapter.removeItem(this.position.intValue());
                ArrayList<MediaInfo> items = this.adapter.items;
                if (items == null) {
                    return;
                }

                items.remove(this.position);
                // As in the tap listener, type 1 means the context is a SelectVideoActivity and
                // type 2 a VideoListActivity; the matching screen's removeVideo gets the same
                // position.
                if (this.adapter.sourceType == 1) {
                    ((SelectVideoActivity) this.adapter.context).removeVideo(this.position);
                } else if (this.adapter.sourceType == 2) {
                    ((VideoListActivity) this.adapter.context).removeVideo(this.position);
                }

                // The toast is reached only after the file, the MediaStore row and the list
                // entries are all removed.
                Toast.makeText(this.adapter.context, "Video Deleted Successfully.", Toast.LENGTH_LONG).show();
            }

        }
    }
}
