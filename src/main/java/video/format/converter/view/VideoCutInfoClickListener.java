/*
 * Shows the file-info dialog for the video being cut; unlike the share screen's listener it passes
 * true to setup.
 */
package video.format.converter.view;

import android.view.View;

/**
 * The FileInfoDialog is created on the first tap and reused. It is always given the shared static
 * VideoCutActivity.videoInfo.
 */
class VideoCutInfoClickListener implements View.OnClickListener {
    final VideoCutActivity activity;

    VideoCutInfoClickListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if(activity.infoDialog == null)
            activity.infoDialog = new FileInfoDialog();
        activity.infoDialog.setup(activity, true, VideoCutActivity.videoInfo);
    }
}
