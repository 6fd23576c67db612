/*
 * Full-width progress dialog that cannot be cancelled, shown during a conversion. onCreate builds
 * the layout, routes Pause and Cancel to onClick and blocks the back key. It also starts a Timer
 * whose ProgressUpdateTask runs updateUiRunnable on the UI thread every 500 ms. Cancel first asks
 * for confirmation: Yes reaches the activity's cancelConversion through CancelConfirmListener,
 * while Pause calls the activity's togglePause. updateProgress writes a percentage to both the
 * text and the bar.
 */
package video.format.converter.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;

import app.media.util.PathResolver;
import mp.format.video.converter.R;

/**
 * The type Progress dialog.
 */
public class TransProgressDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

       /**
         * The Activity.
         */
        public VideoCutActivity activity = null;
        
        /**
         * Starts at 100; setPercent stores a value here without touching any view.
         */
        double percent = 100;
        
        boolean running = true;
        int updateCount = 0;

        private AdView adView;


       
        /**
         * Instantiates a new Progress dialog.
         *
         * @param parentActivity the activity
         */
        public TransProgressDialog(Activity parentActivity) 
        {
			super(parentActivity);
			// The cast requires the parent to be a VideoCutActivity; any other activity throws
			// ClassCastException.
			activity = (VideoCutActivity) parentActivity;
			return;
        }

        
        
    private void showCancelConfirm() 
    {
    	String message = activity.getResources().getString(R.string.str_really_cancel);
    	// The confirmation is a separate alert, so No closes only the alert and the conversion
    	// continues.
    	new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton("Yes", new CancelConfirmListener(this))
        .setNegativeButton("No", new DialogDismissListener(this))
        .show();
    }

    
    
    /**
     * The same instance is handed to runOnUiThread on every timer tick.
     */
    Runnable updateUiRunnable = new ProgressUpdater(TransProgressDialog.this);

	Timer timer = null;
        
	
		final void startTimer()
		{
			timer = new Timer();
			// It has no initial delay and then repeats every 500 ms. Timer runs the task on its
			// own thread, which is why ProgressUpdateTask switches to the UI thread.
			timer.schedule(new ProgressUpdateTask(TransProgressDialog.this), 0, 500);
			return;
		}
	



        /**
         * Sets percent
         * @param value value
         */
        public void setPercent(double value)
        {
        	percent = value;
        }
        
        
        
        /**
         * Update progress.
         *
         * @param percent the percent
         */
        public void updateProgress(double percent) 
        {
        	// Values above 100 are clamped. E.g. 42.5 shows as 42.5 % and sets the bar to 4250,
        	// because the bar receives the percent times 100.
        	if(percent > 100)
        		percent = 100;
       		TextView tp = (TextView) findViewById(R.id.trans_text);
       		tp.setText(String.format("%.1f %%", percent));
       		ProgressBar pb = (ProgressBar) findViewById(R.id.trans_progress);
       		pb.setProgress((int)(percent * 100));
        }        
        
        
        
		@Override
		public void onClick(View v) {
			
			
			switch(v.getId())
			{
			case R.id.btn_cancel:
				// Cancel stops nothing by itself; it only opens the confirmation.
				showCancelConfirm();
				break;
				
			case R.id.btn_pause:
				final boolean paused = activity.togglePause();				
		        Button btnPause = (Button) findViewById(R.id.btn_pause);
		        // When togglePause returns true the button offers to continue, otherwise to
		        // pause.
		        final int resId = paused  ? R.string.str_continue : R.string.pause;
		        btnPause.setText(getContext().getResources().getString(resId));
				break;
			}
		}
		
		
		
        @Override 
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // requestWindowFeature must run before setContentView, so this order has to be
                // kept.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                
                // Together with BackKeyConsumer, this keeps the dialog open until code dismisses
                // it: outside touches and back presses are ignored.
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                setContentView(R.layout.progress_dialog);
                
                Button btnPause = (Button) findViewById(R.id.btn_pause);
                Button btnCancel = (Button) findViewById(R.id.btn_cancel);
                
                btnPause.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                
                setOnKeyListener(new BackKeyConsumer(this));

                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                
                // Ads are requested only outside debug mode; otherwise adView stays null.
                if(!PathResolver.isDebugMode())
                {
    	            // Look up the AdView as a resource and load a request.
    	            adView = (AdView) this.findViewById(R.id.adView);
    	            AdRequest adRequest = new AdRequest.Builder().build();
    	            adView.loadAd(adRequest);
                }

        		// The first tick runs immediately, so the timer starts only after the views it
        		// updates exist.
        		startTimer();
        }


        
        
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
}
