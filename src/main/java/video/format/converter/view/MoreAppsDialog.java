/*
 * Builds a dialog that suggests up to three other apps, each row driven by a JSON config.
 * initialize stores the context and app name in static fields and then calls showMoreApps.
 * showMoreApps creates the dialog without showing it and starts fetchConfig's background thread.
 * showDialog later parses jsonConfig, sets up the three rows through setupAppView and shows the
 * dialog. The dialog, context and names are static, so every instance shares them and each
 * showMoreApps call replaces the dialog that showDialog and setupAppView read.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import app.media.util.PathResolver;

import mp.format.video.converter.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppsDialog {

	/**
	 * Shared by every instance. It is null until showMoreApps runs, so showDialog called before
	 * then fails on the first row.
	 */
	private static Dialog dialog = null;
	/**
	 * One slot per row, in the order first, second, third. initialize resets them to "" and
	 * showDialog fills them with the ids returned by setupAppView.
	 */
	String[] appIds = new String[3];
	/**
	 * showDialog expects an object MP4VideoConverter holding MoreApps, which holds first_app,
	 * second_app and third_app. While the text cannot be parsed, showDialog returns false.
	 */
	String jsonConfig = "";
	URL configUrl = null;
	private static String packageName = "";
	private static String appName = "";
	/**
	 * Static, so setupAppView and the static openStoreListing read whatever context initialize
	 * stored last.
	 */
	private static Context context = null;

	/**
	 * Downloads one icon on a background thread and puts it on the button on the main thread. Any
	 * failure leaves the bitmap null, so the button is given no image.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		ImageButton ib = null;

		public ImageLoadTask(ImageButton ib) {
			this.ib = ib;
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			Bitmap bitmap = null;
			String imgUrl = args[0];
			try {
				URL url = new URL(imgUrl);

				// try-with-resources closes the stream even when decoding throws.
				try (InputStream in = url.openStream()) { bitmap = BitmapFactory.decodeStream(in); }
			} catch (Exception e) {
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			this.ib.setImageBitmap(result);
		}

	}

	/**
	 * Shows the row only if "show" is "true" (any case) and the app is not installed and enabled.
	 * Keys are read in order, so one missing key leaves later values empty and hides the row.
	 * Returns the app id, or "" if it was never read.
	 */
	private String setupAppView(int layoutId, int imageButtonId, int textViewId, JSONObject jobj) {
		ImageButton imgButton = null;
		TextView text = null;
		LinearLayout ll = (LinearLayout) dialog.findViewById(layoutId);
		imgButton = (ImageButton) dialog.findViewById(imageButtonId);
		text = (TextView) dialog.findViewById(textViewId);

		String imageUrl = "";
		String shouldShow = "";
		String appText = "";
		boolean appInstalled = false;
		String appId = "";

		try {
			imageUrl = jobj.getString("icon");
			appId = jobj.getString("app_id");
			appText = jobj.getString("text");
			shouldShow = jobj.getString("show");
		} catch (JSONException e1) {
			e1.printStackTrace();
			shouldShow = "false";
		}
		appInstalled = PathResolver.isPackageEnabled(appId, context.getPackageManager());

		if (Boolean.parseBoolean(shouldShow) && !appInstalled) {
			ll.setVisibility(View.VISIBLE);
			text.setText(appText);
			new ImageLoadTask(imgButton).execute(imageUrl);
			imgButton.setOnClickListener(new MoreAppsClick(this));

		} else {
			ll.setVisibility(View.GONE);
		}
		return appId;
	}

	/**
	 * All three row objects are read before any row is set up, so a missing object returns false
	 * with every row and appIds unchanged. Key errors inside a row are handled by setupAppView. A
	 * BadTokenException from show(), raised when the window can no longer host a dialog, also
	 * yields false.
	 */
	final boolean showDialog() {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_WEEK);
		try {
			JSONObject jobj = new JSONObject(jsonConfig)
					.getJSONObject("MP4VideoConverter").getJSONObject("MoreApps");
			JSONObject firstApp = jobj.getJSONObject("first_app");
			JSONObject secondApp = jobj.getJSONObject("second_app");
			JSONObject thirdApp = jobj.getJSONObject("third_app");

			appIds[0] = setupAppView(R.id.first_app, R.id.ib_first_app, R.id.tv_first_app, firstApp);
			appIds[1] = setupAppView(R.id.second_app, R.id.ib_second_app, R.id.tv_second_app, secondApp);
			appIds[2] = setupAppView(R.id.third_app, R.id.ib_third_app, R.id.tv_third_app, thirdApp);

			dialog.show();

		} catch (JSONException | WindowManager.BadTokenException
				| NumberFormatException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns at once. The network work runs on a new thread given this instance, so the dialog is
	 * not shown from here.
	 */
	private void fetchConfig() {
		 try {
				configUrl = new URL("http://apps.example/MP4VideoConverter.json");
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			Thread t = new Thread(new UrlFetchTask(this));
			t.start();
	}

	/**
	 * Tries the store app's market: scheme first. If no activity handles it, the https store page
	 * is opened instead. The parameter, not the static packageName field, is used.
	 */
	static void openStoreListing(String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * The dialog is built and its dismiss button wired, but it is not shown here; showDialog does
	 * that.
	 */
	public void showMoreApps(Context context, SharedPreferences.Editor edit) {
		dialog = new Dialog(context);
		dialog.setTitle(context.getResources().getString(R.string.more_apps));
		dialog.setContentView(R.layout.more_apps);
		dialog.getWindow()
				.setBackgroundDrawable(
						new ColorDrawable(context.getResources().getColor(
								R.color.semi_blue)));
		TextView tv = (TextView) dialog.findViewById(R.id.tv_ifyou);
		// appName must already be set, which initialize does before calling this method.
		tv.setText(context.getResources().getString(R.string.ifyouenjoy) + " "
				+ appName + ", " + context.getResources().getString(R.string.get_more));
		
		fetchConfig();

		Button btnDismiss = (Button) dialog.findViewById(R.id.btn_dismiss);
		btnDismiss.setOnClickListener(new DismissDialogListener(this, dialog));
	}

	/**
	 * Order matters: the static context is set first because packageName, appName and later
	 * setupAppView all read it.
	 */
	public void initialize(Context context, boolean increment) {

		appIds[0] = "";
		appIds[1] = "";
		appIds[2] = "";
		this.context = context;
		packageName = this.context.getPackageName();

		appName = PathResolver.getAppName(this.context);
	
		showMoreApps(this.context, null);

	}

}
