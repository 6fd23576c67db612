/*
 * Checks FastVideoView inside the home screen, the share screen and the full-screen player, then
 * its own rules on a bare activity. setUp writes a 3000-byte clip file and registers it and the
 * welcome raw resource with the host's player. It makes AsyncTask work run at once, so thumbnails
 * and other background loads finish inside the call that starts them, and it answers media queries
 * with the provider from VideoCutActivityTest. Tests advance the paused main looper through idle,
 * since preparing takes 100 ms of clock time. Activity controllers drive pause, stop, restart and
 * resume so the view's release and restore paths run.
 */
package video.format.converter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.util.PathResolver;

import com.mivoro.SoundPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import mp.format.video.converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** FastVideoView on the three screens that hold it, then its own state rules. */
@RunWith(RobolectricTestRunner.class)
public class FastVideoViewTest {
    /**
     * A file of 3000 zero bytes in the app's files directory; its size is what the share screen
     * reports.
     */
    File clip;

    @Before public void setUp() throws IOException {
        clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[3000]); }
        // The host's player knows only the clips a test registers: 16 s, prepared 100 ms after asking.
        register(clip.getPath());
        register("android.resource://mp.format.video.converter/" + R.raw.welcome);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(VideoCutActivityTest.MediaProvider.class, "media");
    }

    static void register(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(16000, 100));
    }

    /**
     * Advances the paused main looper's clock, running everything due in that time.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static FastVideoView view(Activity a, int id) { return (FastVideoView) a.findViewById(id); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static int picture(Activity a, int id) {
        // The resource id the image's drawable was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test public void homeWelcomeClipLoopsPausesWithScreenAndStopsOnStop() {
        // The home screen plays the registered welcome raw resource; 500 ms covers its 100 ms
        // prepare.
        ActivityController<start_activity> c = Robolectric.buildActivity(start_activity.class).setup();
        idle(500);
        FastVideoView v = view(c.get(), R.id.mainVideoView);
        assertTrue(v.isPlaying());
        assertTrue(v.getMediaPlayer().isLooping());
        c.pause();
        assertFalse(v.isPlaying());
        // Stopping releases the player, and restart plus resume must build and start a new one.
        c.stop();
        assertNull(v.getMediaPlayer());
        c.restart().resume();
        idle(1000);
        assertTrue(v.isPlaying());
    }

    @Test public void shareScreenShowsPlaysOpensPlayerSharesAndDeletes() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ShareVideoActivity.class)
                .putExtra("videofilename", clip.getPath()).putExtra("isfrommain", false);
        // The retriever knows one frame of the clip, at 100000 µs; the thumbnail strip is built
        // from it.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 100000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        ShareVideoActivity a = Robolectric.buildActivity(ShareVideoActivity.class, in).setup().get();
        FastVideoView v = view(a, R.id.cv_fastvideo);
        // The host decodes no picture, so the clip's frame size is given to its player here.
        ReflectionHelpers.setField(shadowOf(v.getMediaPlayer()), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(v.getMediaPlayer()), "videoHeight", 180);
        // Lets the 100 ms prepare finish so the details and thumbnails are filled in.
        idle(200);
        assertEquals("clip.mp4", text(a, R.id.tvFileName));
        assertEquals("320x180", text(a, R.id.vid_resolution));
        // 16000 ms is shown as 00:16.000.
        assertEquals("00:16.000", text(a, R.id.vid_duration));
        // 3000 / 1024 = 2.9296…, shown with two decimals as 2.93kB, formatted the same way as the
        // screen.
        assertEquals(String.format("%.2fkB", 3000 / 1024.0), text(a, R.id.vid_size));
        LinearLayout strip = (LinearLayout) a.findViewById(R.id.cv_ll_range);
        assertTrue(strip.getChildCount() > 1);
        Bitmap first = ((BitmapDrawable) ((ImageView) strip.findViewById(16666)).getDrawable()).getBitmap();
        // Thumbnails are sized to the activity's thumbWidth and thumbHeight, not to the 32x18
        // frame.
        assertEquals(a.thumbWidth, first.getWidth());
        assertEquals(a.thumbHeight, first.getHeight());

        assertFalse(v.isPlaying());
        a.findViewById(R.id.avc_hidden_overlay).performClick();
        assertTrue(v.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.avc_play_button).getVisibility());
        // 1.5 s of playback, so the position handed to the player is not zero.
        idle(1500);
        int at = v.getCurrentPosition();
        a.findViewById(R.id.avc_fullscreen).performClick();
        // Full screen starts VideoPlayerActivity for result with request code 123 and the current
        // position as the long extra current_position, pausing the view.
        ShadowActivity.IntentForResult player = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(123, player.requestCode);
        assertEquals(VideoPlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(at, player.intent.getLongExtra("current_position", 0));
        assertFalse(v.isPlaying());
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, player.intent).setup().get();
        p.onBackPressed();
        // The player's back result is fed to the share screen, which must resume playing.
        shadowOf(a).receiveResult(player.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertTrue(v.isPlaying());

        a.findViewById(R.id.btnShare).performClick();
        // Sharing releases the player before the chooser is opened.
        assertNull(v.getMediaPlayer());
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("mp.format.video.converter.provider", stream.getAuthority());

        a.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs work already posted without moving the clock.
        idle(0);
        assertFalse(clip.exists());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test public void fullPlayerPlaysFromPositionRotatesLocksShowsHeaderResumesAndClicksBack() {
        // The +land qualifier puts the device in landscape, so the player first asks for
        // landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videofilename", clip.getPath()).putExtra("current_position", 2000L);
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, in).setup();
        VideoPlayerActivity a = c.get();
        FastVideoView v = view(a, R.id.avp_video);
        idle(100);
        assertEquals("clip.mp4", text(a, R.id.avp_text));
        assertTrue(v.isPlaying());
        // Prepare takes the full 100 ms, so playback has just begun from 2000 and may differ by at
        // most 50 ms.
        assertEquals(2000, v.getCurrentPosition(), 50);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        View rotate = a.findViewById(R.id.iv_rotate);
        // Each press moves the requested orientation one step: landscape, portrait, unspecified,
        // back to landscape.
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(R.drawable.rotate_portrait, picture(a, R.id.iv_rotate));
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertEquals(R.drawable.rotate_auto, picture(a, R.id.iv_rotate));
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        idle(4000); // the controller shown on prepare has hidden again
        a.findViewById(R.id.iv_lock).performClick();
        assertEquals(R.drawable.lock_closed, picture(a, R.id.iv_lock));
        idle(5000);
        // While locked, the controller stays showing even after 5 s.
        assertTrue(v.mediaController.isShowing());
        a.findViewById(R.id.iv_lock).performClick();
        assertEquals(R.drawable.lock_open, picture(a, R.id.iv_lock));

        View header = a.findViewById(R.id.ll_header);
        assertEquals(View.GONE, header.getVisibility());
        long now = SystemClock.uptimeMillis();
        // A touch shows the header, and it hides again within 3100 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, header.getVisibility());
        idle(3100);
        assertEquals(View.GONE, header.getVisibility());

        int at = v.getCurrentPosition();
        c.pause().stop();
        // Pause and stop release the player; restart and resume must seek back to the saved
        // position.
        assertNull(v.getMediaPlayer());
        c.restart().resume();
        idle(100);
        assertTrue(v.isPlaying());
        assertEquals(at, v.getCurrentPosition(), 50);

        // Marks the click sound loaded in the SoundPlayer's private pool, so the back press plays
        // it from the pool.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.click, true);
        a.onBackPressed();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertTrue(a.isFinishing());
    }

    @Test public void clickSoundBeforeThePoolLoadsKeepsOnePlayerAtFullGain() {
        // Registered so that PathResolver's fallback player can prepare the click resource.
        register("android.resource://mp.format.video.converter/" + R.raw.click);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videofilename", clip.getPath());
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, in).setup().get();
        a.onBackPressed(); // the pool was asked to load, and has not yet
        // Before the pool loads, the back press plays the click through PathResolver's static
        // player instead.
        MediaPlayer first = ReflectionHelpers.getStaticField(PathResolver.class, "player");
        PathResolver.playManagedSound(a, R.raw.click, 100, false);
        MediaPlayer second = ReflectionHelpers.getStaticField(PathResolver.class, "player");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // A second call must end the first player and leave one new player whose left volume is 1
        // when 100 is passed.
        assertEquals(1f, shadowOf(second).getLeftVolume(), 0f);
    }

    // The view's own rules, on a bare activity.
    FastVideoView bare() {
        // A bare activity and null attributes, so no screen logic touches the view; setVideoPath
        // starts the 100 ms prepare.
        FastVideoView v = new FastVideoView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        v.setVideoPath(clip.getPath());
        return v;
    }

    @Test public void refusedSourceEndsAsPlayerErrorNotCrash() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videofilename", "/nowhere/unknown.mp4");
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, in).setup();
        idle(500);
        FastVideoView v = view(c.get(), R.id.avp_video);
        assertEquals(-1, v.playerState);
        assertFalse(v.isPlaying());
        assertEquals(-1, v.getDuration());
        // The activity must get through its full teardown after the refusal without throwing.
        c.pause().stop().destroy();
    }

    @Test public void seekAndStartBeforePrepareApplyOncePrepared() {
        FastVideoView v = bare();
        v.seekTo(5000);
        v.start();
        // Before prepare, seekTo and start are held: the view is not playing and still reports
        // position 0.
        assertFalse(v.isPlaying());
        assertEquals(0, v.getCurrentPosition());
        idle(100);
        assertTrue(v.isPlaying());
        // Once prepared after 100 ms, the held seek and start are applied: playing from 5000 of
        // 16000 ms.
        assertEquals(5000, v.getCurrentPosition());
        assertEquals(16000, v.getDuration());
    }

    @Test public void pauseHoldsPositionAndStartResumesIt() {
        FastVideoView v = bare();
        v.start();
        idle(1200);
        v.pause();
        int at = v.getCurrentPosition();
        // While paused, a further 1000 ms must leave the position where pause left it.
        idle(1000);
        assertFalse(v.isPlaying());
        assertEquals(at, v.getCurrentPosition());
        v.start();
        assertTrue(v.isPlaying());
        assertEquals(at, v.getCurrentPosition());
        FastVideoView w = bare();
        w.start();
        // A pause before prepare must win over the earlier start once the 100 ms prepare
        // completes, keeping the player but not playing.
        w.pause();
        idle(200);
        assertFalse(w.isPlaying());
        assertNotNull(w.getMediaPlayer());
    }
}
