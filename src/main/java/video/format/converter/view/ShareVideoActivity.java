/*
 * Shows one video in a FastVideoView alongside its resolution, duration, size and filename, with a
 * range slider and a thumbnail strip. onCreate takes the path from a retained LabelHolder or the
 * intent extra, resets the shared videoInfo placeholders and attaches a listener object to each
 * button. Fullscreen playback goes to VideoPlayerActivity with request 123, and a paused video is
 * reloaded when that returns OK. The screen wake lock is held only between onResume and onPause.
 */
package video.format.converter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.mivoro.AdController;
import com.lormelio.videorangeslider.RangeSlider;

import app.audio.player.LabelHolder;
import app.audio.player.MediaInfo;
import app.media.util.MediaFileUtils;
import app.media.util.PathResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mp.format.video.converter.R;

/**
 * Previews one converted video with its details and a thumbnail strip, and offers play, share and
 * delete. videoInfo, startPinIndex and durationMs are static, so every instance shares them and
 * they outlive this activity.
 */
public class ShareVideoActivity extends Activity {

	/**
	 * The two ad controllers are created only outside debug mode and stay null otherwise.
	 */
	private AdController bannerAd;
	private AdController interstitialAd;
	private PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
	 * the screen is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;
	FastVideoView videoView = null;
	FileInfoDialog infoDialog = null;
	static MediaInfo videoInfo = new MediaInfo();
	static long startPinIndex = 0;
	static long durationMs = 0;
	/**
	 * True only when playVideo paused a playing video. onActivityResult reloads the view only in
	 * that case.
	 */
	private boolean pausedForPlayer = false;
	/**
	 * Read from the intent in onCreate. Together with fromFileManager, it decides whether back
	 * returns to start_activity.
	 */
	boolean fromMainScreen = false;
	private boolean fromFileManager = false;
	/**
	 * extractFrames scales every extracted frame to this width and height.
	 */
	int thumbWidth = 0;
	int thumbHeight = 0;

