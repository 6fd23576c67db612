/*
 * On click, hides the play button and the overlay in VideoCutActivity, then starts its video view.
 */
package video.format.converter.view;

import android.view.View;
import android.widget.ImageView;

import mp.format.video.converter.R;

class HiddenOverlayClickListener implements View.OnClickListener {
    final VideoCutActivity activity;

    HiddenOverlayClickListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((ImageView) this.activity.findViewById(R.id.avc_play_button)).setVisibility(View.GONE);
        ((ImageView) this.activity.findViewById(R.id.avc_hidden_overlay)).setVisibility(View.GONE);
        // Because the listener removes itself, later taps on this view cannot start playback
        // again.
        v.setOnClickListener(null);
        this.activity.videoView.start();
    }
}
