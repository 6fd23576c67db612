/*
 * Builds the dialog where the user picks the output folder. attach must come first: it stores the
 * owning activity, which every other method reads, records its package name and shows the dialog.
 * The tv_target_path text field holds the working value. The button listeners read it back through
 * getTargetPath, saving writes it to SettingsStore under target_path, and Browse starts an
 * external file browser seeded with the current text.
 */
package video.format.converter.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.player.SettingsStore;
import app.media.util.MediaFileUtils;
import app.media.util.PathResolver;
import mp.format.video.converter.R;

public class TargetPathDialog
{
        /**
         * Null until attach runs; the other methods dereference it.
         */
        VideoCutActivity activity = null;

        final String getTargetPath()
        {
            final int id = R.id.tv_target_path;
            // Reads the live text, so it returns anything typed or set by the Default button;
            // dialog must already have been set by showDialog.
            TextView targetPathTv = (TextView) dialog.findViewById(id);
            String targetPath = targetPathTv.getText().toString();
            return targetPath;
        }
        

        
        final void openFileManager()
        {
        	Toast message = null;
			final String packageName = "com.mivoro.FileManager";
        	// If the browser package is missing or disabled, a long toast is the only result.
        	if(!PathResolver.isPackageEnabled(packageName, activity.getPackageManager()))
        	{
        		message = Toast.makeText(activity, "You have to install FileManager in order to use this feature.\n"
        				+ "FileManager can be foud here\n" +
        				"https://play.google.com/store/apps/details?id=com.mivoro.FileManager.", Toast.LENGTH_LONG);
        	} else
        	{

	            try 
	            {
	                    Intent i = new Intent(Intent.ACTION_MAIN);
	                    i.setClassName(packageName, packageName + ".BrowserActivity");
	                    // BrowserType, RWOption, SourcePackage and FileName go to the browser as
	                    // extras; its result comes back to the activity under request code 1222.
	                    i.putExtra("BrowserType", 1004);
	                    i.putExtra("RWOption", 2001);
	                    i.putExtra("SourcePackage", sourcePackage);
	                    i.putExtra("FileName", getTargetPath());
	                    activity.startActivityForResult(i, 1222);
	            }
	            catch (Exception e) 
	            {
	            	// A launch failure, such as the browser activity class not existing, becomes a
	            	// short toast carrying the exception message.
	            	message = Toast.makeText(activity.getApplicationContext(), "Could not find File Manager. " + e.getMessage().toString(), Toast.LENGTH_SHORT);
	            }
        	}
        	
            // Each branch sets at most one toast; when the launch succeeds no toast is shown.
            if(message != null)
            	message.show();
        }

        Dialog dialog = null;
        
        public void showDialog(Activity act)
        {
            // act only supplies the context and title; later lookups use the activity field, so
            // attach must already have set it.
            Dialog settingsDialog = new Dialog(act);

    		dialog = settingsDialog;
            
    		settingsDialog.setTitle(act.getResources().getString(R.string.str_set_target_path));

    		settingsDialog.setContentView(R.layout.settings_dialog);
    	
    		
    		// A NullPointerException while tinting the window is swallowed, leaving the default
    		// background.
    		try{
    		settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.semi_blue)));
    		} catch(NullPointerException nx)
    		{
    			
    		}

    		String targetPath = this.activity.getTargetPath();
    		
    		// An empty stored path falls back to MediaFileUtils' default output folder.
    		if(targetPath.isEmpty())
    		{
    			targetPath = MediaFileUtils.getOutputFolder(this.activity.getApplicationContext());
    		}
    		
    		TextView text = (TextView) settingsDialog.findViewById(R.id.tv_target_path);
    		text.setText(targetPath);    		

    		((Button) settingsDialog.findViewById(R.id.btn_okay)).setOnClickListener(new OkClickListener(this));
    		((Button) settingsDialog.findViewById(R.id.btn_dismiss)).setOnClickListener(new CancelPathListener(this));
   		    ((Button) settingsDialog.findViewById(R.id.btn_default)).setOnClickListener(new DefaultPathListener(this, settingsDialog));
    		((Button) settingsDialog.findViewById(R.id.btn_browse)).setOnClickListener(new BrowseClickListener(this));
    		
    		settingsDialog.show();
        }
        

        
        void setTargetPath(String targetPath) 
        {
        	// An empty path is ignored, so the field and the settings keep their current values.
        	if(targetPath.isEmpty())
        		return;
        	
    		TextView text = (TextView) dialog.findViewById(R.id.tv_target_path);
    		text.setText(targetPath);
    		saveTargetPath(targetPath);    		
		}
        
    
    	/**
    	 * Static, so every instance sends the package name of the most recently attached activity
    	 * as SourcePackage.
    	 */
    	static private String sourcePackage = "";

    	public void attach(VideoCutActivity theParent)
        {
                activity = theParent;
                sourcePackage = activity.getPackageName();
                showDialog(activity);
                return;
        }
        

    	void saveTargetPath(String targetPath)
		{
			SettingsStore store = new SettingsStore(activity);
			store.putString("target_path", targetPath);
			MediaFileUtils.ensureOutputFolder(activity);
		    return;
		}
}
