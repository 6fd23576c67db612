/*
 * Lists the app's converted media in a grid and reopens an item in a player screen. onCreate sets
 * up ads, the wake lock, the views and the shared image loader, then starts VideoLoadTask. The
 * task shows a progress dialog, runs loadVideos on a background thread and binds a
 * VideoListAdapter to the grid only when loading succeeds. playVideo opens an item with request
 * 99, and an OK result removes the returned position from both the list and the adapter.
 */
package video.format.converter.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.audio.player.MediaInfo;
import app.media.util.CursorUtils;
import app.media.util.MediaFileUtils;
import app.media.util.PathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mp.format.video.converter.R;

import video.format.converter.adapter.VideoListAdapter;

@TargetApi(5)
public class VideoListActivity extends Activity {

	/**
	 * The banner and interstitial ads are set only outside debug mode and stay null otherwise.
	 */
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	private PowerManager powerManager = null;
	/**
	 * Acquired in onResume before super and released in onPause before super, so it is held only
	 * while the activity is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;
	VideoListAdapter adapter = null;
	Button backButton;
	GridView gridView;
	/**
	 * Filled by loadVideos on the background thread and handed to the adapter only afterwards, in
	 * onPostExecute on the main thread.
	 */
	ArrayList<MediaInfo> videos = new ArrayList<MediaInfo>();
	/**
	 * The process-wide ImageLoader singleton, configured by initImageLoader.
	 */
	ImageLoader imageLoader;

