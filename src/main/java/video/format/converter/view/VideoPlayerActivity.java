/*
 * Full-screen player for one video file, named by the videofilename extra and started at the
 * current_position extra. The playback position lives in lastPosition. It is refreshed from the
 * FastVideoView on pause, on a configuration change and on state saving, restored on resume by
 * seeking and reloading, and saved for recreation. wasPlaying decides whether onResume lets
 * playback continue. Header controls cycle the requested orientation through auto, landscape and
 * portrait, pin the media controller and go back. In landscape the header is either hidden or
 * faded in and then hidden after three seconds.
 */
package video.format.converter.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.media.util.PathResolver;
import com.mivoro.SoundPlayer;
import mp.format.video.converter.R;

public class VideoPlayerActivity extends Activity {

	/**
	 * Set true in onCreate before playback starts, recomputed in onPause and read by onResume.
	 */
	boolean wasPlaying = false;

	/**
	 * Position in milliseconds used when resuming; onCreate overwrites this initial value with the
	 * start position.
	 */
	private long lastPosition = 100;

	// Id = 0 es auto; 1 = landscape; 2 = portrait
	private int rotationMode = 0;
	private Handler handler = new Handler();
	/**
	 * showHeader posts this with a 3000 ms delay; it is removed whenever the header is shown again
	 * or the configuration changes.
	 */
	private Runnable hideHeaderRunnable = new HeaderHider(this);

	/**
	 * Rota la pantalla hacia landscape, hacia portrait o en modo automatico
	 */
	final void rotateScreen()
	{
	    ImageView rotateButton = (ImageView) findViewById(R.id.iv_rotate);
	    boolean landscapeMode = false;
	    
	    // The mode cycles 0 to 1 to 2 to 0. Because onCreate calls this once, the player opens in
	    // mode 1 with landscape forced.
	    if(rotationMode == 0) //auto
	    {
	    	rotationMode++; //Landscape
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	    	rotateButton.setImageResource(R.drawable.rotate_landscape);
	    	landscapeMode = true;
	    } 
	    else 
	    {
	    	if(rotationMode == 1) //Landscape
	    	{
	    		rotationMode++; //Portrait
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	    		rotateButton.setImageResource(R.drawable.rotate_portrait);
	    	} 	
	    	else
	    	if(rotationMode == 2) //Portrait
	    	{
	    		rotationMode = 0; //auto
	    		// Back in auto, the padding follows the current orientation, so a device already
	    		// in landscape keeps zero padding.
	    		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    			landscapeMode = true;
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
	    		rotateButton.setImageResource(R.drawable.rotate_auto);
	    	}
	    	else
	    	{
	    		landscapeMode = true;
	    	}
	    }
	    
	    adjustVideoPadding(landscapeMode);
	}
	
	// Muestra el nombre del archivo y reproduce el video desde startAt
	private void playVideo(String fileName, long startAt)
	{
		// Only the text after the last slash is shown, e.g. /sdcard/Movies/a.mp4 gives a.mp4. A
		// name with no slash is shown whole, since lastIndexOf returns -1 and the substring starts
		// at 0.
		String text = fileName.substring(fileName.lastIndexOf("/") + 1);
		
		TextView avt = (TextView) findViewById(R.id.avp_text);
		avt.setText(text);
       
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);         
        vv.setVideoPath(fileName);

        if(vv.isPlaying())
        	vv.stopPlayback();
        
