/*
 * Fetches a URL's body into answer on its own thread; answer is a plain field, so the thread
 * should be joined before it is read.
 */
package video.format.converter.view;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Opens the given URL on its own thread and reads the answer into answer. Lines are joined with
 * no separators; on IOException the answer stays as read so far.
 */
class UrlFetchThread extends Thread {
	final start_activity activity;
	final String url;
	String answer = "";

	UrlFetchThread(final start_activity a, final String url) {
		activity = a;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			// The reader decodes with the platform default charset.
			BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				answer += inputLine;
			in.close();
			Log.i("UrlFetchThread", "Answer : " + answer);
		}
		catch (IOException e) {
			// A malformed URL lands here too, since MalformedURLException is an IOException.
			e.printStackTrace();
		}
	}
}
