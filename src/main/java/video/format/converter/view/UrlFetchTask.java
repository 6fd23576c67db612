/*
 * Downloads the text at owner.configUrl on the calling thread into owner.jsonConfig. It then posts
 * FetchDoneRunnable to the main looper, which shows the owner's dialog on the UI thread.
 */
package video.format.converter.view;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the text at the owner's config URL into its jsonConfig field,
 * then posts FetchDoneRunnable to the main thread.
 */

class UrlFetchTask implements Runnable {
	final MoreAppsDialog owner;
	UrlFetchTask(final MoreAppsDialog parent) {
		owner=parent;
	}
	
    @Override
    public void run() {
        try {
            // Cleared before reading so repeated runs start empty. Lines are joined with no
            // separator between them.
            owner.jsonConfig = "";
	        try (BufferedReader in = new BufferedReader(
	            new InputStreamReader(owner.configUrl.openStream()))) {
	            String inputLine;
	        
	            while ((inputLine = in.readLine()) != null) 
	            owner.jsonConfig += inputLine;
	            
	            Handler mHandler = new Handler(Looper.getMainLooper());
	            // Posted only after the whole body has been read, so a read failure leaves the
	            // dialog unshown.
	            mHandler.post(new FetchDoneRunnable(this));
	            
	        } 
	        catch (IOException e) {
	            e.printStackTrace();
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
