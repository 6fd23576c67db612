/*
 * Robolectric tests that open the two video grids from the home screen and check what they list,
 * how tiles are labelled, where taps lead and how deleting works. Store, an in-memory SQLite
 * ContentProvider under the "media" authority, answers MediaStore calls; add() fills it with rows
 * of rising datetaken and optionally a 64-byte file, so tests can mix entries whose files exist
 * with ones whose files are gone. start() clicks the home button, builds the screen from the
 * intent it fired and idles the looper before asserting. Screens opened from a grid are built by
 * hand and their results handed back with receiveResult.
 */
package video.format.converter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.player.MediaInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import video.format.converter.adapter.MediaPlayerService;

import mp.format.video.converter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The two video grids, opened from the home screen, over real files and a MediaStore the test provides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class VideoGridsTest {

    /** The host's MediaStore: one table per media type, content://media/external/{video,audio}/media. */
    public static class Store extends ContentProvider {
        /**
         * A fresh in-memory database per provider instance; setUp registers a new provider for
         * every test, so no rows carry from one test to the next.
         */
        SQLiteDatabase db;
        /**
         * The cursor most recently handed out by query, kept static so start() can check that the
         * screen closed it without holding a provider reference; any later query, rows() included,
         * replaces it.
         */
        static Cursor last;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String t : new String[] {"video", "audio"})
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " duration INTEGER, _size INTEGER, resolution TEXT, date_added INTEGER, datetaken INTEGER,"
                        + " title TEXT, album TEXT, artist TEXT, is_music INTEGER)");
            return true;
        }
        static String table(Uri u) { return u.getPathSegments().get(1); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Projection, selection, arguments and sort order go straight to SQLite, so a column
            // the schema lacks makes the query throw.
            return last = db.query(table(u), p, s, a, null, null, o);
        }
        @Override public int delete(Uri u, String s, String[] a) { return db.delete(table(u), s, a); }
        /**
         * The new row id is appended to the URI; SQLiteDatabase.insert returns -1 on failure,
         * which would then end the returned URI.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert(table(u), null, v)); }
        /**
         * Changes no row and reports none changed, whatever the caller asks.
         */
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * root is the emulated external storage; dir is the output folder named by
     * R.string.folder_name beneath it.
     */
    File root, dir;
    /**
     * Last datetaken handed out; JUnit builds a new instance per test, so the first row of each
     * test gets 1.
     */
    long taken;

    @Before public void setUp() {
        Robolectric.setupContentProvider(Store.class, "media");
        // Runs each AsyncTask's background work at once on the calling thread; its result still
        // reaches the UI as a message on the main looper, so idle() is needed afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        dir = new File(root, RuntimeEnvironment.getApplication().getString(R.string.folder_name));
        // Made up front so screens that list this folder find a directory.
        dir.mkdirs();
        Uri welcome = Uri.parse("android.resource://mp.format.video.converter/" + R.raw.welcome);
        // ShadowMediaPlayer only accepts data sources registered like this and throws from
        // setDataSource on any other; the welcome clip gets 2000 ms of length and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), welcome),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Destroys the process-wide ImageLoader so nothing it holds carries into the next test.
     */
    @After public void tearDown() { ImageLoader.getInstance().destroy(); }

    /**
     * Writes 64 zero bytes, creating missing folders and overwriting any file already there, and
     * returns the same File.
     */
    File file(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[64]); }
        return f;
    }

    /** A video row in MediaStore, newer than the ones before it; the file is written when onDisk. */
    File add(File f, int durationMs, String resolution, boolean onDisk) throws IOException {
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath()); v.put("_display_name", f.getName()); v.put("duration", durationMs);
        // 1572864 bytes is 1.5 × 1048576, which the grid is expected to show as "1.50MB".
        // Pre-increment gives 1, 2, 3 in call order, so the row added last sorts first when listed
        // newest first.
        v.put("_size", 1572864); v.put("resolution", resolution); v.put("datetaken", ++taken);
        // The row is stored even when onDisk is false, which gives a store entry whose file is
        // missing.
        RuntimeEnvironment.getApplication().getContentResolver().insert(VIDEOS, v);
        return onDisk ? file(f) : f;
    }

    /**
     * Counts store rows whose _data equals the path exactly; tests use it to see whether a screen
     * removed a row.
     */
    int rows(File f) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VIDEOS, null, "_data=?", new String[] {f.getPath()}, null)) { return c.getCount(); }
    }

    /**
     * Moves the paused main looper's clock on 300 ms and runs everything due; work posted with a
     * longer delay stays queued until later calls have advanced the clock past it.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    /** Opens the grid as the home screen's button does. */
    static <T extends Activity> T start(Class<T> c) {
        // setup() takes the home screen through create, start and resume, so its buttons are laid
        // out and clickable.
        Activity home = Robolectric.buildActivity(start_activity.class).setup().get();
        // SelectVideoActivity is reached through button_media; any other class is taken to be
        // reached through button2.
        home.findViewById(c == SelectVideoActivity.class ? R.id.button_media : R.id.button2).performClick();
        // Robolectric records the launch instead of performing it; this pops the recorded intent.
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built from the fired intent so the screen sees exactly the extras the home screen put
        // in.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        // Fails if the screen left its store cursor open once loading has finished.
        assertTrue(Store.last.isClosed()); // the list's own query
        return a;
    }

    static GridView grid(Activity a) { return (GridView) a.findViewById(R.id.VideogridView); }

    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /**
     * Idling after the click lets dialogs, posted work and inline AsyncTask results land before
     * the next assertion.
     */
    static void tap(View v) { v.performClick(); idle(); }

    @Test public void mediaListsExistingVideosNewestFirstAndOpensCut() throws IOException {
        // Rows get datetaken 1, 2 and 3 in this order; gone.mp4 has a row but no file.
        File a = add(new File(root, "Movies/a.mp4"), 65000, "640x480", true);
        add(new File(root, "Movies/b.mp4"), 0, null, true);
        add(new File(root, "Movies/gone.mp4"), 1000, "1x1", false);
        SelectVideoActivity act = start(SelectVideoActivity.class);
        GridView g = grid(act);
        // Only the two rows with a file are expected; gone.mp4 is left out.
        assertEquals(2, g.getAdapter().getCount());
        // Newest first: b (datetaken 2) is tile 0 and a (datetaken 1) is tile 1.
        View b = g.getChildAt(0), first = g.getChildAt(1);
        // b was stored with no resolution and a 0 ms duration, shown as "0x0" and "Undef.", and
        // its 1572864 bytes as "1.50MB".
        assertEquals(Arrays.asList("b.mp4", "0x0", "Undef.", "1.50MB"), Arrays.asList(text(b, R.id.file_name),
                text(b, R.id.vid_resolution), text(b, R.id.vid_duration), text(b, R.id.vid_size)));
        // 65000 ms is 65 s, one minute and five seconds, hence "01:05".
        assertEquals(Arrays.asList("a.mp4", "640x480", "01:05"), Arrays.asList(text(first, R.id.file_name),
                text(first, R.id.vid_resolution), text(first, R.id.vid_duration)));
        tap(first);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(a.getPath(), i.getStringExtra("videofilename"));
        assertEquals("640x480", i.getStringExtra("videoresolution"));
        assertEquals("1.50MB", i.getStringExtra("videosize"));
        assertEquals("01:05", i.getStringExtra("videoduration"));
        // The extra carries the tile's grid position, 1 for a.
        assertEquals(1, i.getIntExtra("position", -1));
        assertFalse(i.getBooleanExtra("isfrommain", true));
        // The grid screen is expected to finish itself after opening the cut screen.
        assertTrue(act.isFinishing());
    }

    @Test public void videoListShowsFolderThenStoreAndOpensShareOrAudio() throws Exception {
        // song.mp3 exists only in the folder, with no store row.
        file(new File(dir, "song.mp3"));
        String x = add(new File(dir, "x.mp4"), 1000, "2x2", true).getPath();
        // the host's frame extractor answers what the test registers: a 300x200 frame mid-clip
        ShadowMediaMetadataRetriever.addMetadata(x, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "300");
        ShadowMediaMetadataRetriever.addMetadata(x, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "200");
        ShadowMediaMetadataRetriever.addMetadata(x, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Frame time is in microseconds: 1000000 µs is 1000 ms, half the 2000 ms duration
        // registered above.
        ShadowMediaMetadataRetriever.addFrame(x, 1000000, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        File y = add(new File(dir, "sub/y.mp4"), 2000, "4x4", true);
        // gone.mp4 has a row under the folder but no file; other.mp4 lies outside the folder.
        File gone = add(new File(dir, "gone.mp4"), 3000, "8x8", false);
        add(new File(root, "Movies/other.mp4"), 4000, "8x8", true);
        VideoListActivity act = start(VideoListActivity.class);
        GridView g = grid(act);
        // Three tiles: the folder's song.mp3 and x.mp4, then y.mp4; x appears once though it is
        // both a folder file and a store row, and other.mp4 and gone.mp4 are left out.
        assertEquals(3, g.getAdapter().getCount());
        // Compared as a set because the order in which a folder's files are listed is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("song.mp3", "x.mp4")),
                new HashSet<>(Arrays.asList(act.videos.get(0).name, act.videos.get(1).name)));
        assertEquals(y.getPath(), act.videos.get(2).path);
        // The screen is expected to delete the store row whose file is missing.
        assertEquals(0, rows(gone));
        // Index of song.mp3 among the first two entries; 1 - song is then x.mp4's tile.
        int song = "song.mp3".equals(act.videos.get(0).name) ? 0 : 1;
        ImageView thumb = (ImageView) g.getChildAt(1 - song).findViewById(R.id.image_preview);
        // Polls up to 100 times, 50 ms apart, about 5 s of real time: the sleep gives work on
        // other threads time to finish and idle() delivers what they posted; without a
        // BitmapDrawable by then the cast below fails the test.
        for (int n = 0; n < 100 && !(thumb.getDrawable() instanceof BitmapDrawable); n++) {
            Thread.sleep(50);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // 150 × 100 is half of the registered 300 × 200 frame in each direction.
        assertEquals(Arrays.asList(150, 100), Arrays.asList(shown.getWidth(), shown.getHeight()));
        // song.mp3's tile is expected to open the audio player for a result.
        tap(g.getChildAt(song));
        Intent i = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(AudioPlayerActivity.class.getName(), i.getComponent().getClassName());
        // Tile 2 is y.mp4, which opens the share screen with its path.
        tap(g.getChildAt(2));
        Intent share = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(y.getPath(), share.getStringExtra("videofilename"));
    }

    @Test public void deletingOnTheOpenedScreenRemovesThatTile() throws IOException {
        File[] files = new File[4];
        // d is added first, so datetaken runs d=1, c=2, b=3, a=4 and the grid lists a, b, c, d.
        for (String n : new String[] {"d.mp4", "c.mp3", "b.mp4", "a.mp4"}) {
            File f = add(new File(dir, "sub/" + n), 1000, "2x2", true);
            // Indexed by first letter: 'a' goes to 0 and 'd' to 3.
            files[n.charAt(0) - 'a'] = f;
            // Lets the audio player's ShadowMediaPlayer accept each path, with 1000 ms of length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The host's part of starting and binding the audio player's service.
        Application app = RuntimeEnvironment.getApplication();
        // Created but not started; its start command is delivered later, once the player has sent
        // its intent.
        ServiceController<MediaPlayerService> sc = Robolectric.buildService(MediaPlayerService.class).create();
        // Robolectric runs no real bind, so binding to this component hands out the created
        // service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), sc.get().onBind(null));
        VideoListActivity act = start(VideoListActivity.class);
        GridView g = grid(act);
        // Tile 1 is b.mp4, a video, so it opens the share screen.
        tap(g.getChildAt(1));
        Intent share = shadowOf(act).getNextStartedActivityForResult().intent;
        // Robolectric does not launch the screen itself, so it is built from the recorded intent.
        Activity screen = Robolectric.buildActivity(ShareVideoActivity.class, share).setup().get();
        tap(screen.findViewById(R.id.btnDelete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The result is passed back by hand, as Robolectric does not deliver it between separately
        // built activities.
        shadowOf(act).receiveResult(share, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // With b gone, tile 1 is now c.mp3, which opens the audio player.
        tap(g.getChildAt(1));
        Intent audio = shadowOf(act).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(AudioPlayerActivity.class, audio).setup().get();
        // Delivers the intent the player sent to the already created service, with flags 0 and
        // start id 1.
        sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        idle();
        tap(screen.findViewById(R.id.btnDelete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(act).receiveResult(audio, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // files[1] is b.mp4 and files[2] is c.mp3, the two deleted through the opened screens.
        assertFalse(files[1].exists() || files[2].exists());
        // Only the two untouched tiles remain, still newest first.
        assertEquals(Arrays.asList("a.mp4", "d.mp4"), Arrays.asList(text(g.getChildAt(0), R.id.file_name),
                text(g.getChildAt(1), R.id.file_name)));
        assertEquals(2, g.getAdapter().getCount());
    }

    @Test public void deleteAsksYesNoThenRemovesFileRowAndEntry() throws IOException {
        // b is added second, so it is newest and sits in tile 0.
        File a = add(new File(root, "Movies/a.mp4"), 1000, "2x2", true);
        File b = add(new File(root, "Movies/b.mp4"), 1000, "2x2", true);
        SelectVideoActivity act = start(SelectVideoActivity.class);
        GridView g = grid(act);
        View delete = g.getChildAt(0).findViewById(0); // the icon carries its row's position as id
        tap(delete);
        // Cancelling must leave both the file and the tile.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(b.exists());
        assertEquals(2, g.getAdapter().getCount());
        tap(delete);
        // Confirming removes the file, its store row and the tile, and shows a toast.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(b.exists());
        assertEquals(0, rows(b));
        assertEquals(1, g.getAdapter().getCount());
        // The remaining entry is a.mp4; this screen's list items are read as MediaInfo.
        assertEquals(a.getPath(), ((MediaInfo) act.videos.get(0)).path);
        assertEquals("Video Deleted Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void backReturnsToStart() {
        // Both screens are started, each from its own home screen, before either is tapped.
        for (Activity act : new Activity[] {start(SelectVideoActivity.class), start(VideoListActivity.class)}) {
            tap(act.findViewById(R.id.btnBack));
            Intent i = shadowOf(act).getNextStartedActivity();
            assertEquals(start_activity.class.getName(), i.getComponent().getClassName());
            // CLEAR_TOP makes the return to home drop the screens above it in the task.
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(act.isFinishing());
        }
    }

    @Test public void emptyStoreShowsNoDeviceGridButFolderFilesStillListed() throws IOException {
        file(new File(dir, "clip.mp4"));
        // With no store rows the device grid is expected to get no adapter at all, not an empty
        // one.
        assertNull(grid(start(SelectVideoActivity.class)).getAdapter());
        VideoListActivity act = start(VideoListActivity.class);
        // clip.mp4 has no store row yet is listed from the folder.
        assertEquals(1, grid(act).getAdapter().getCount());
        assertEquals("clip.mp4", act.videos.get(0).name);
    }

    @Test public void outputFolderThatCannotBeListedLeavesTheStoresVideos() throws IOException {
        File x = add(new File(root, "Movies/VideoConverter/x.mp4"), 1000, "2x2", true);
        // delete only removes an empty folder; dir is still the empty one setUp made.
        dir.delete();
        file(dir); // a file where the folder should be: listing it gives nothing
        VideoListActivity act = start(VideoListActivity.class);
        // File.listFiles on a plain file gives null, yet x.mp4 is still expected from the store.
        assertEquals(1, grid(act).getAdapter().getCount());
        assertEquals(x.getPath(), act.videos.get(0).path);
    }

    @Test public void deleteOfFileAlreadyGoneAsksNothing() throws IOException {
        File a = add(new File(root, "Movies/a.mp4"), 1000, "2x2", true);
        SelectVideoActivity act = start(SelectVideoActivity.class);
        // The file goes after the list was built, so its tile stays while the file is missing.
        a.delete();
        tap(grid(act).getChildAt(0).findViewById(0));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the dismissed "Loading..."
        // No deletion happens either: the tile count stays 1.
        assertEquals(1, grid(act).getAdapter().getCount());
    }
}