	/**
	 * Loads the thumbnail strip off the main thread. The requested count is kept only when it is 1
	 * to 100, so execute(0) or execute(500) yields 8 frames and execute(20) yields 20.
	 */
	class FrameLoadTask extends AsyncTask<Integer, Void, Integer> {
		int frameCount = 0;
		ArrayList<Bitmap> frames = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			frameCount = params[0];
			if (frameCount < 1 || frameCount > 100)
				frameCount = 8;
			frames = extractFrames(frameCount);
			return frames != null ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null list means extraction threw, so the strip is left as it was.
			if (frames == null)
				return;
			for (int i = 0; i < frames.size(); i++) {
				LinearLayout.LayoutParams params;
				// thumbnail views use ids starting at 16666
				ImageView iv = (ImageView) findViewById(i + 16666);
				// A frame with no matching view is skipped, so frames beyond the views that exist
				// are dropped.
				if (iv != null) {
					Bitmap bitmap = frames.get(i);
					params = (LinearLayout.LayoutParams) iv.getLayoutParams();
					params.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;
					// Pins the view to the bitmap's exact size so the frame is neither stretched
					// nor cropped.
					params.height = bitmap.getHeight();
					params.width = bitmap.getWidth();
					iv.setLayoutParams(params);
					iv.setMaxHeight(bitmap.getHeight());
					iv.setMaxWidth(bitmap.getWidth());
					iv.setMinimumHeight(bitmap.getHeight());
					iv.setMinimumWidth(bitmap.getWidth());
					iv.setAdjustViewBounds(true);
					iv.setImageBitmap(frames.get(i));

				}
			}
		}
	}

	/**
	 * Takes count frames at evenly spaced times and returns them scaled to thumbWidth by
	 * thumbHeight. Times are converted from milliseconds to the microseconds getFrameAtTime
	 * expects. Example: durationMs 8000 and count 8 give a step of 1000 ms, so x = 3 asks for
	 * 3,000,000 µs. A time of 0 becomes 100,000 µs. Frames the retriever cannot find are skipped,
	 * so the list can be shorter than count.
	 */
	private ArrayList<Bitmap> extractFrames(int count) {
		ArrayList<Bitmap> arr_frames = new ArrayList<Bitmap>();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			double step = ((double) durationMs) / count;
			Bitmap bitmap = null;
			retriever.setDataSource(videoInfo.path);
			bitmap = retriever.getFrameAtTime(1 * 1000 * 1000,
					MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			for (int x = 0; x < count; x++) {
				long time = (long) (x * step);
				time *= 1000;
				if (time == 0)
					time = 100 * 1000;
				bitmap = retriever.getFrameAtTime(time,
						MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if (bitmap != null)
					arr_frames.add(Bitmap.createScaledBitmap(bitmap, thumbWidth,
							thumbHeight, false));
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			// A RuntimeException, such as an unreadable path in setDataSource, returns null, and
			// onPostExecute then changes nothing.
			return null;
		} finally {
			// The retriever is released on every path, including after a failure.
			try { retriever.release(); } catch (IOException e) { }
		}
		return arr_frames;
	}

	
	/**
	 * The filename is the text after the last '/', so "/a/b/c.mp4" shows "c.mp4". A path with no
	 * '/' gives lastIndexOf -1 and is shown whole.
	 */
	final void showVideoInfo() {
		TextView tvResolution = (TextView) findViewById(R.id.vid_resolution);
		tvResolution.setText(videoInfo.resolution);
		TextView tvDuration = (TextView) findViewById(R.id.vid_duration);
		tvDuration.setText(videoInfo.duration);
		TextView tvSize = (TextView) findViewById(R.id.vid_size);
		tvSize.setText(videoInfo.sizeBytes);
		TextView tvFilename = (TextView) findViewById(R.id.tvFileName);
		String name = videoInfo.path;
		int idx = name.lastIndexOf("/");
		name = name.substring(idx + 1);
		tvFilename.setText(name);
	}

	private void setupRangeSlider() {
		RangeSlider range_slider = (RangeSlider) findViewById(R.id.range_slider);
		range_slider.setDrawRightThumb(false);
		range_slider.setRangeChangeListener(new RangeChangeListener(this));

	}

	
	/**
	 * A playing video is paused and its current position is handed over. Otherwise 100 is sent,
	 * the same position onCreate seeks to. Request code 123 is the one onActivityResult checks.
	 */
	final void playVideo() {
		long time = 100;
		if (videoView.isPlaying()) {
			time = videoView.getCurrentPosition();
			videoView.pause();
			pausedForPlayer = true;
		} else {
			pausedForPlayer = false;
		}
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.putExtra("videofilename", videoInfo.path);

		intent.putExtra("current_position", time);

		startActivityForResult(intent, 123);
	}

	public void deleteVideo(String path) {
		MediaFileUtils.deleteMediaFile(this, path);
	}

	/**
	 * Playback stops before the dialog appears. One DeleteConfirmListener handles both buttons.
	 */
	public void confirmDelete() {
		if (videoView.isPlaying()) {
			videoView.stopVideo();
		}

		DeleteConfirmListener confirmListener = new DeleteConfirmListener(this);
		// The message is formatted with the full path, not just the filename.
		String message = getResources().getString(R.string.str_delete,
				videoInfo.path);
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("Yes", confirmListener)
				.setNegativeButton("No", confirmListener).show();
	}

	/**
	 * Playback stops first. A content URI is taken from the FileProvider whose authority is the
	 * package name plus ".provider". If getUriForFile throws IllegalArgumentException, a file URI
	 * is sent instead. The read grant lets the receiving app open the content URI.
	 */
	public void shareVideo() {
		if (videoView.isPlaying()) {
			videoView.stopVideo();
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, "Video Converter");
		share.setType("video/*");
		share.putExtra(Intent.EXTRA_TEXT, "video");
		File file = new File(videoInfo.path);
		try{
			Uri uri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".provider",file);
			share.putExtra(Intent.EXTRA_STREAM, uri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, "Where to Share?"));
	}

	/**
	 * Only an OK result for request 123 is acted on; every other result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 123:
				Toast.makeText(this, "returned playing video",
						Toast.LENGTH_LONG).show();
				if (pausedForPlayer) {
					videoView.reload();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * When the screen was opened from the main screen or the file manager, start_activity is
	 * brought up with CLEAR_TOP and NEW_TASK, and gotofilemanager carries fromFileManager.
	 * Example: fromMainScreen true and fromFileManager false send false. The activity finishes in
	 * every case.
	 */
	public void onBackPressed() {
		Intent intent = null;
		if (fromMainScreen || fromFileManager) {
			intent = new Intent(this, start_activity.class);
			intent.putExtra("gotofilemanager", fromFileManager);
		}
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_share);
		// In debug mode the banner view is hidden and no AdController is created.
		if (PathResolver.isDebugMode()) {
			AdView bannerAd =  (AdView) findViewById(R.id.adView); 
			bannerAd.setEnabled(false);
			bannerAd.setVisibility(View.GONE);
		} else {

			bannerAd = new AdController(this, "ShareVideoActivity",
					R.id.adView, false);
			interstitialAd = new AdController(this, "ShareVideoActivity", 0,
					true);
			interstitialAd.setDelayMillis(1);
			
		}

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		// videoInfo is static and may still hold the previous video's values, so it is reset to
		// placeholders on every create.
		videoInfo.resolution = "0x0";
		videoInfo.duration = "00:00";
		videoInfo.sizeBytes = "0B";

		videoView = (FastVideoView) findViewById(R.id.cv_fastvideo);

		// After a configuration change, the path comes from the retained LabelHolder rather than
		// the intent. The intent must still carry extras, because the two flags below are read
		// from them either way.
		LabelHolder holder = (LabelHolder) getLastNonConfigurationInstance();
		if (holder == null) {
			videoInfo.path = getIntent().getExtras().getString("videofilename");
		} else {
			videoInfo.path = holder.getLabel();
		}
		fromMainScreen = getIntent().getExtras().getBoolean("isfrommain",
				false);
		fromFileManager = getIntent().getExtras().getBoolean("fromfilemanager",
				false);
		videoView.setVideoPath(videoInfo.path);
		videoView.seekTo(100);
		videoView.setDefaultMediaController(this);
		
		ImageView iv = (ImageView) findViewById(R.id.avc_hidden_overlay);
		iv.setClickable(true);
		iv.setOnClickListener(new PlayButtonListener(this));
		TextView fullScreenBtn = (TextView) findViewById(R.id.avc_fullscreen);
		fullScreenBtn.setOnClickListener(new PlayVideoClickListener(this));
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new ShareBackClickListener(this));
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new DeleteClickListener(this));
		Button btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new ShareClickListener(this));
		Button infoDia = (Button) findViewById(R.id.iv_info);
		infoDia.setOnClickListener(new ShowInfoDialogListener(this));
		setupRangeSlider();
		videoView.setOnPreparedListener(new VideoPreparedHandler(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		Log.i("VideoView", "In on pause");
	}

	@Override
	protected void onResume() {
		super.onResume();

		wakeLock.acquire();

	}
}
