/*
 * Reads the promo's URL as text into AppPromo.jsonData, then schedules checkJson on the main
 * looper through LoadCompleteRunnable. On any failure the stack trace is printed and no callback
 * is posted.
 */
package video.format.converter.view;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class JsonLoader implements Runnable
{
        final AppPromo target;
        JsonLoader(AppPromo activity) { target = activity;}
        @Override
        public void run()
        {
	    	try
		    {
	    			Log.i("PAX2", "LOADING JSON");
		    		target.jsonData = "";
	    		try (BufferedReader r = new BufferedReader(new InputStreamReader(target.url.openStream())))
				{
					String inputLine;
					
					while((inputLine = r.readLine()) != null) {
						// Lines are joined without separators, e.g. {"a": and 1} become {"a":1}.
						target.jsonData = target.jsonData + inputLine;
					}

			        Handler h = new Handler(Looper.getMainLooper());
	    		    h.post(new LoadCompleteRunnable(JsonLoader.this));
					
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				
	    	} catch (Exception e) 
		    {
	    		e.printStackTrace(); 
	    	}
        }
}
