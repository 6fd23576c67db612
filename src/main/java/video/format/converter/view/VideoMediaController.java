package video.format.converter.view;

import android.content.Context;
import android.widget.MediaController;

class VideoMediaController extends MediaController {
    /**
     * Ignores the requested timeout and always uses the view's autoHideTimeout. A RuntimeException
     * while showing is printed rather than thrown.
     */
    @Override
    public void show(int i) {
        try {
            super.show(video.autoHideTimeout);
        } catch (RuntimeException runtimeexception) {
            runtimeexception.printStackTrace();
        }
    }

    final FastVideoView video;

    VideoMediaController(FastVideoView fastvideoview, Context context) {
        super(context);
        video = fastvideoview;
    }
}
