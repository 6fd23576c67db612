/*
 * Lists the device's video files in a grid so the user can pick one. onCreate sets up ads, a wake
 * lock, the views and the image loader, then starts LoadVideosTask. That task queries MediaStore
 * off the main thread into videos, and when it finishes it binds the list to the grid through
 * VideoListAdapter. openVideo passes the chosen item's path, resolution, size and duration to
 * VideoCutActivity.
 */
package video.format.converter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;

import app.audio.player.MediaInfo;
import app.media.util.CursorUtils;
import app.media.util.PathResolver;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.google.android.gms.ads.AdView;
import com.mivoro.AdController;

import java.io.File;
import java.util.ArrayList;

import mp.format.video.converter.R;
import video.format.converter.adapter.VideoListAdapter;

public class SelectVideoActivity extends Activity{
	Button backButton;
	ImageLoader imageLoader;
	GridView videoGrid;
	VideoListAdapter adapter = null;
	
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	
	private AdController adViewLoader = null;
	
	/**
	 * Filled by loadVideoList on the background thread and read by the adapter afterwards.
	 * openVideo and removeVideo index into it by grid position.
	 */
	ArrayList<MediaInfo> videos = new ArrayList<>();
	
	/**
	 * Returns false when the query is refused or fails, gives no cursor, or has no rows; the grid
	 * then gets no adapter. Rows arrive newest first because they are sorted by descending _id.
	 */
	private boolean loadVideoList() {
		Cursor cursor;
		try {
			cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { Media.DATA, Media._ID, Media.DISPLAY_NAME, Media.DURATION, Media.SIZE, Media.RESOLUTION },
					null, null, " _id DESC");
		} catch (SecurityException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		} 
		
		if ( cursor == null ) {
			return false;
		}
		
		int videoCount = cursor.getCount();
		if(videoCount <= 0) {
			cursor.close();
			return false;
		}
		
		
		cursor.moveToFirst();

		for(int i=0; i<videoCount; i++){
			Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					CursorUtils.getIdString(cursor));
			// A row whose file no longer exists is skipped. A null path makes new File throw
			// NullPointerException, which the catch below also turns into a skip. moveToNext sits
			// outside the try, so the loop always advances.
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));	
			try{
				if (new File(path).exists()) {
					String duration = CursorUtils.getFormattedColumn(cursor, MediaStore.Video.Media.DURATION);
					String filenameNoExt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
					String vSize = cursor.getString(cursor.getColumnIndex(Media.SIZE));
					String vResolution = cursor.getString(cursor.getColumnIndex(Media.RESOLUTION));
					MediaInfo item = new MediaInfo(filenameNoExt, uri, path, duration, vSize, vResolution);
					videos.add(item);
				}
			}
			catch (NullPointerException aNPE) {
			}
			
			cursor.moveToNext();
		}
		// Returns true whenever the cursor had rows, even if every file was skipped and videos is
		// empty.
		cursor.close();
		return true; 		
	}
	
	/*
	 * Initialize Image Loader
	 */
	private void initImageLoader() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory();
		builder.cacheOnDisc();
		// RGB_565 stores two bytes per pixel instead of four, which halves thumbnail memory; the
		// fade-in lasts 400 ms.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.displayer(new FadeInBitmapDisplayer(400));
		DisplayImageOptions options = builder.build();
		
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
		config.memoryCache(new WeakMemoryCache());
		config.defaultDisplayImageOptions(options);
		ImageLoaderConfiguration imgConfig = config.build();
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(imgConfig);
	}
	
	void initViews() {
		videoGrid = (GridView) findViewById(R.id.VideogridView);
		backButton = (Button) findViewById(R.id.btnBack);	
		backButton.setOnClickListener(new BackClickListener(this));
		
	}
	public void openVideo(int pos) {
		Intent intent = new Intent(SelectVideoActivity.this, VideoCutActivity.class);
		MediaInfo item = videos.get(pos);
		intent.putExtra("videofilename", item.path);
		intent.putExtra("videoresolution", item.resolution);
		intent.putExtra("videosize", item.sizeBytes);
		intent.putExtra("videoduration", item.duration);
		intent.putExtra("position", pos);
		intent.putExtra("isfrommain", false);
		// finish runs before startActivity, so this picker is not left on the back stack.
		finish();
		startActivity(intent);
	}
	/**
	 * e.g. 10 dp at density 1.5 gives Math.round(15.0) = 15 px.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics =getApplicationContext().getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.density));
	    return px;
	}
	/**
	 * Later items shift down one place, so positions held for them become stale.
	 */
	public void removeVideo(int index) {
		videos.remove(index);
	}

	@Override
	public void onBackPressed() {
	    Intent intent = new Intent(SelectVideoActivity.this,start_activity.class);
	    // CLEAR_TOP returns to an existing start_activity by closing the activities above it,
	    // instead of stacking a new copy.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                      | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	           super.onBackPressed();
	           finish();

			}
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main); 
        
        // In debug mode the ad view is hidden and adViewLoader stays null.
        if(PathResolver.isDebugMode()){
        	AdView ad = (AdView) findViewById(R.id.adView);
        	ad.setVisibility(View.GONE);
        }
        else{
        	adViewLoader = new AdController(this, "SelectVideoActivity", 
        			R.id.adView, false);
        }
        
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// onResume acquires this lock and onPause releases it, so it is held only while this
    	// screen is in the foreground.
    	wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        
    	initViews();
		initImageLoader();
		new LoadVideosTask().execute("");
	}
	
	
	
	@SuppressLint("NewApi")
	private class LoadVideosTask extends AsyncTask<Object, Object, Boolean> 
	{
		ProgressDialog progressDialog = null;
	    
	    @Override
	    protected Boolean doInBackground(Object... urls) {
	        return loadVideoList();
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// Dismissing can throw if the window is already gone or the dialog was never created.
	    	// Both cases are ignored so the grid still gets filled.
	    	try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException aIAE) {
			} catch (NullPointerException aNPE) {
			}
	    		if (result) {
					adapter = new VideoListAdapter(SelectVideoActivity.this, videos, imageLoader,1);
					videoGrid.setAdapter(adapter);
				}
	    }

	    @Override
	    protected void onPreExecute() {
	    	progressDialog = new ProgressDialog(SelectVideoActivity.this);
	    	progressDialog.setMessage("Loading...");
	    	progressDialog.setCancelable(false);
	    	progressDialog.show();
	    }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both the memory and the disk cache of the shared ImageLoader instance when this
		// screen is destroyed.
		if (imageLoader!=null) {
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
