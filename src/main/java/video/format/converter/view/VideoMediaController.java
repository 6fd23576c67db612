/*
 * MediaController whose show ignores the timeout passed in and always uses FastVideoView's
 * autoHideTimeout; a RuntimeException from showing is printed, not thrown.
 */
package video.format.converter.view;

import android.content.Context;
import android.widget.MediaController;

class VideoMediaController extends MediaController {
    @Override
    public void show(int timeout) {
        try {
            super.show(video.autoHideTimeout);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    final FastVideoView video;

    VideoMediaController(FastVideoView video, Context context) {
        super(context);
        this.video = video;
    }
}
