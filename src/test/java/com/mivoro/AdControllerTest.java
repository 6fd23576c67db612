/*
 * Robolectric tests that write a day-patched copy of the stub server JSON into preferences, then
 * create ads and wait for them. The main looper is paused, so idle advances simulated time while
 * Thread.sleep gives real time to work done off the main thread; every wait is capped at 500
 * rounds.
 */
package com.mivoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;

import mp.format.video.converter.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import video.format.converter.view.AppPromo;
import video.format.converter.view.start_activity;

/** Ads under the config that AdController caches in the MP4VideoConverter preferences. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) is index 0 and Saturday (7) index 6.
     */
    static final String[] DAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
    JSONObject config;

    @Before
    public void setUp() throws Exception {
        config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/MP4VideoConverter.json")), "UTF-8"));
    }

    /** Today's block of the Default region gets show/show_count, every other day the opposite show. */
    private void cache(boolean show, int showCount) throws Exception {
        JSONObject region = config.getJSONObject("MP4VideoConverter").getJSONObject("Default");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int d = 0; d < 7; d++)
            region.put(DAYS[d], new JSONObject().put("show", "" + (d == today ? show : !show)).put("show_count", "" + (d == today ? showCount : 0)));
        // Stored with commit, which writes synchronously, together with the current time as
        // data_date, before any AdController is built.
        Robolectric.buildActivity(Activity.class).get().getApplicationContext().getSharedPreferences(AdController.appName, 0)
                .edit().putString("data", config.toString()).putLong("data_date", System.currentTimeMillis()).commit();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One session with an interstitial: whether the ad came up; it must wait for the ad to load. */
    private boolean session(Activity a) throws InterruptedException {
        idle(100);
        Dialog before = ShadowDialog.getLatestDialog();
        long loadsAt = SystemClock.uptimeMillis() + 500;
        AdController c = new AdController(a, "start_activity", 0, true);
        // Sleeps in real 10 ms steps until the main looper's next task is due before loadsAt.
        for (int i = 0; shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= loadsAt; i++) {
            assertTrue("config never handed to the main thread", i < 500);
            Thread.sleep(10);
        }
        idle(200);
        // 200 ms in, short of loadsAt, the ad must be pending with no new dialog; the next 400 ms
        // carries the clock past it.
        assertTrue(c.pending);
        assertEquals(before, ShadowDialog.getLatestDialog());
        idle(400);
        Dialog ad = ShadowDialog.getLatestDialog();
        // Counts only a dialog created in this session and still showing; dismissing it leaves it
        // as the baseline for the next session.
        if (ad == before || !ad.isShowing()) return false;
        ad.dismiss();
        return true;
    }

    private ViewGroup bannerAfterUpdate(String logged) throws InterruptedException {
        start_activity a = Robolectric.buildActivity(start_activity.class).setup().get();
        // Each round sleeps 10 ms of real time and idles the looper 20 ms, until a PAX2 log line
        // starts with the text asked for.
        for (int i = 0; !ShadowLog.getLogsForTag("PAX2").stream().anyMatch(l -> l.msg.startsWith(logged)); i++) {
            assertTrue("ads never updated", i < 500);
            Thread.sleep(10);
            idle(20);
        }
        return a.findViewById(R.id.adView);
    }

    @Test
    public void bannersLoad_butNotWhileAPromotedAppsPromoRuns() throws Exception {
        cache(true, 0);
        assertEquals(1, bannerAfterUpdate("SO LETS SHOW ADS").getChildCount());

        ShadowLog.clear();
        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "com.example.cpuinformation";
        // Installing the promoted package plus a current PROMO timestamp for it in AppPromo's
        // preferences must make the update log PROMO ONGOING and leave adView empty.
        shadowOf(Robolectric.buildActivity(Activity.class).get().getPackageManager()).installPackage(promoted);
        Robolectric.buildActivity(Activity.class).get().getSharedPreferences(AppPromo.prefsName, 0).edit()
                .putLong("com.example.cpuinformation.PROMO", System.currentTimeMillis()).commit();
        assertEquals(0, bannerAfterUpdate("PROMO ONGOING").getChildCount());
    }

    @Test
    public void interstitialShowsOnceLoaded_onlyOnDaysWhoseBlockSaysShow() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        cache(true, 0);
        // Count 0 shows on every session; flipping today's show to false stops them.
        assertTrue(session(a));
        assertTrue(session(a));
        cache(false, 0);
        assertFalse(session(a));
    }

    @Test
    public void showCountShowsEveryNthSession() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        cache(true, 2);
        boolean first = session(a);
        // Count 2 alternates whichever session it starts on; with count 3, exactly one of three
        // sessions in a row shows.
        assertEquals(!first, session(a));
        assertEquals(first, session(a));
        cache(true, 3);
        int shown = 0;
        for (int s = 0; s < 3; s++) shown += session(a) ? 1 : 0;
        assertEquals(1, shown);
    }
}
