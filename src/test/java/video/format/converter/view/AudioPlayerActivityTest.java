/*
 * Tests AudioPlayerActivity and its bound MediaPlayerService together on Robolectric, with a fake
 * MediaStore and real temporary files. setUp creates three music tracks and one non-music track.
 * Each is a real file registered with the host's player as a 60 s clip with no prepare delay.
 * Their rows go into the Store provider under the media authority, and the service is created and
 * wired to answer binds. Robolectric only records startService calls, so idle and press hand each
 * recorded or pending intent to the single service instance with a rising startId. They then run
 * the main looper, and every step that starts or sends something needs one of them before its
 * effect is asserted.
 */
package video.format.converter.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import mp.format.video.converter.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import video.format.converter.adapter.MediaPlayerService;

/** The audio player as the home screen, a conversion or the video list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {
    /** The host's MediaStore: an in-memory table answering the audio queries the app makes. */
    public static class Store extends ContentProvider {
        /**
         * Replaced with a fresh in-memory database in each setUp and closed in tearDown.
         */
        static SQLiteDatabase db;
        @Override public boolean onCreate() { return true; }
        /**
         * Every URI maps to the one audio table, and the app's projection, selection and sort
         * order are run by SQLite as given.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("audio", p, s, a, null, null, o); }
        /**
         * Used by the delete test, which then looks for the removed row in this same table.
         */
        @Override public int delete(Uri u, String s, String[] a) { return db.delete("audio", s, a); }
        @Override public String getType(Uri u) { return null; }
        /**
         * Inserts and updates are accepted and ignored; the tests never need them.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Real files, so deleting one can be checked with File.exists.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * File paths of the three music tracks, which sort by title as Alpha, Beta, Gamma.
     */
    String a, b, c;
    /**
     * The only service instance: binds, started intents and notification actions all reach it.
     */
    ServiceController<MediaPlayerService> sc;
    AudioPlayerActivity activity;
    /**
     * Increases on every startCommand call, as the host numbers service starts.
     */
    int startId;

    @Before
    public void setUp() throws Exception {
        // The tracks must exist before the rows, which store their paths.
        a = track("a.mp3"); b = track("b.mp3"); c = track("c.mp3");
        // SQLiteDatabase.create builds a database that lives only in memory.
        Store.db = SQLiteDatabase.create(null);
        Store.db.execSQL("CREATE TABLE audio (_data, title, album, artist, is_music)");
        // Inserted out of title order, and the is_music 0 row's title sorts first, so it would
        // take row 0 if it were listed.
        Object[][] rows = {{b, "Beta", "Al", "Ar", 1}, {c, "Gamma", "Al", "Ar", 1}, {a, "Alpha", "Al", "Ar", 1},
                {track("ring.ogg"), "Aaa ring", "Al", "Ar", 0}};
        for (Object[] r : rows) Store.db.execSQL("INSERT INTO audio VALUES (?,?,?,?,?)", r);
        // Registered under the media authority, so MediaStore content URIs the app queries reach
        // Store.
        Robolectric.setupContentProvider(Store.class, "media");
        // The host's part of starting and binding the service.
        sc = Robolectric.buildService(MediaPlayerService.class).create();
        // Binding to the service's component hands out this instance's binder, so the activity
        // connects to sc.get().
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), sc.get().onBind(null));
    }

    @After
    public void tearDown() {
        Store.db.close();
    }

    String track(String name) throws Exception {
        String path = tmp.newFile(name).getPath();
        // Duration 60000 ms and prepare delay 0, so a chosen track is prepared without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    /**
     * Delivers recorded service starts, then runs 800 ms of the main looper for posted and delayed
     * work.
     */
    void idle() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) sc.withIntent(started).startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    MediaPlayerService launch(String path) {
        Intent intent = new Intent(app, AudioPlayerActivity.class).putExtra("videofilename", path).putExtra("isfrommain", true);
        activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        idle();
        // The service reference the activity keeps once binding completes, which the idle above
        // allows.
        return activity.service;
    }

    View row(int position) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        // Rows exist only once laid out; an unlaid position would give a null holder and a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    void tap(int position) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        View row = row(position);
        // A point 4 px inside the row's left edge, halfway down; row bounds are in the
        // RecyclerView's coordinates, so the events can go straight to it.
        float x = row.getLeft() + 4, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 40 ms at the same point, so it counts as a tap, not a long
        // press or a drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void assertPlaying(MediaPlayerService service, String path) {
        // The active audio's title is compared with the file path, so the service must report the
        // path as the title for these tracks.
        assertEquals(path, service.getActiveAudio().getTitle());
        assertFalse(service.isPaused());
    }

    void assertHighlighted(int position, boolean playing) {
        View row = row(position);
        ImageButton button = row.findViewById(R.id.play_pause);
        // The play_pause button shows the pause icon while playing and the play icon while paused,
        // and the row keeps the selected background either way.
        assertEquals(playing ? R.drawable.ic_media_pause_dark : R.drawable.ic_media_play_dark,
                shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(app.getResources().getColor(R.color.selected),
                ((ColorDrawable) row.findViewById(R.id.ll_item).getBackground()).getColor());
    }

    Notification notification() {
        Notification[] all = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().toArray(new Notification[0]);
        // The service posts at most one notification; null means none is shown.
        return all.length == 0 ? null : all[0];
    }

    /** Sends a notification's intent as the host would: it starts the service with the intent it holds. */
    void press(PendingIntent action) {
        // The saved intent inside the PendingIntent is delivered to the same service, not to a new
        // one.
        sc.withIntent(shadowOf(action).getSavedIntent()).startCommand(0, ++startId);
        idle();
    }

    PendingIntent action(int i) {
        // Action indexes as the assertions below use them: 0 previous, 1 play or pause, 2 next.
        return notification().actions[i].actionIntent;
    }

    boolean ongoing() {
        return (notification().flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    @Test
    public void listsMusicByTitleAndPlaysTheGivenFileHighlighted() {
        MediaPlayerService service = launch(b);
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        // Four rows are stored, but the non-music ring row is left out, leaving three.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Alpha", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Gamma", ((TextView) row(2).findViewById(R.id.title)).getText().toString());
        assertTrue(activity.serviceBound);
        assertPlaying(service, b);
        // Beta sits at position 1 in title order, so the launched file is found and highlighted in
        // the list.
        assertHighlighted(1, true);
    }

    @Test
    public void aFileMediaStoreDoesNotListPlaysAlone() throws Exception {
        // Registered with the player but never inserted in Store, so the file is played without
        // appearing among the listed rows.
        String fresh = track("converted.mp3");
        assertPlaying(launch(fresh), fresh);
    }

    @Test
    public void tapsPauseResumeAndSwitchRows() {
        MediaPlayerService service = launch(b);
        // Tapping the playing row pauses it, tapping it again resumes it, and tapping another row
        // switches tracks.
        tap(1);
        assertTrue(service.isPaused());
        assertHighlighted(1, false);
        tap(1);
        assertPlaying(service, b);
        assertHighlighted(1, true);
        tap(2);
        assertPlaying(service, c);
        assertHighlighted(2, true);
    }

    @Test
    public void roundButtonShowsAnotherOfTheTenPictures() {
        launch(a);
        Set<Integer> shown = new HashSet<>();
        android.content.res.TypedArray images = app.getResources().obtainTypedArray(R.array.images);
        // Twelve clicks; each shown picture must be the entry of the images array at
        // activity.imageIndex, and more than one distinct picture must appear.
        for (int i = 0; i < 12; i++) {
            activity.findViewById(R.id.fab).performClick();
            int id = shadowOf(activity.collapsingImage.getDrawable()).getCreatedFromResId();
            assertEquals(images.getResourceId(activity.imageIndex, 0), id);
            shown.add(id);
        }
        assertTrue(shown.size() > 1);
    }

    @Test
    public void deleteAsksAboutThePlayingFileAndYesDeletesIt() {
        MediaPlayerService service = launch(c);
        activity.findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.str_delete, c), shadowOf(dialog).getMessage().toString());
        // The service is already stopped when the question appears, before any answer.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Yes removes the file and its Store row, finishes the activity and starts start_activity
        // as a new task that clears the top.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(c).exists());
        // try-with-resources closes the cursor even when the count assertion fails.
        try (Cursor left = Store.db.rawQuery("SELECT * FROM audio WHERE _data=?", new String[] {c})) {
            assertEquals(0, left.getCount());
        }
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(start_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() {
        launch(a);
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("mp.format.video.converter.provider", uri.getAuthority());
        // The content URI's path ends with the track's absolute path.
        assertTrue(uri.getPath().endsWith(a));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void backStopsTheServiceAndReturnsHome() {
        MediaPlayerService service = launch(a);
        activity.onBackPressed();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
        assertEquals(start_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceFollowsCallsAndNoisyAudio() {
        MediaPlayerService service = launch(c);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // No idle follows, so the service pauses within setCallState.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(service.isPaused());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(service, c);
        // Broadcasts are delivered on the main looper, hence the idle before the check.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(service.isPaused());
        sc.destroy();
        // After destroy, no broadcast receiver may remain registered with the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void notificationSkipsPausesResumesAndStops() {
        MediaPlayerService service = launch(a);
        // Next follows the title order a, b, c, starting from a.
        press(action(2));
        assertPlaying(service, b);
        press(action(2));
        assertPlaying(service, c);
        press(action(2));
        assertPlaying(service, a); // next wraps from the last to the first
        press(action(0));
        assertPlaying(service, c); // previous wraps from the first to the last
        assertEquals("Pause", notification().actions[1].title.toString());
        assertTrue(ongoing());
        press(action(1));
        assertTrue(service.isPaused());
        assertEquals("Play", notification().actions[1].title.toString());
        assertFalse(ongoing());
        // Reads the service's private mediaSession field by reflection to check the state it
        // publishes.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        PlaybackStateCompat state = session.getController().getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state.getState());
        // Skipping to the next track stays offered while paused.
        assertTrue((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);
        press(action(1));
        assertPlaying(service, c);
        // The delete intent, sent when the notification is dismissed, removes the notification and
        // stops the service.
        press(notification().deleteIntent);
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPauseMadeBeforeACallSurvivesTheCall() {
        MediaPlayerService service = launch(a);
        // Row 0 holds a, the playing track, so this tap pauses it before the call starts.
        tap(0);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The call's end must not resume a pause that the user made before the call.
        assertTrue(service.isPaused());
    }
}
