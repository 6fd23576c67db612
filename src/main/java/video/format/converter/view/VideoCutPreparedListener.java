/*
 * Runs once the cut screen's video is ready. It stores the duration in VideoCutActivity's static
 * field and shows it as both end time and cut length. It then sizes thumbnail tiles from the
 * video's aspect ratio at the range slider's height and lays placeholder tiles across the strip.
 * Finally it starts ThumbnailLoadTask with the tile count.
 */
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

class VideoCutPreparedListener implements FastVideoView.OnReadyListener {
    @Override
    public void onReady() {
        long duration = activity.videoView.getDuration();
        VideoCutActivity.videoDurationMs = duration;
        String durationText = VideoCutActivity.videoInfo.formatDuration(duration);
        ((TextView) activity.findViewById(R.id.avc_cut_end_time)).setText(durationText);
        ((TextView) activity.findViewById(R.id.avc_cut_duration)).setText(durationText);
        MediaPlayer player = activity.videoView.getMediaPlayer();
        double videoWidth = player.getVideoWidth();
        double videoHeight = player.getVideoHeight();
        // Keeps the ratio below from dividing by zero when the player reports no height yet.
        if (videoHeight <= 1.0D)
            videoHeight = 1.0D;
        RangeSlider rangeSlider = activity.findViewById(R.id.range_slider);
        int sliderWidth = rangeSlider.getWidth();
        int sliderHeight = rangeSlider.getHeight();
        activity.thumbHeight = sliderHeight;
        // Thumbnail width keeps the video's aspect ratio at the slider's height
        double thumbWidth = videoWidth / videoHeight * sliderHeight;
        activity.thumbWidth = (int) thumbWidth;
        // One more tile than fits whole; a 1000 px slider 100 px high with 1920x1080 video gives a
        // thumb width of about 177.8 and 5 + 1 = 6 tiles.
        int tileCount = (int) (sliderWidth / thumbWidth) + 1;
        // A video width of 0 makes thumbWidth 0, the division infinite, the cast Integer.MAX_VALUE
        // and the +1 wrap negative, so 8 tiles are used.
        if (tileCount < 1 || tileCount > 100)
            tileCount = 8;
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) activity.findViewById(R.id.cv_fastvideo).getLayoutParams();
        // Wider-than-tall video fills the parent's width, anything else fills its height.
        if (videoWidth > videoHeight)
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_dummy_150);
        LinearLayout tileStrip = (LinearLayout) activity.findViewById(R.id.cv_ll_range);
        for (int k = 0; k < tileCount; k++) {
            ImageView tile = new ImageView(activity);
            tile.setLayoutParams(new ViewGroup.LayoutParams(activity.thumbWidth, activity.thumbHeight));
            tile.setAdjustViewBounds(true);
            tile.setImageBitmap(placeholder);
            // Each tile gets a distinct id, 16666 + k, in strip order.
            tile.setId(16666 + k);
            tileStrip.addView(tile);
        }

        activity.new ThumbnailLoadTask().execute(tileCount);
    }

    final VideoCutActivity activity;

    VideoCutPreparedListener(VideoCutActivity activity) {
        this.activity = activity;
    }
}
