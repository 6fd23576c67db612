/*
 * Click listener that routes a view click to VideoListActivity.onBackPressed, so the button acts
 * like the back key.
 */
package video.format.converter.view;

import android.view.View;

class VideoListBackListener implements  android.view.View.OnClickListener {
    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }

    final VideoListActivity activity;

    VideoListBackListener(VideoListActivity activity) {
        this.activity = activity;
    }
}
