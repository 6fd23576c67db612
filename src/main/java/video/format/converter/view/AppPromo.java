/*
 * Shows a full-screen promotion for another app on some launches and records in shared preferences
 * whether that app was installed from the offer, so shouldShowAds can hold back ads for a time.
 * onAppLaunch counts launches and daily views and calls showPromoDialog, which builds the dialog
 * and lets loadPromoData pass cached JSON to checkJson or start a JsonLoader thread. checkJson
 * hands the promo object to displayApp, which fills the views and starts two ImageLoadTasks; the
 * second to finish shows the dialog. The static promoDialog and appContext are set by
 * showPromoDialog and onAppLaunch, so those must run first.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import mp.format.video.converter.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.util.PathResolver;
import com.mivoro.AdController;

public class AppPromo
{
	/**
	 * Daily display cap; onAppLaunch reloads it from the max_per_day preference, default 3, which
	 * displayApp writes from the JSON.
	 */
	private static int maxPerDay = 3;
	/**
	 * Default promo content; displayApp overwrites these only when every JSON key reads without a
	 * JSONException, because the assignments come after the last getString.
	 */
	private String featureUrl = "http://www.promo.example/AppPromo/CPU_feature.jpg";
	private String iconUrl = "http://www.promo.example/AppPromo/CPU_icon.png";
	/**
	 * Empty keeps the layout's icon margin; otherwise onPostExecute parses it as a base-10 top
	 * margin in pixels.
	 */
	private String iconTopMargin = "";
	private String appTitle = "CPU Information";
	private String reviewCount = "84";
	private String header = "CPU Information";
	private String text = "The most amazing way to view your devices information.";
	private String appId = "com.example.cpuinformation";
	private String jsonUrl = "http://promo.example/MP4VideoConverter.json";
	/**
	 * Promo JSON text; empty means no data, which makes loadPromoData start a JsonLoader thread
	 * and checkJson dismiss the dialog.
	 */
	String jsonData = "";
	URL url = null;
	/**
	 * Preference file holding the launch and view counters, the PROMOS list and the per-app
	 * PROMISE, DUR and PROMO keys.
	 */
	public static String prefsName = "MP4VideoConverterAppPromo";
	private static Dialog promoDialog;
	private static Context appContext;
	/**
	 * When true, onAppLaunch skips the launch and daily checks, loadLocalJson ignores the cache,
	 * and displayApp shows the promo even if the app is installed.
	 */
	private static boolean forceShow;
	/**
	 * Counts finished image loads across both ImageLoadTasks; the dialog is shown from the second
	 * completion on.
	 */
	private int loadCounter = 0;

	/**
	 * Reads the promo fields from js, stores its max_per_day, and returns the app id after filling
	 * the dialog views when the promo should show, otherwise an empty string.
	 */
	private String displayApp(final int idFeatureImg, final int idIcon, final int idTitle, final int idRevCount,
			final int idHeader, final int idText, final JSONObject js)
	{
		Log.i("PAX2", "displayApp ENTER the dragon");
		String featured = "", icon = "", title = "", revCount = "", header = "", text = "", id = "", show =
				"true", iconTop = "", maxPerDay = "";
		// A missing key throws JSONException and skips the rest of this block, so the fields keep
		// their defaults while the locals read before the failure are still used below.
		try
		{
			featured = js.getString("feature");
			icon = js.getString("icon");
			title = js.getString("title");
			revCount = js.getString("review_count");
			iconTop = js.getString("icon_top");
			header = js.getString("header");
			text = js.getString("text");
			id = js.getString("app_id");
			show = js.getString("show");
			maxPerDay = js.getString("max_per_day");
			
			featureUrl = featured;
			iconUrl = icon;
			iconTopMargin = iconTop;
			appTitle = title; 
			reviewCount = revCount; 
			this.header = header; 
			this.text = text; 
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
		// Assigned even after a parse failure, so appId can become an empty string here.
		appId = id;
		final ImageView featurePromoImg = (ImageView) promoDialog.findViewById(idFeatureImg);
		final ImageView iconPromoImg = (ImageView) promoDialog.findViewById(idIcon);
		final TextView appTitle = (TextView) promoDialog.findViewById(idTitle);
		final TextView reviewCount = (TextView) promoDialog.findViewById(idRevCount);
		final TextView centerHeader = (TextView) promoDialog.findViewById(idHeader);
		final TextView textView = (TextView) promoDialog.findViewById(idText);
		promoDialog.setTitle(title);
		Log.i("PAX2", "What I got icon: " + icon + " id: " + id + " show: " + show + " txt: " + text);
					final boolean isAppInstalled = PathResolver.isPackageEnabled(id, appContext.getPackageManager());
					final boolean showApp = Boolean.parseBoolean(show);
					// This maxPerDay is the local string; a non-numeric value makes parseInt throw
					// NumberFormatException, which checkJson catches.
					if (maxPerDay.isEmpty() == false)
					{
						int countPerDay = Integer.parseInt(maxPerDay);
						final SharedPreferences promoPrefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = promoPrefs.edit();
						edit.putInt("max_per_day", countPerDay);
						edit.apply();
					}
					if (showApp)
					{
						// For example show "true" with the app installed and forceShow false
						// returns "", and checkJson then dismisses the dialog.
						if (AppPromo.forceShow || isAppInstalled == false)
						{
							// Only the second of these two loads to finish calls show, so both
							// images are set before the dialog appears.
							new ImageLoadTask(featurePromoImg).execute(featureUrl);
							new ImageLoadTask(iconPromoImg).execute(iconUrl);
							appTitle.setText(this.appTitle);
							reviewCount.setText("(" + this.reviewCount + ")");
							centerHeader.setText(this.header);
							textView.setText(this.text);
							return (id);
						}
					}
		return ("");
	}

	/**
	 * Appends id to the semicolon-separated list and saves it when absent, so "a;" with id "b"
	 * becomes "a;b;". Matching uses contains, so an entry holding id as a substring counts as
	 * present.
	 */
	private static String addPromoToList(final String allPromos, final String id, final SharedPreferences promoPrefs)
	{
		String promo = allPromos;
		boolean exist = false;
		String[] promos = promo.split(";");
		for (int p = 0; p < promos.length; p++)
		{
			String curPromo = promos[p];
			if (curPromo.contains(id))
			{
				exist = true;
				break;
			}
		}
		if (exist == false)
		{
			promo += id + ";";
			promoPrefs.edit().putString("PROMOS", promo).apply();
		}
		return (promo);
	}

	/**
	 * Tries the market scheme first and falls back to the web store page when no activity handles
	 * it.
	 */
	private static void openMarket(final String id)
	{
		try
		{
			appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		}
		catch (final ActivityNotFoundException anfe)
		{
			appContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	/**
	 * Returns true when ads may show for id and false while its promo is pending or running. A
	 * promise value of 1234321, written by registerAndOpenApp, becomes a start time and duration
	 * once the app is installed; if the app is not installed, the promise is cleared and true is
	 * returned.
	 */
	private static boolean checkPromoStatus(final Context context, final SharedPreferences promoPrefs, final String id, final long duration)
	{
		final SharedPreferences.Editor edit = promoPrefs.edit();
		final Date dateNow = new Date();
		final String promise = id + ".PROMISE";
		final String dur = id + ".DUR";
		final String promo = id + ".PROMO";
		final boolean isInstalled = PathResolver.isPackageEnabled(id, context.getPackageManager());
		final long defD = 1000L * 60 * 60 * 24 * 31;
		final long storedDur = promoPrefs.getLong(dur, defD);
		if (promoPrefs.getLong(promise, 0) == 1234321)
		{
			// WAIT for promo to start
			if (isInstalled == false)
			{
				Toast.makeText(context, "Could not find Promo App. Please install again.", Toast.LENGTH_LONG).show();
				edit.putLong(promise, 0);
				edit.apply();
				return (true);
			}
			edit.putLong(promise, 0);
			edit.putLong(dur, duration);
			edit.putLong(promo, dateNow.getTime());
			edit.apply();
			Log.i("PAX2", "REGISTERED PROMO for " + id);
			return (false);
		}
		if (isInstalled == false)
			return (true);

		final long t = promoPrefs.getLong(promo, 0);
		if (t == 0)
		{
			Log.i("PAX2", "PROMO APP installed without offer for : " + id);
			return (true);
		}
		final Date then = new Date(t);
		long milli1 = dateNow.getTime();
		final long milli2 = then.getTime();
		// For example a 7-day duration started 3 days ago gives 3 days elapsed, not above 7, so
		// the promo is ongoing and false is returned.
		if ((milli1 - milli2) > storedDur)
		{
			Log.i("PAX2", "PROMO EXPIRED for " + id);
			return (true);
		}
		else
			Log.i("PAX2", "PROMO ONGOING for " + id);
		return (false);
	}

	/**
	 * Adds appName to the promo list, then returns false if its own promo or any listed promo is
	 * pending or ongoing, and true otherwise.
	 */
	public static boolean shouldShowAds(final Context context, final String appName, final long duration)
	{
		final SharedPreferences promoPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String allPromos = promoPrefs.getString("PROMOS", "");
		allPromos = addPromoToList(allPromos, appName, promoPrefs);
		Log.i("PAX2", "ALL PROMOS :: " + allPromos);
		showAds: {
			final boolean myStatus = checkPromoStatus(context, promoPrefs, appName, duration);
			if (myStatus == false)
				break showAds;
			if (allPromos.isEmpty() == false)
			{
				String[] promos = allPromos.split(";");
				if (promos.length > 0)
					for (int p = 0; p < promos.length; p++)
					{
						// Duration 0 means a pending promise met here registers a promo that is
						// already expired at the next check, since any elapsed time exceeds 0.
						boolean status = checkPromoStatus(context, promoPrefs, promos[p], 0);
						if (status == false)
						{
							Log.i("PAX2", "showAds 2 :: return false");
							return (false);
						}
					}
			}
			Log.i("PAX2", "SO LETS SHOW ADS ...");
			return (true);

		}
		Log.i("PAX2", "showAds 1 :: return false");
		return (false);
	}

	/**
	 * Downloads one bitmap off the main thread, puts it into its view, then sizes and places the
	 * icon view and shows the dialog on the second completion.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap>
	{
		ImageView imageView;

		public ImageLoadTask(final ImageView imageView)
		{
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(final String... urls)
		{
			Bitmap bm = null;
			final String url = urls[0];
			// The stream closes with the try; any failure is logged and null is returned, so the
			// view gets a null bitmap.
			try (InputStream in = new URL(url).openStream())
			{
				bm = BitmapFactory.decodeStream(in);
			}
			catch (final Exception e)
			{
				Log.e("PAX2", "" + e.getMessage());
				e.printStackTrace();
			}
			return (bm);
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap)
		{
			try
			{
			imageView.setImageBitmap(bitmap);
			final ImageView imageView = (ImageView) promoDialog.findViewById(R.id.iv_appicon);
			if (iconTopMargin.isEmpty() == false) 
			{
				int margin = Integer.parseInt(iconTopMargin, 10);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				params.setMargins(0, margin, 0, 0);
				imageView.setLayoutParams(params);
			}
			// adjust icon size
			final WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			final Display dis = wm.getDefaultDisplay();
			final Point size = new Point();
			dis.getSize(size);
			final int screenWidth = size.x;
			// Square icon a third of the screen width, so a 1080 px wide screen gives 360.
			final int newDimension = (int) (screenWidth / 3.0f);
			imageView.setMinimumWidth(newDimension);
			imageView.setMaxWidth(newDimension);
			imageView.setMinimumHeight(newDimension);
			imageView.setMaxHeight(newDimension);
			
			Log.i("PAX2", "CurrentLoadCounter :: " + loadCounter);
			// Post-increment: the first completion sees 0 and skips, the second sees 1 and shows;
			// both run on the main thread, so they don't race.
			if (loadCounter++ >= 1)
				promoDialog.show();
		}
		catch(final android.view.WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
		}
	}

	/**
	 * Counts the launch and shows the promo on launches where the count mod 4 is 3 (3, 7, 11...),
	 * unless forceShow bypasses the checks. The daily count resets once 24 hours have passed since
	 * last_view; launch 7 with todays_count 3, cap 3 and a last view 10 hours ago shows nothing.
	 */
	public void onAppLaunch(final Context context)
	{
		appContext = context;
		int led4Execution, lastCounted = 0;
		final SharedPreferences promoPrefs = appContext.getSharedPreferences(AppPromo.prefsName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = promoPrefs.edit();
		long launchCount = promoPrefs.getLong("launch_count", 0);
		launchCount++;
		edit.putLong("launch_count", launchCount);
		int todaysCount = promoPrefs.getInt("todays_count", 0);
		maxPerDay = promoPrefs.getInt("max_per_day", 3);
		Long lastView = promoPrefs.getLong("last_view", 0);
		// First run stores now, so the 24-hour window starts from the first launch.
		if (lastView == 0)
		{
			lastView = System.currentTimeMillis();
			edit.putLong("last_view", lastView);
		}
		Log.i("PAX2", "LaunchCount = " + launchCount + " todays_count = " + todaysCount + " vs MAX_PER_DAY = "
				+ maxPerDay);
		long now = System.currentTimeMillis();
		led4Execution = 4;
		lastCounted = 3;
		if (AppPromo.forceShow)
		{
			Log.i("PAX2", "BEFORE FORCE OF SHOW");
			AppPromo.this.showPromoDialog(appContext, edit);
		}
		else if (launchCount % led4Execution == lastCounted)
		{
			boolean show = true;
			if (todaysCount >= maxPerDay)
			{
				if (now >= lastView + (3600000 * 24)) // 24 hours
				{
					todaysCount = 0;
					edit.putInt("todays_count", todaysCount);
				}
				else
					show = false;
			}
			// This is 0 ms, so the check below reduces to now >= lastView.
			final int someMinutes = 1000 * 60 * 0;
			if (show && now >= lastView + someMinutes)
			{
				edit.putLong("last_view", now);
				todaysCount++;
				edit.putInt("todays_count", todaysCount);
				Log.i("PAX2", "BEFORE SHOW");
				AppPromo.this.showPromoDialog(appContext, edit);
			}
		}
		Log.i("PAX2", "AFTER SHOW");
		edit.apply();
	}

	/**
	 * Empty data dismisses the dialog and returns false; otherwise the MP4VideoConverter.AppPromo2
	 * object goes to displayApp, and true is returned even when nothing is shown. JSON,
	 * window-token and number errors are logged and give false.
	 */
	final boolean checkJson()
	{
		Log.i("PAX2", "checkJSON :: " + jsonData);
		if (jsonData.isEmpty())
		{
			promoDialog.dismiss();
			return (false);
		}
		try
		{
			final JSONObject jObject = new JSONObject(jsonData);
			final JSONObject appPromo = jObject.getJSONObject("MP4VideoConverter");
			final JSONObject promo = appPromo.getJSONObject("AppPromo2");
			appId = displayApp(R.id.iv_appfeature, R.id.iv_appicon, R.id.tv_apptitle, R.id.tv_reviewcount, R.id.tv_appname,
					R.id.tv_apptext, promo);
			Log.i("PAX2", "Returned APP ID :: " + appId);
			if (appId.isEmpty())
				promoDialog.dismiss();
			return (true);
		}
		catch (JSONException e)
		{
			Log.i("PAX2", "EXCEPTION :: " + e.getMessage());
		}
		catch (final android.view.WindowManager.BadTokenException e)
		{
			Log.i("PAX2", "BadToken :: " + e.getMessage());
		}
		catch (final NumberFormatException nf)
		{
			Log.i("PAX2", "NumberFormat :: " + nf.getMessage());
		}
		Log.i("PAX2", "checkJSON OUT !!! ");
		return (false);
	}

	/**
	 * Stores the 1234321 promise for appId that checkPromoStatus later turns into a running promo,
	 * then opens the store; appId must already be set by checkJson.
	 */
	final void registerAndOpenApp()
	{
		final String promise = appId + ".PROMISE";
		final SharedPreferences promoPrefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = promoPrefs.edit();
		e.putLong(promise, 1234321);
		e.apply();
		openMarket(appId);
	}
		
	/**
	 * Reads cached JSON from the preferences named by AdController.appName; data with no date or a
	 * date more than a day old is cleared to empty, so a fresh load follows. forceShow always
	 * yields empty.
	 */
	private void loadLocalJson()
	{
		String s = "";
		if (AppPromo.forceShow)
		{
			jsonData = s;
			return;
		}
		final long oneDay = 1000L * 60 * 60 * 24;
		final long now = System.currentTimeMillis();
		SharedPreferences prefs = appContext.getSharedPreferences(AdController.appName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		String data = prefs.getString("data", s);
		long last_date = prefs.getLong("data_date", 0);
		Log.i("PAX2", String.format(" LAST = %d NOW = %d ", last_date, now));
		if (last_date == 0 || now > last_date + oneDay)
		{
			Log.i("PAX2", "RELOAD JSON");
			data = s;
			ed.putString("data", data);
		}
		else
			Log.i("PAX2", "DONT't RELOAD JSON");
		ed.apply();
		s = data;
		jsonData = s;
	}
	
	 /**
	  * Cached JSON goes straight to checkJson on the calling thread; empty data starts a
	  * JsonLoader thread with this instance instead.
	  */
	 private void loadPromoData()
	 {
		try
		{
			url = new URL(jsonUrl);
		}
		catch (final MalformedURLException e)
		{
			e.printStackTrace();
		}
			
			loadLocalJson();
			Log.i("PAX2", "LOCAL JSON :: " + jsonData);
			if (jsonData.isEmpty() == false)
				AppPromo.this.checkJson();
			else
			{
				final Thread thread = new Thread(new JsonLoader(this));
				thread.start();
			}
	 }
	
	 /**
	  * Builds a full-screen dialog without a title, stores it in promoDialog, wires four click
	  * listeners that hold this instance, and starts loading data. The dialog is not shown here;
	  * the second finished ImageLoadTask shows it.
	  */
	 public void showPromoDialog(final Context context, final SharedPreferences.Editor edit) 
	 {
		final Dialog dialog = new Dialog(context);
		promoDialog = dialog; 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.app_promo2);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.semi_blue)));
		((ImageView) dialog.findViewById(R.id.btn_dismiss)).setOnClickListener(new PromoDismissListener(this, dialog));
		((ImageView) dialog.findViewById(R.id.btn_download)).setOnClickListener(new PromoDownloadListener(this));
		((ImageView) dialog.findViewById(R.id.btn_googleplay)).setOnClickListener(new PromoStoreListener(this));
		((ImageView) dialog.findViewById(R.id.iv_appicon)).setOnClickListener(new PromoIconListener(this));
		loadPromoData();
	}
}