		// The long start position is narrowed to int milliseconds for seekTo.
		vv.seekTo((int)startAt);
		vv.start(); 
	}
	
    // Sets the top padding of the video container, converted from dip to pixels
    private void adjustVideoPadding(boolean landscapeMode)
    {
    	// The offset is in dip, and applyDimension scales it by display density, e.g. 110 dip at
    	// density 2.0 becomes 220 px. Landscape uses 0.
    	int desiredHeightOffset = 110;

    	if(landscapeMode)
    		desiredHeightOffset = 0;
    	
	    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_fvv);
	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();

	    // Height in pixels
	    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredHeightOffset, getResources().getDisplayMetrics());

    	rl.setPadding(0, height, 0, 0);
	}
	
    private void hideSystemUi() 
    {
        View mDecorView = getWindow().getDecorView();
        // These immersive flags hide the status and navigation bars while laying content out
        // beneath them. onWindowFocusChanged applies them again whenever focus returns.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }    

    final void showHeader(boolean show)
    {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_header);
    	
        // Outside landscape the header is always fully shown and the show flag is ignored; the
        // timed hiding applies only in landscape.
        if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
    	{
    		linearLayout.setVisibility(View.VISIBLE);
    		linearLayout.setAlpha(1.0f);
    	} else
    	{
            // Any pending hide is cancelled first, so repeated calls restart the three-second
            // delay instead of stacking hides.
            handler.removeCallbacks(hideHeaderRunnable);
    		if(!show)
    		{
        		linearLayout.setVisibility(View.GONE);
        		linearLayout.setAlpha(0.0f);  
    		} else
    		{
        		linearLayout.setVisibility(View.VISIBLE);
        		// The header fades from transparent to 60% opacity over 800 ms and is hidden 3000
        		// ms later unless another call cancels that.
        		linearLayout.setAlpha(0.0f);
        		
        		final float alpha = 0.6f;
        		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(linearLayout, "alpha", 0f, alpha);
        		final int duration = 800; //ms
        		fadeIn.setDuration(duration);
        		
        		AnimatorSet animatorSet = new AnimatorSet();
        		animatorSet.play(fadeIn);
        		animatorSet.start();	
        		final int time = 3000;
            	handler.postDelayed(hideHeaderRunnable, time);
    		}
    	}
	}
	
    
    
    
    boolean locked = false;
    
    final void toggleLock()
    {
        ImageView lockButton = (ImageView) findViewById(R.id.iv_lock);
        locked = !locked;
        lockButton.setImageResource(locked ? R.drawable.lock_closed : R.drawable.lock_open);
        FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
        vv.setControllerPinned(locked);
    }
    
    
    @Override
	public void onBackPressed()
    {
    	// Passes the rotate button view and the click sound to PathResolver.hapticClick before the
    	// default back handling closes the activity.
    	ImageView btnBack = (ImageView) findViewById(R.id.iv_rotate);
    	PathResolver.hapticClick(btnBack, R.raw.click);
    	super.onBackPressed();
    	return;
    }
    
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        LinearLayout header = (LinearLayout) findViewById(R.id.ll_header);
        LinearLayout name_container = (LinearLayout) findViewById(R.id.ll_name);
        
        boolean landscapeMode = false;
        
        // The orientation is read after the change. Landscape hides the header and name row and
        // drops the padding; portrait shows both with the 110 dip offset.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	header.setVisibility(View.GONE);
        	name_container.setVisibility(View.GONE);
        	landscapeMode = true;
        }
        else
        {
        	header.setVisibility(View.VISIBLE);
        	name_container.setVisibility(View.VISIBLE);
        }
        
        adjustVideoPadding(landscapeMode);

    	// A partial fade is reset and any pending hide is cancelled, so the new orientation starts
    	// with a fully opaque header.
    	header.setAlpha(1.0f);
        handler.removeCallbacks(hideHeaderRunnable);

        FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
        // Only a playing video updates lastPosition; a paused one keeps the value captured in
        // onPause.
        if(vv.isPlaying())
        	lastPosition = vv.getCurrentPosition();
    }
    
    
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // Callers reload their preview only on RESULT_OK, whichever way the player is left.
        setResult(RESULT_OK);

        LinearLayout header = (LinearLayout) findViewById(R.id.ll_header);
        LinearLayout name_container = (LinearLayout) findViewById(R.id.ll_name);
        
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	header.setVisibility(View.GONE);
        	name_container.setVisibility(View.GONE);
        	adjustVideoPadding(true);
        }

        Button backButton = (Button)findViewById(R.id.btnBack);
        backButton.setOnTouchListener(new VideoPlayerTouchListener(this));

        ImageView rotateButton = (ImageView) findViewById(R.id.iv_rotate);
        rotateButton.setOnClickListener(new RotateClickListener(this, rotateButton));
		
        ImageView lockButton = (ImageView) findViewById(R.id.iv_lock);
        lockButton.setOnClickListener(new LockClickListener(this, lockButton));
        
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
		vv.setOnTouchedListener(new ActivityTouchListener(this));
		vv.setOnPreparedListener(new PlaybackReadyStarter(this, vv));
		vv.setDefaultMediaController(this);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with videofilename; a missing current_position
		// reads as 0.
		String fileName = extras.getString("videofilename");

		final String positionKey = "current_position";
		Long pos = extras.getLong(positionKey);

		if(savedInstanceState != null)
		{
			Long savedPosition = savedInstanceState.getLong(positionKey, 0);
			
			// A saved position replaces the launch position only when it is above 100 ms, e.g.
			// 5000 wins but 0 or 100 keeps the extra.
			if(savedPosition > 100)
				pos = savedPosition;
		}
		
		SoundPlayer.init();
		List<Integer> soundIds = new ArrayList<Integer>();
		// R.raw.click is the same sound that onBackPressed later passes to hapticClick.
		soundIds.add(R.raw.click);
        SoundPlayer.getInstance().setSoundIds(soundIds);
        SoundPlayer.getInstance().load(this, new SuccessCallback(this));
        
        rotateScreen();
		// wasPlaying is set before the first onResume runs, so that resume keeps playing instead
		// of pausing.
		wasPlaying = true;
        playVideo(fileName, pos);

		// Seeds lastPosition so that onResume, which follows onCreate, seeks to the same start
		// point.
		lastPosition = pos;
    }

	
	
	@Override
	protected void onDestroy()
	{
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
		if(vv.isPlaying())
	        vv.stopPlayback();		
		super.onDestroy();
	}


	
	@Override
	public void onPause() 
	{  
		// Reset first so a paused video stays paused after resume; only a video that was playing
		// is marked to continue.
		wasPlaying = false;
		
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
		
        if(vv.isPlaying())
        {
        	// The position is captured before pausing, ahead of onStop's stopPlayback.
        	lastPosition = vv.getCurrentPosition();
			wasPlaying = true;
        	vv.pause();
        }

        super.onPause();
        
        return;
	}	
  
	
	
    @Override
    public void onResume()
    {
        super.onResume();
        
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
		
		// onStop has already called stopPlayback, so resuming relies on seeking to lastPosition
		// and then the view's reload; the pause afterwards depends on wasPlaying.
		vv.seekTo((int) lastPosition);	        
        vv.reload();
        
        if(!wasPlaying)
        	vv.pause();
        
        return;
    }	
    
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video);
		
		if(vv.isPlaying())
			lastPosition = vv.getCurrentPosition();
		
        // Stored as a serializable Long under current_position, which onCreate reads back with
        // getLong.
        outState.putSerializable("current_position",lastPosition);
        
        return;
    }        
    

    
    @Override
	protected void onStart()
    {
        FastVideoView videoView = (FastVideoView) findViewById(R.id.avp_video); 
    	// A new MediaController is attached on every start, before the superclass runs.
    	videoView.setMediaController(new MediaController(this));
        super.onStart();
        return;
    }
    
    
    
    @Override
    protected void onStop()
    {
		FastVideoView vv = (FastVideoView) findViewById(R.id.avp_video); 
        // Playback is stopped whether or not it is running; onPause has already recorded the
        // position needed to resume.
        vv.stopPlayback(); 
        super.onStop();
        return;
    } 
    
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	// Immersive mode is applied again each time the window regains focus, e.g. after a dialog
    	// closes.
    	if (hasFocus) 
    		hideSystemUi();
    	return;
    }
}
