/*
 * Decides, once per session, whether to show an interstitial ad and whether to load a banner,
 * using a JSON promo config fetched over HTTP and cached in shared preferences for a day. The
 * constructor sets up either an interstitial or a banner, loads any cached config, then starts a
 * background thread. fetchConfig downloads the config only when the cache is empty and then calls
 * scheduleUpdate, which posts work to the main thread after delayMillis. updateAds reads the day's
 * rules for the device region, falls back to a fixed weekday schedule when no config is available,
 * and lets AppPromo veto all ads. sessionCount, delayMillis and showAd are static, so every
 * controller in the process shares them.
 */
package com.mivoro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.media.util.PathResolver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import mp.format.video.converter.R;

import org.json.JSONException;
import org.json.JSONObject;

import video.format.converter.view.AppPromo;

public class AdController {
    /**
     * Also used as the name of the shared preferences file that holds the cached config.
     */
    public static String appName="MP4VideoConverter";
    InterstitialAd interstitialAd=null;
    private AdView bannerAd=null;
    Activity activity=null;

    /**
     * Counts updateAds calls across all controllers; the show rules take it modulo a count, so the
     * first call sees 0.
     */
    private static int sessionCount=0;
    private static int delayMillis=100;
    private static boolean showAd=true;
    private String region= "UNKNOWN";
    private String appId="";
    /**
     * Default passed to AppPromo until the config's AppPromo2 duration replaces it.
     */
    private long promoDuration=2678400000L;
    /**
     * Cleared by updateAds; while it is true, a finished interstitial load runs updateAds again.
     */
    boolean pending=false;
    /**
     * Raw config text; empty means no usable cached or downloaded config, which updateAds treats
     * as the cue for the built-in weekday schedule.
     */
    String jsonData="";
    URL configUrl=null;

