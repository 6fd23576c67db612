package video.format.converter.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelio.videorangeslider.RangeSlider;

import mp.format.video.converter.R;

/**
 * Runs once the video is ready. It fills the time labels, then fills the range strip with
 * placeholder tiles sized to the video's aspect, then starts frame extraction for that many tiles.
 */
class VideoCutPreparedListener implements FastVideoView.OnReadyListener {
    @Override
    public void onReady() {
        long l = activity.videoView.getDuration();
        VideoCutActivity.videoDurationMs = l;
        String s = VideoCutActivity.videoInfo.formatDuration(l);
        ((TextView) activity.findViewById(R.id.avc_cut_end_time)).setText(s);
        ((TextView) activity.findViewById(R.id.avc_cut_duration)).setText(s);
        Object obj = activity.videoView.getMediaPlayer();
        double d = (double) ((MediaPlayer) (obj)).getVideoWidth();
        double d1 = (double) ((MediaPlayer) (obj)).getVideoHeight();
        // The height is kept at 1 or more, so the aspect ratio below never divides by zero.
        if (d1 <= 1.0D)
            d1 = 1.0D;
        obj = (RangeSlider) activity.findViewById(R.id.range_slider);
        int i = ((RangeSlider) (obj)).getWidth();
        int j = ((RangeSlider) (obj)).getHeight();
        activity.thumbHeight = j;
        VideoCutActivity videocutactivity = activity;
        double d2 = (double) j;
        // Thumbnail width keeps the video's aspect ratio at the slider's height
        double d4 = d / d1 * d2;
        videocutactivity.thumbWidth = (int) d4;
        double d3 = (double) i;
        // Enough tiles to cover the slider width, plus one for the partial last tile. Example: a
        // 16:9 video on a slider 1080 by 120 gives tiles about 213 wide, and 1080/213.3 = 5, so 6
        // tiles.
        i = (int) (d3 / d4) + 1;
        // Counts outside 1..100 fall back to 8. A zero tile width gives an infinite quotient,
        // which casts to Integer.MAX_VALUE and lands here.
        if (i < 1 || i > 100)
            i = 8;
        obj = (RelativeLayout.LayoutParams) ((FastVideoView) activity.findViewById(R.id.cv_fastvideo)).getLayoutParams();
        // Wider-than-tall video fills the parent's width, anything else fills its height (-1 is
        // MATCH_PARENT).
        if (d > d1)
            ((RelativeLayout.LayoutParams) (obj)).width = -1;
        else
            ((RelativeLayout.LayoutParams) (obj)).height = -1;
        obj = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_dummy_150);
        LinearLayout linearlayout = (LinearLayout) activity.findViewById(R.id.cv_ll_range);
        for (int k = 0; k < i; k++) {
            ImageView imageview = new ImageView(activity);
            imageview.setLayoutParams(new ViewGroup.LayoutParams(activity.thumbWidth, activity.thumbHeight));
            imageview.setAdjustViewBounds(true);
            imageview.setImageBitmap(((Bitmap) (obj)));
            // Tile k gets the id base + k, so the ids are consecutive.
            imageview.setId(0x411a + k);
            linearlayout.addView(imageview);
        }

        // The task receives the same count as the number of tiles just added.
        activity.new ThumbnailLoadTask().execute(new Integer[] {Integer.valueOf(i)});
    }

    final VideoCutActivity activity;

    VideoCutPreparedListener(VideoCutActivity videocutactivity) {
        activity = videocutactivity;
    }
}