	private void initViews() {

		gridView = (GridView) findViewById(R.id.VideogridView);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new VideoListBackListener(this));
	}

	/**
	 * Deletes MediaStore rows whose _data equals the path exactly. The path is bound as an
	 * argument, not spliced into the selection.
	 */
	private void deleteFromMediaStore(String videoPath) {
		ContentResolver resolver = getContentResolver();
		resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				"_data=?", new String[] { videoPath });
	}

	/**
	 * Linear scan, so checking each MediaStore row costs one pass over knownFiles. "/x/A.MP4"
	 * matches "/x/a.mp4".
	 */
	private boolean containsIgnoreCase(List<String> list, String test) {
		for (String str : list) {
			if (str.equalsIgnoreCase(test))
				return true;
		}
		return false;
	}

	/**
	 * Runs on a background thread. Folder files come first, then MediaStore rows not already
	 * listed. Returns false if the query fails, or if it finds no rows and no folder file was
	 * added, and then no grid is shown.
	 */
	private boolean loadVideos() {
		Uri videoMedia = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String folderName = getResources().getString(R.string.folder_name);
		// The LIKE pattern %name% matches any DATA path that contains the folder name anywhere,
		// not only paths inside the output folder.
		String[] filter = {"%"+folderName+"%"};

		String[] columns = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.RESOLUTION
				};

		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(videoMedia, columns, MediaStore.Video.Media.DATA + " like ? ",filter, "datetaken DESC");
		} catch (RuntimeException ex)
		{
			
			return false;
		}
		if (cursor == null) {

			return false;
		}

		int total = cursor.getCount();
		List<String> knownFiles = new ArrayList<String>();

		String folder = getResources().getString(R.string.folder_name);
		String path = MediaFileUtils.getOutputFolder(this) + folder + "/";
		if (!path.isEmpty()) {
			File dir = new File(path);
			if (dir.exists()) {
				File[] existingFiles = dir.listFiles();

				// listFiles gives null when the folder can't be listed.
				int count = existingFiles == null ? 0 : existingFiles.length;

				for (int i = 0; i < count; i++) {
					File file = existingFiles[i];
					if (file.isDirectory())
						continue;
					// Every plain file is recorded even when extractVideoInfo returns null, so
					// such a file is not added again from its MediaStore row.
					knownFiles.add(file.getAbsolutePath());
					MediaInfo info = start_activity.extractVideoInfo(this,
							file.getAbsolutePath());
					if (info != null) {
						info.uri = Uri.fromFile(file);
						info.name = file.getName();
						videos.add(info);
					}
				}

			}
		}
		if (total <= 0) {
			cursor.close();
			return !videos.isEmpty();
		}
		cursor.moveToFirst();

		for (int i = 0; i < total; i++) {

			String videoPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA));

			File file = new File(videoPath);
			if (file.exists()) {
				// Rows for files already taken from the folder are skipped, ignoring case, so each
				// file appears once, with the folder entry first.
				if (!containsIgnoreCase(knownFiles, file.getAbsolutePath())) {
					Uri uri = Uri
							.withAppendedPath(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									CursorUtils.getIdString(cursor));
					String fileName = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
					String duration = CursorUtils.getFormattedColumn(cursor,
							MediaStore.Video.Media.DURATION);

					String size = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.SIZE));
					String resolution = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
					MediaInfo info = new MediaInfo(fileName, uri, videoPath,
							duration, size, resolution);
					videos.add(info);
				}
			} else {
				// A row whose file no longer exists is removed from MediaStore; this delete also
				// runs on the background thread.
				deleteFromMediaStore(videoPath);
			}
			cursor.moveToNext();

		}
		cursor.close();

		// Returns true whenever the query had rows, even if every row was skipped. Example: two
		// rows whose files are gone and an empty folder give true and an empty grid.
		return true;
	}

	/**
	 * Memory and disc caching are on. RGB_565 uses 2 bytes per pixel, half of ARGB_8888. Images
	 * fade in over 400 ms, and the weak memory cache lets the system reclaim cached bitmaps.
	 */
	private void initImageLoader() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory();
		builder.cacheOnDisc();
		builder.bitmapConfig(Bitmap.Config.RGB_565);

		builder.displayer(new FadeInBitmapDisplayer(400));

		DisplayImageOptions defaultOptions = builder.build();
		ImageLoaderConfiguration.Builder conf = new ImageLoaderConfiguration.Builder(getApplicationContext());

		conf.memoryCache(new WeakMemoryCache());
		conf.defaultDisplayImageOptions(defaultOptions);
		ImageLoaderConfiguration config = conf.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

	}

	/**
	 * The file extension picks the screen: audio extensions open AudioPlayerActivity and anything
	 * else opens ShareVideoActivity. position must be a valid index into videos. Request code 99
	 * is the one onActivityResult checks.
	 */
	public void playVideo(int position) {

		MediaInfo info = videos.get(position);
		Intent intent = null;

		String fileExt = MediaFileUtils.getRawExtension(info.path);

		if (MediaFileUtils.isAudioFile(fileExt)) {
			intent = new Intent(this, AudioPlayerActivity.class);

		} else {
			intent = new Intent(this, ShareVideoActivity.class);
		}

		intent.putExtra("videofilename", info.path);
		intent.putExtra("position", position);
		intent.putExtra("isfrommain", false);

		startActivityForResult(intent, 99);
	}

	/**
	 * Rounds dp times the screen density. Example: density 1.5 and dp 3 give 4.5, which rounds to
	 * 5.
	 */
	public int dpToPx(int dp) {
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int padding_in_px = Math.round(dp * density);
		return padding_in_px;
	}

	/**
	 * onActivityResult calls this together with adapter.removeItem for the same position.
	 */
	public void removeVideo(int position) {
		videos.remove(position);
	}

	/**
	 * onPreExecute shows a progress dialog on the main thread that cannot be cancelled.
	 * doInBackground runs loadVideos, and onPostExecute dismisses the dialog and binds the grid.
	 */
	@SuppressLint("NewApi")
	private class VideoLoadTask extends AsyncTask<Object, Object, Object> {
		ProgressDialog progressDialog = null;

		@Override
		protected Boolean doInBackground(Object... params) {

			return loadVideos();
		}

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null) {
				try{
					progressDialog.dismiss();
				} catch (IllegalArgumentException ex)
				{
					
				}
			}
			// doInBackground always returns loadVideos' Boolean, so this cast holds. On false no
			// adapter is created and the grid stays empty.
			boolean ok = (Boolean) result;
			if (ok) {
				adapter = new VideoListAdapter(VideoListActivity.this, videos,
						imageLoader, 2);
				gridView.setAdapter(adapter);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(VideoListActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);

			progressDialog.show();

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 99:
				// The opened screen hands back the position it was given. The bounds check keeps
				// list and adapter in step.
				int position = data.getIntExtra("position", 0);
				if (position >= 0 && position < videos.size()) {
					removeVideo(position);
					adapter.removeItem(position);
				}
				break;

			default:
				break;
			}

		} else {
			// Results other than OK only redraw the grid from the current list.
			try {
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			} catch (NullPointerException ex) {
			}

		}
	}

	/**
	 * Finishes without calling super and brings start_activity forward with CLEAR_TOP and
	 * NEW_TASK.
	 */
	public void onBackPressed() {

		finish();
		Intent intent = new Intent(this, start_activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_video_list);

		// In debug mode the banner is hidden and no ad is requested, so bannerAd and
		// interstitialAd stay null.
		if (PathResolver.isDebugMode()) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		} else {

			bannerAd = (AdView) findViewById(R.id.adView);
			bannerAd.setVisibility(View.VISIBLE);

			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);

			interstitialAd = new InterstitialAd(this);
			interstitialAd
					.setAdUnitId(getResources().getString(R.string.add_interstitial_id));

			AdRequest adRequestint = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequestint);
			
			// Posts NoOpRunnable to the main thread to run after 5000 ms.
			new Handler().postDelayed(new NoOpRunnable(this), 5000);

		}

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");

		initViews();
		videos.clear();
		initImageLoader();
		// Started last because onPostExecute needs gridView from initViews and imageLoader from
		// initImageLoader.
		new VideoLoadTask().execute("");

	}

	@Override
	protected void onDestroy() {
		// Clears both the memory and disk caches of the shared loader, so thumbnails are fetched
		// again on the next visit.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		super.onPause();
	}

	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
	}

}
