package video.format.converter.view;

import android.widget.TextView;

import com.lormelio.videorangeslider.RangeSlider;

import mp.format.video.converter.R;

class VideoCutRangeListener implements RangeSlider.OnRangeChangeListener {
    @Override
    public void onRangeChange(RangeSlider rangeslider, int i, int j) {
        // Slider positions run from 0 to 10000 over the whole video
        double d = (double) i;
        double d1 = VideoCutActivity.videoDurationMs;
        // Example: a thumb at 2500 on a 60000 ms video gives 15000 ms.
        long l = (long) ((d / 10000D) * d1);
        double d2 = (double) j;
        double d3 = VideoCutActivity.videoDurationMs;
        long l1 = (long) ((d2 / 10000D) * d3);
        long l2 = (l1 - l);
        // The seek follows the thumb that moved: the left one if its value changed, otherwise the
        // right. lastLeftIndex and lastRightIndex hold the values from the previous call.
        if (VideoCutActivity.lastLeftIndex != (long) i) {
            activity.videoView.seekTo((int) l);
        } else
        if (VideoCutActivity.lastRightIndex != j) {
            activity.videoView.seekTo((int) l1);
        }
        VideoCutActivity.lastLeftIndex = i;
        VideoCutActivity.lastRightIndex = j;
        String s = VideoCutActivity.videoInfo.formatDuration(l);
        ((TextView) activity.findViewById(R.id.avc_cut_start_time)).setText(s);
        s = VideoCutActivity.videoInfo.formatDuration(l2);
        ((TextView) activity.findViewById(R.id.avc_cut_duration)).setText(s);
        s = VideoCutActivity.videoInfo.formatDuration(l1);
        ((TextView) activity.findViewById(R.id.avc_cut_end_time)).setText(s);
    }

    final VideoCutActivity activity;

    VideoCutRangeListener(VideoCutActivity videocutactivity) {
        activity = videocutactivity;
    }
}
