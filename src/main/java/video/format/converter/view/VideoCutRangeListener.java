package video.format.converter.view;

import android.widget.TextView;

import com.lormelio.videorangeslider.RangeSlider;

import mp.format.video.converter.R;

class VideoCutRangeListener implements RangeSlider.OnRangeChangeListener {
    @Override
    public void onRangeChange(RangeSlider rangeSlider, int leftIndex, int rightIndex) {
        // Slider positions run from 0 to 10000 over the whole video
        // Example: a thumb at 2500 on a 60000 ms video gives 15000 ms.
        long startMs = (long) ((leftIndex / 10000D) * VideoCutActivity.videoDurationMs);
        long endMs = (long) ((rightIndex / 10000D) * VideoCutActivity.videoDurationMs);
        // The seek follows the thumb that moved: the left one if its value changed, otherwise the
        // right. lastLeftIndex and lastRightIndex hold the values from the previous call.
        if (VideoCutActivity.lastLeftIndex != leftIndex) {
            activity.videoView.seekTo((int) startMs);
        } else
        if (VideoCutActivity.lastRightIndex != rightIndex) {
            activity.videoView.seekTo((int) endMs);
        }
        VideoCutActivity.lastLeftIndex = leftIndex;
        VideoCutActivity.lastRightIndex = rightIndex;
        String text = VideoCutActivity.videoInfo.formatDuration(startMs);
        ((TextView) activity.findViewById(R.id.avc_cut_start_time)).setText(text);
        text = VideoCutActivity.videoInfo.formatDuration(endMs - startMs);
        ((TextView) activity.findViewById(R.id.avc_cut_duration)).setText(text);
        text = VideoCutActivity.videoInfo.formatDuration(endMs);
        ((TextView) activity.findViewById(R.id.avc_cut_end_time)).setText(text);
    }

    final VideoCutActivity activity;

    VideoCutRangeListener(VideoCutActivity activity) {
        this.activity = activity;
    }
}