    public AdController(Activity aActivity, String mRegion, Integer adViewId, boolean loadInterstitial){
        activity=aActivity;
        region=mRegion;
        // Only one ad kind is set up per controller; the interstitial starts loading here so it
        // can be ready by the time updateAds calls show.
        if (loadInterstitial) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getResources().getString(R.string.add_interstitial_id));
            interstitialAd.setAdListener(new AdLoadedListener());
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
        }
        else
            bannerAd=(AdView) activity.findViewById(adViewId);
        try {
            configUrl=new URL("http://promo.example/MP4VideoConverter.json");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The cache is read before the thread starts, so fetchConfig sees any cached data and
        // skips the download.
        loadCachedConfig();
        new Thread(new com.mivoro.LoadAdRunnable(this)).start();
        // This shows only the cached config, since the background thread may not have fetched
        // anything yet.
        log("JSON = "+jsonData);
    }
    private void log(String aMsg){
        // Logging is disabled.
    }
    static void log(AdController controller, String aMsg){ controller.log(aMsg); }

    /**
     * Returns false when the config is missing, malformed or lacks a required key or number,
     * leaving showAd unchanged; on true, showAd holds the day's decision and appId and
     * promoDuration come from AppPromo2.
     */
    private boolean parsePromoConfig(){
        JSONObject converterConfig=null;
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        try {
            converterConfig = new JSONObject(jsonData).getJSONObject("MP4VideoConverter");
            JSONObject regionConfig=null;
            // A region without its own entry falls back to the Default block.
            try {
                regionConfig=converterConfig.getJSONObject(region);
            } catch (JSONException e){
                regionConfig=converterConfig.getJSONObject("Default");
            }
            JSONObject appPromo2=converterConfig.getJSONObject("AppPromo2");
            // myDay starts as the Monday entry, which the switch has no case for, so Monday keeps
            // it; every day is read, so one missing day fails the whole parse.
            JSONObject myDay = regionConfig.getJSONObject("mon");
            JSONObject tue = regionConfig.getJSONObject("tue");
            JSONObject wed = regionConfig.getJSONObject("wed");
            JSONObject thu = regionConfig.getJSONObject("thu");
            JSONObject fri = regionConfig.getJSONObject("fri");
            JSONObject sat = regionConfig.getJSONObject("sat");
            JSONObject sun= regionConfig.getJSONObject("sun");
            switch (day){
                case Calendar.SUNDAY:
                    myDay = sun;
                    break;
                case Calendar.TUESDAY:
                    myDay = tue;
                    break;
                case Calendar.WEDNESDAY:
                    myDay = wed;
                    break;
                case Calendar.THURSDAY:
                    myDay = thu;
                    break;
                case Calendar.FRIDAY:
                    myDay = fri;
                    break;
                case Calendar.SATURDAY:
                    myDay = sat;
                    break;
            }
            appId=appPromo2.getString("app_id");
            promoDuration=appPromo2.getLong("duration");

            final String show = myDay.getString("show");
            final String sc = myDay.getString("show_count");
            boolean mShow = Boolean.parseBoolean(show);
            if (!mShow) {
                showAd=false;
                return true;
            }
            // A show_count of 0 or less shows every session; otherwise ads show when sessionCount
            // % show_count is 1, so a count of 3 shows at sessions 1, 4 and 7.
            Integer mShowCount=Integer.parseInt(sc);
            boolean bShow=false;
            if (mShowCount > 0) {
                bShow=((sessionCount % mShowCount) == 1);
            }else{
                bShow=true;
            }
            showAd=bShow;
            log(String.format("Success day=%d showCount=%d mShowCount=%d %s sc=%s", day, mShowCount, sessionCount, showAd ? "true" : "false", sc));
            return true;
        } catch (JSONException e) {
            return false;
        } catch (NumberFormatException nfe){
            return false;
        }
    }
    private boolean shouldHideAds(){
        boolean showAds= AppPromo.shouldShowAds(activity, appId, promoDuration);
        return !showAds;
    }



    /**
     * Drops the cached config and clears jsonData when it has no timestamp or is older than a day,
     * so fetchConfig downloads again; data stored at time T is used through T+86400000 and
     * discarded after that.
     */
    private void loadCachedConfig(){
        long dataDate=0;
        long currentDate=System.currentTimeMillis();

        SharedPreferences prefs = activity.getSharedPreferences(AdController.appName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String data=prefs.getString("data", "");
        dataDate=prefs.getLong("data_date", 0L);
        // Cached data is valid for one day
        if ((dataDate != 0L) && currentDate<=(dataDate+86400000L)){
            jsonData=data;
        }else {
            editor.putString("data", "");
            jsonData="";
        }
        editor.apply();
    }
    /**
     * Runs on the background thread. With config already cached it only schedules the ad update;
     * otherwise it downloads the file, joining lines without separators, stores it with the
     * current time, and then schedules. An IOException leaves no update scheduled.
     */
    final void fetchConfig(){
        if (!jsonData.isEmpty()) {
            scheduleUpdate();
            return;
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(configUrl.openStream()))) {
            String line;
            while ((line = br.readLine()) != null) {
                jsonData+=line;
            }
            long currentDate=System.currentTimeMillis();

            SharedPreferences prefs = activity.getSharedPreferences(AdController.appName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("data", jsonData);
            editor.putLong("data_date", currentDate);
            editor.apply();
            scheduleUpdate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the main thread, as scheduleUpdate arranges. It decides showAd, increments
     * sessionCount, then shows the interstitial or reloads the banner.
     */
    final void updateAds() {
        if (PathResolver.isDebugMode()) return;

        pending = false;
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        boolean res = parsePromoConfig();
        // A config that exists but fails to parse leaves showAd true; only a missing config uses
        // the weekday schedule below.
        if (!res) {
            showAd=true;
            if (jsonData.isEmpty()) {
                // For sessionCount 0 to 5, Monday and Tuesday show at 1, 3 and 5, Wednesday and
                // Thursday at 2 and 5, and the other days every time.
                switch (day) {
                    case Calendar.SUNDAY:
                        showAd=true; // every
                        break;
                    case Calendar.MONDAY:
                    case Calendar.TUESDAY:
                        showAd=(sessionCount % 2 == 1); // every second
                        break;
                    case Calendar.WEDNESDAY:
                    case Calendar.THURSDAY:
                        showAd=(sessionCount % 3 == 2); // every third starting with the 3d
                        break;
                    case Calendar.FRIDAY:
                    case Calendar.SATURDAY:
                        showAd=true;
                        break;
                }
            }
        }
        // AppPromo can suppress both ad kinds regardless of showAd.
        boolean hideAds=shouldHideAds();
        // Counted after the decision, so this call's rules used the old value.
        sessionCount++;
        log(String.format("AFTER checkPromo hide=%s bShow=%s", hideAds?"true":"false", !showAd?"false":"true"));
        if (showAd) {
            if (!hideAds) {
                log("AD = " + ((interstitialAd != null) ? "IS Interstitial" : "NULL"));
                if (interstitialAd != null) {
                    log("SHOW INTERSTITIAL : Loaded ? " + interstitialAd.isLoaded());
                    interstitialAd.show();
                }
            }
        }
        // The banner ignores showAd and reloads on every update unless ads are hidden.
        if (bannerAd != null){
            if (!hideAds){
                log("SHOW ADS -=> YES");
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            }
            else
                log("DON'T SHOW ADS");
        }
    }

    class LoadAdRunnable implements Runnable{

        @Override
        public void run() {
            fetchConfig();
        }
    }
    class ShowInterstitialRunnable implements Runnable {
        @Override
        public void run() {
            updateAds();
        }
    }

    /**
     * Re-runs updateAds after a load only when isLoaded() reports true and an update was marked pending.
     */
    class AdLoadedListener extends AdListener {
        @Override
        public void onAdLoaded() {
            boolean isLoaded = interstitialAd.isLoaded();
            super.onAdLoaded();
            if (isLoaded){
                if (pending) {
                    updateAds();
                }else
                    log("----->>> pending was false when AdLoadedListener triggered ========");
            }
        }
    }
    /**
     * A Handler on the main looper runs the update on the UI thread, which the ad views need,
     * after delayMillis; in debug mode ads are never updated.
     */
    public void scheduleUpdate(){
        if (PathResolver.isDebugMode()) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        // Define the code block to be executed
        Runnable runnableCode = new com.mivoro.ShowInterstitialRunnable(this);
        // Run the above code block on the main thread after the configured delay
        handler.postDelayed(runnableCode, delayMillis);
    }
    /**
     * delayMillis is static, so the new delay applies to every controller's later schedules.
     */
    public void setDelayMillis(int aDelayMillis){
        delayMillis = aDelayMillis;
    }
}
