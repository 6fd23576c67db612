/*
 * Runs once the video view is ready. It stores the duration, derives a thumbnail size from the
 * video's aspect ratio and the slider height, and fills and shows the shared video info. It then
 * sizes the video view and adds placeholder thumbnails before starting FrameLoadTask with the
 * thumbnail count.
 */
package video.format.converter.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormelio.videorangeslider.RangeSlider;

import java.io.File;

import mp.format.video.converter.R;

/**
 * Once the video is ready, fills in its info and puts placeholder 
 * thumbnails under the range slider.
 *
 */
class VideoPreparedHandler implements FastVideoView.OnReadyListener
{
    final ShareVideoActivity instance;
    VideoPreparedHandler(final ShareVideoActivity ctx) { this.instance = ctx; } 
    
    @Override
    public void onReady()
    {
    	long duration = instance.videoView.getDuration();
    	// Static so RangeChangeListener can turn pin indices into seek positions.
    	ShareVideoActivity.durationMs = duration;
		MediaPlayer mp = instance.videoView.getMediaPlayer();
		double videoWidth = mp.getVideoWidth();
		double videoHeight = mp.getVideoHeight();
		// Clamping a reported height of 0 to 1 avoids dividing by zero in the ratio.
		if (videoHeight <= 1.0) 
			videoHeight = 1.0;
		double ratio = videoWidth / videoHeight;
		RangeSlider rangeSlider = (RangeSlider) 
				instance.findViewById(R.id.range_slider);
	
		int width = rangeSlider.getWidth();
		int height = rangeSlider.getHeight();
		instance.thumbHeight = height;
		instance.thumbWidth = (int) (ratio * height);
		// For example 1920x1080 gives ratio 1.78; a 900x90 slider then gives 160 px wide thumbs
		// and 900 / 160 = 5, plus 1 = 6 thumbs.
		int thumbCount = (int) (width / (ratio * height));
		thumbCount += 1; // to be safe and saturate range
		// A video width of 0 makes the ratio 0 and the division infinite; the cast yields
		// Integer.MAX_VALUE, the +1 wraps negative, and the count falls back to 8.
		if (thumbCount < 1 || thumbCount > 100)
			thumbCount = 8;
		final File file = new File(ShareVideoActivity.videoInfo.path);
		ShareVideoActivity.videoInfo.duration = 
				ShareVideoActivity.videoInfo.formatDuration(duration);
		ShareVideoActivity.videoInfo.resolution = 
				String.format("%dx%d", 
						(int) videoWidth, (int) videoHeight);
		ShareVideoActivity.videoInfo.sizeBytes = Long.toString(file.length());
		ShareVideoActivity.videoInfo.formatSize();
		instance.showVideoInfo();
		FastVideoView fvv = (FastVideoView) 
				instance.findViewById(R.id.cv_fastvideo);
		RelativeLayout.LayoutParams vW2 = (RelativeLayout.LayoutParams) 
				fvv.getLayoutParams();
		// Landscape video fills the width, otherwise the height; only one dimension is changed.
		if (videoWidth > videoHeight)
			vW2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		else
			vW2.height = ViewGroup.LayoutParams.MATCH_PARENT;
    		final Bitmap dummyBitmap = BitmapFactory.decodeResource(
    				instance.getResources(), R.drawable.video_dummy_150);
    		final LinearLayout layout = (LinearLayout) 
    				instance.findViewById(R.id.cv_ll_range);
    		for (int i = 0; i < thumbCount; i++) 
    		{
    			ImageView iView = new ImageView(instance);
    			iView.setLayoutParams(new ViewGroup.LayoutParams(
    					instance.thumbWidth, 
    					instance.thumbHeight));
    			iView.setAdjustViewBounds(true);
    			iView.setImageBitmap(dummyBitmap);
    			// Offsetting by 16666 gives each placeholder a distinct id, 16666 to 16671 for 6
    			// thumbs.
    			iView.setId(i + 16666);
    			layout.addView(iView);
    		}
    		instance.new FrameLoadTask().execute(Integer.valueOf(thumbCount));
    }  
}
