/*
 * Runs VideoCutActivity end to end under Robolectric, while real ffmpeg processes do the work on
 * small clips generated once per JVM in a temp folder. open() registers a clip with
 * ShadowMediaPlayer and builds the activity, and select() and drag() set formats and the trim
 * range. convert() presses create and pumps the main looper until the task ends. The exit at the
 * end surfaces as a SecurityException from the manager installed in setUp, which convert() reports
 * as true. Results are then read from Robolectric's started-activity queue and from ffprobe output
 * parsed by probe() and duration().
 */
package video.format.converter.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormelio.videorangeslider.RangeSlider;
import com.mivoro.FFmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.media.util.MediaFileUtils;
import mp.format.video.converter.R;

/**
 * Trim and convert through VideoCutActivity with the native FFmpeg stand-in (Debian's ffmpeg and
 * ffprobe) on tiny clips the test makes; results are checked with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
    /**
     * Static so the clips are made once and shared by every test in the run; null means not
     * generated yet.
     */
    static File clips;
    Application app;
    /**
     * External storage root with a trailing slash; by default, outputs land in root +
     * VideoConverter/.
     */
    String root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaFileUtils.ensureOutputFolder(app);
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (clips == null) {
            clips = Files.createTempDirectory("clips").toFile();
            String src = "testsrc=size=64x64:rate=25:duration=2";
            // -g 1 makes every frame a keyframe, so a cut can begin on any frame and trimmed
            // durations stay close to the chosen range.
            ffmpeg("-f lavfi -i " + src + " -f lavfi -i sine=duration=2 -c:v libx264 -g 1 -c:a aac clip.mp4");
            // The stereo_mode tag is set on an mkv first. Its video stream is then copied into
            // tagged.mp4 with a sine track and the srt as a mov_text subtitle, and the info dialog
            // test reads the tag back.
            ffmpeg("-f lavfi -i " + src + " -c:v libx264 -g 1 -metadata:s:v stereo_mode=left_right tagged.mkv");
            Files.write(new File(clips, "tagged.srt").toPath(), "1\n00:00:00,000 --> 00:00:01,000\nhi\n".getBytes());
            ffmpeg("-i " + clips + "/tagged.mkv -f lavfi -i sine=duration=2 -i " + clips + "/tagged.srt -map 0 -map 1 -map 2"
                    + " -c:v copy -c:s mov_text -strict unofficial -shortest tagged.mp4");
            // An mpeg2/mp2 clip at 128x96 and a wmv2/wmav2 clip give the codec tests sources other
            // than h264; clip.mkv copies clip.mp4 for the pipe test.
            ffmpeg("-f lavfi -i testsrc=size=128x96:rate=25:duration=2 -f lavfi -i sine=duration=2 -c:v mpeg2video -c:a mp2 clip.mpg");
            ffmpeg("-f lavfi -i " + src + " -f lavfi -i sine=duration=2 -c:v wmv2 -c:a wmav2 clip.wmv");
            ffmpeg("-i " + clips + "/clip.mp4 -c copy clip.mkv");
        }
        // System.exit ends openResult; the test stops it there.
        System.setSecurityManager(new SecurityManager() {
            // Every other check passes, so only an exit is stopped.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            // The exception unwinds out of whatever called System.exit, up to convert(), which
            // catches it.
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
    }

    @After
    public void tearDown() {
        // Removing the manager restores normal exits for whatever runs after the test.
        System.setSecurityManager(null);
    }

    static String run(String... cmd) throws Exception {
        // Runs in clips, so relative output names in ffmpeg arguments are written there; stderr is
        // merged into the output.
        Process p = new ProcessBuilder(cmd).directory(clips).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Reading to the end before waitFor keeps the process from blocking on a full pipe. A
            // non-zero exit fails with the whole output as the message.
            for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    static void ffmpeg(String args) throws Exception {
        // -v error limits output to errors, and -y overwrites files from earlier runs.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        // Arguments are split on single spaces, so no argument, the clips path included, may
        // contain one.
        cmd.addAll(Arrays.asList(args.split(" ")));
        run(cmd.toArray(new String[0]));
    }

    static String probe(String path) throws Exception {
        // default=nw=1 prints bare key=value lines with no section markers. Checks such as
        // codec_name followed directly by width or sample_rate therefore depend on ffprobe's field
        // order.
        return run("ffprobe", "-v", "error", "-show_entries",
                "format=format_name,duration:stream=codec_name,width,height,sample_rate,bit_rate", "-of", "default=nw=1", path);
    }

    static double duration(String probe) {
        // Only the format asks for duration, so the pattern has a single duration= to find; e.g.
        // duration=1.000000 gives 1.0.
        return Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything that falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    VideoCutActivity open(String path, String resolution) {
        // 2000 ms matches the generated clips' two seconds and the videoDurationMs check below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The resolution, size and duration extras are passed as given; the info dialog test reads
        // the size and duration back unchanged.
        Intent i = new Intent(app, VideoCutActivity.class).putExtra("videofilename", path)
                .putExtra("videoresolution", resolution).putExtra("videosize", "20.00kB")
                .putExtra("videoduration", "00:02.000");
        VideoCutActivity a = Robolectric.buildActivity(VideoCutActivity.class, i).setup().get();
        // 100 ms of looper time lets the player's preparation callbacks run, after which
        // videoDurationMs must hold the registered 2000.
        idle(100);
        assertEquals(2000, VideoCutActivity.videoDurationMs);
        return a;
    }

    /** Drags the thumb nearest to `from` to `to`, both as fractions of the slider's width. */
    static void drag(Activity a, float from, float to) {
        RangeSlider s = (RangeSlider) a.findViewById(R.id.range_slider);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at the start, one move halfway and up at the end, 1 ms apart and at a fixed y; e.g.
        // drag(a, 1, 0.75f) on a 400 px slider goes to 400, 350, then 300.
        float[] xs = {from, (from + to) / 2, to};
        for (int k = 0; k < 3; k++)
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + k, actions[k], xs[k] * s.getWidth(), 10, 0));
    }

    static void select(Activity a, int spinnerId, String label) {
        Spinner s = (Spinner) a.findViewById(spinnerId);
        // Labels must match exactly. A missing label leaves the selection unchanged, and the
        // assertion below fails.
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().equals(label)) s.setSelection(i);
        idle(100);
        assertEquals(label, s.getSelectedItem().toString());
    }

    /** Starts the conversion and runs the main looper until the task ends or the app exits. */
    static boolean convert(VideoCutActivity a) throws Exception {
        a.findViewById(R.id.btn_create).performClick();
        try {
            // At most 1200 rounds of a 25 ms sleep plus 25 ms of looper time, about a minute, for
            // the background task, then 3 s more for what it posts when done. Returns false if the
            // exit is never reached.
            for (int i = 0; i < 1200 && a.convertTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(25);
                idle(25);
            }
            idle(3000);
        } catch (SecurityException exit) {
            return true;
        }
        return false;
    }

    Intent next(Class<?> cls) {
        // Takes the next start from the application's queue and fails unless it targets cls.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void convertsTrimmedRangeToEveryFormatAtChosenResolution() throws Exception {
        String[] formats = app.getResources().getStringArray(R.array.arr_format);
        // codecs and containers are indexed like R.array.arr_format, so they must follow its
        // order. A container name only has to appear somewhere in ffprobe's format_name.
        String[] codecs = {"h264", "h264", "h264", "wmv2", "mpeg2video", "h263", "h264", "h264"};
        String[] containers = {"mp4", "avi", "mov", "asf", "mpeg", "3gp", "flv", "matroska"};
        for (int f = 0; f < formats.length; f++) {
            VideoCutActivity a = open(clips + "/clip.mp4", "64x64");
            select(a, R.id.spinner_format, formats[f]);
            select(a, R.id.spinner_resolution, "240P");
            drag(a, 0, 0.25f);
            drag(a, 1, 0.75f);
            RangeSlider s = (RangeSlider) a.findViewById(R.id.range_slider);
            // The slider runs from 0 to 10000 over the 2000 ms clip. Thumbs at 0.25 and 0.75 give
            // about 2500 and 7500, so (7500 - 2500) * 2 / 10000 = 1.0 s, and the start label shows
            // about 500 ms.
            double seconds = (s.getRightIndex() - s.getLeftIndex()) * 2 / 10000.0;
            assertEquals(VideoCutActivity.videoInfo.formatDuration((long) (s.getLeftIndex() / 10000D * 2000)),
                    ((TextView) a.findViewById(R.id.avc_cut_start_time)).getText().toString());
            assertTrue(convert(a));

            // The output is named <format>-000-<source name>.<format> under VideoConverter/ in the
            // root.
            String out = root + "VideoConverter/" + formats[f] + "-000-clip." + formats[f];
            assertEquals(out, next(ShareVideoActivity.class).getStringExtra("videofilename"));
            String p = probe(out);
            assertTrue(p, p.contains("codec_name=" + codecs[f]) && p.contains(containers[f]));
            // 240P comes out as 352x240, except for 3gp, which gets 176x144.
            assertTrue(p, p.contains(formats[f].equals("3gp") ? "width=176\nheight=144" : "width=352\nheight=240"));
            assertEquals(p, seconds, duration(p), 0.15);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The last broadcast must ask the media scanner to index the new file.
            Intent scan = sent.get(sent.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(out, scan.getData().getPath());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Eight conversions leave exactly one notification.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void audioOnlySwapsSpinnersAndOpensAudioPlayer() throws Exception {
        VideoCutActivity a = open(clips + "/clip.mp4", "64x64");
        // Audio only swaps the format and resolution lists for audio formats and sample rates,
        // relabels the resolution field and shows the bitrate spinner.
        a.findViewById(R.id.cb_audio_only).performClick();
        assertEquals("mp3", ((Spinner) a.findViewById(R.id.spinner_format)).getItemAtPosition(0));
        assertEquals("48k", ((Spinner) a.findViewById(R.id.spinner_resolution)).getItemAtPosition(0));
        assertEquals(a.getString(R.string.str_sample), ((TextView) a.findViewById(R.id.tv_res)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.spinner_bitrate).getVisibility());
        select(a, R.id.spinner_format, "flac");
        assertTrue(convert(a));
        String out = next(AudioPlayerActivity.class).getStringExtra("videofilename");
        assertEquals(root + "VideoConverter/flac-000-clip.flac", out);
        String p = probe(out);
        // The FLAC output has 48000 Hz, from the first rate entry, and no video stream; with no
        // trim it covers the whole 2 s.
        assertTrue(p, p.contains("codec_name=flac\nsample_rate=48000") && !p.contains("width"));
        assertEquals(2, duration(p), 0.1);
    }

    /** Audio rules: codec per format, -ar per sample label (mp2 and oga fall back), -ab per bitrate. */
    @Test
    public void audioCommandPicksCodecSampleRateAndBitrate() throws Exception {
        // Columns are format, sample label, bitrate label, expected codec, expected sample_rate
        // and expected bit_rate; an empty bit_rate matches any bit_rate= line. E.g. wma with 32k
        // and 128k must give wmav2 at 32000 Hz and 128000 b/s. oga asked for 8000 and 32k gives
        // 48000 and 96000.
        String[][] cases = {{"aac", "22050", "96k", "aac", "22050", ""}, {"mp3", "8000", "320k", "mp3", "44100", ""},
                {"wav", "11025", "32k", "pcm_s16le", "11025", ""}, {"wma", "32k", "128k", "wmav2", "32000", "128000"},
                {"ac3", "44.1k", "192k", "ac3", "44100", "192000"}, {"oga", "8000", "32k", "vorbis", "48000", "96000"},
                {"mp2", "8000", "160k", "mp2", "44100", "160000"}};
        for (String[] c : cases) {
            VideoCutActivity a = open(clips + "/clip.mp4", "64x64");
            a.findViewById(R.id.cb_audio_only).performClick();
            select(a, R.id.spinner_format, c[0]);
            select(a, R.id.spinner_resolution, c[1]);
            select(a, R.id.spinner_bitrate, c[2]);
            assertTrue(c[0], convert(a));
            String p = probe(next(AudioPlayerActivity.class).getStringExtra("videofilename"));
            // mp3 keeps the source's rate at quality 2; oga and mp2 replace rates they lack
            assertTrue(p, p.contains("codec_name=" + c[3] + "\nsample_rate=" + c[4]));
            assertTrue(p, p.contains("bit_rate=" + c[5]));
        }
    }

    @Test
    public void badResultIsDeletedAndStartScreenFollows() throws Exception {
        VideoCutActivity a = open(clips + "/clip.mp4", "64x64");
        a.findViewById(R.id.cb_audio_only).performClick();
        // ac3 at an 8000 sample rate ends in the bad-file toast: the result is deleted,
        // start_activity follows and failed_count goes to 1.
        select(a, R.id.spinner_format, "ac3");
        select(a, R.id.spinner_resolution, "8000");
        assertTrue(convert(a));
        assertEquals(a.getString(R.string.bad_file), ShadowToast.getTextOfLatestToast());
        next(start_activity.class);
        assertFalse(new File(root + "VideoConverter/ac3-000-clip.ac3").exists());
        assertEquals(1, a.getSharedPreferences("apprater", 0).getInt("failed_count", 0));
    }

    /** Codec choice per source and target, stream copy and the 3gp size mapping. */
    @Test
    public void videoCommandPicksCodecsBySourceAndFormat() throws Exception {
        // Each row holds the source clip, target format, resolution label, resolution extra, and
        // the expected video codec, audio codec and size. With Keep Current the extra decides, so
        // 3gp maps 640x480 to 704x576 and 320x240 to 352x288. 2160P under 3gp gives 1408x1152, and
        // an mpg source to avi gives h263 with mp2.
        String[][] cases = {
                {"clip.mp4", "mkv", "Keep Current", "64x64", "h264,aac,64x64"},
                {"clip.wmv", "mp4", "Keep Current", "64x64", "h264,aac,64x64"},
                {"clip.mpg", "avi", "Keep Current", "128x96", "h263,mp2,128x96"},
                {"clip.mp4", "mkv", "360P", "64x64", "h264,aac,480x360"},
                {"clip.mp4", "3gp", "Keep Current", "640x480", "h263,aac,704x576"},
                {"clip.wmv", "3gp", "Keep Current", "320x240", "h263,aac,352x288"},
                {"clip.mp4", "3gp", "2160P", "64x64", "h263,aac,1408x1152"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            VideoCutActivity a = open(clips + "/" + c[0], c[3]);
            select(a, R.id.spinner_format, c[1]);
            select(a, R.id.spinner_resolution, c[2]);
            // only -to (right thumb moved) or only -ss (left thumb moved)
            drag(a, 1 - i % 2, i % 2 == 0 ? 0.2f : 0.8f);
            RangeSlider s = (RangeSlider) a.findViewById(R.id.range_slider);
            // Even rows pull the right thumb to 0.2 and odd rows the left thumb to 0.8; the XOR
            // passes only when exactly one end left its default.
            assertTrue(s.getLeftIndex() == 0 ^ s.getRightIndex() == 10000);
            assertTrue(c[0] + c[1] + c[2], convert(a));
            String p = probe(next(ShareVideoActivity.class).getStringExtra("videofilename"));
            String[] e = c[4].split(",");
            String[] wh = e[2].split("x");
            assertTrue(p, p.contains("codec_name=" + e[0] + "\nwidth=" + wh[0] + "\nheight=" + wh[1]));
            assertTrue(p, p.contains("codec_name=" + e[1]));
            // 5000 indexes make one second of the 2 s clip; e.g. a right index near 2000 with left
            // 0 expects about 0.4 s.
            assertEquals(p, (s.getRightIndex() - s.getLeftIndex()) / 5000.0, duration(p), 0.15);
        }
    }

    static char ffmpegState() throws Exception {
        // Looks only at direct children of this JVM whose command ends in ffmpeg and returns the
        // state letter from Linux /proc/<pid>/stat, or '-' when none is running. 'T' means
        // stopped.
        for (ProcessHandle p : (Iterable<ProcessHandle>) ProcessHandle.current().children()::iterator)
            if (p.info().command().orElse("").endsWith("ffmpeg")) {
                String stat = new String(Files.readAllBytes(Paths.get("/proc/" + p.pid() + "/stat")));
                // The state follows the command name, which sits in parentheses and may itself
                // contain ')', so it is read two characters after the last one.
                return stat.charAt(stat.lastIndexOf(')') + 2);
            }
        return '-';
    }

    static String waitFor(Dialog d, int id, String not) throws Exception {
        String text = "";
        // Polls up to 100 times, each with 100 ms of sleep and 100 ms of looper time, until the
        // view's text differs from not. On timeout it returns the unchanged text without failing.
        for (int i = 0; i < 100 && (text = ((TextView) d.findViewById(id)).getText().toString()).equals(not); i++) {
            Thread.sleep(100);
            idle(100);
        }
        return text;
    }

    /** The host's MediaStore: deleting a row that is not there removes nothing. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void progressDialogPausesContinuesAndCancels() throws Exception {
        // Registered under MediaStore's authority, so MediaStore calls made during this test reach
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String live = clips + "/live.mkv";
        new File(live).delete();
        // A named pipe as the source means ffmpeg reads only what the test writes, so the
        // conversion stays in progress for as long as the test needs.
        run("mkfifo", live);
        byte[] data = Files.readAllBytes(Paths.get(clips + "/clip.mkv"));
        VideoCutActivity a = open(live, "64x64");
        select(a, R.id.spinner_format, "mkv");
        drag(a, 1, 0.5f);
        RangeSlider s = (RangeSlider) a.findViewById(R.id.range_slider);
        a.findViewById(R.id.btn_create).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // On Linux, opening the pipe read-write does not wait for a reader. The pipe stays open
        // until cancel has finished, so ffmpeg never sees the end of input.
        try (RandomAccessFile feed = new RandomAccessFile(live, "rw")) {
            // 30% of clip.mkv is enough for ffmpeg to start producing output without reaching the
            // end.
            feed.write(data, 0, data.length * 3 / 10);
            while (ffmpegState() == '-') Thread.sleep(50);
            // By now an ffmpeg child exists; the progress text must then leave 0.0 %.
            waitFor(d, R.id.trans_text, "0.0 %");

            Button pause = (Button) d.findViewById(R.id.btn_pause);
            pause.performClick();
            assertEquals(a.getString(R.string.str_continue), pause.getText().toString());
            // Pause must stop the process, seen as state T within about a second.
            for (int i = 0; i < 20 && ffmpegState() != 'T'; i++) Thread.sleep(50);
            assertEquals('T', ffmpegState());
            Thread.sleep(600);
            // Once paused, the raw progress no longer moves, and a second of looper time lets the
            // dialog show it. With indexes 0 and about 5000, the shown percent must be within 1 of
            // raw * 10000 / 5000, twice the raw value.
            double raw = FFmpeg.getProgress();
            idle(1000);
            double shown = Double.parseDouble(((TextView) d.findViewById(R.id.trans_text)).getText().toString().split(" ")[0]);
            assertTrue(raw > 0);
            assertEquals(raw * 10000 / (s.getRightIndex() - s.getLeftIndex()), shown, 1);

            // Continue relabels the button and must bring the process out of state T.
            pause.performClick();
            assertEquals(a.getString(R.string.pause), pause.getText().toString());
            for (int i = 0; i < 20 && ffmpegState() == 'T'; i++) Thread.sleep(50);
            assertNotEquals('T', ffmpegState());

            d.findViewById(R.id.btn_cancel).performClick();
            // Cancel asks for confirmation. After the positive button, the task must finish within
            // about 10 s and leave no output file and no ffmpeg child.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 200 && a.convertTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(25);
                idle(25);
            }
        }
        assertEquals("Converting Video Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root + "VideoConverter/mkv-000-live.mkv").exists());
        assertEquals('-', ffmpegState());
    }

    @Test
    public void targetDialogSavesFolderForLaterConversions() throws Exception {
        VideoCutActivity a = open(clips + "/clip.mp4", "64x64");
        a.findViewById(R.id.iv_settings).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView path = (TextView) d.findViewById(R.id.tv_target_path);
        // The target path starts at the storage root. Browse only gives an install toast here, and
        // Default puts the root back after an edit.
        assertEquals(root, path.getText().toString());
        d.findViewById(R.id.btn_browse).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have to install FileManager"));
        path.setText("/elsewhere/");
        d.findViewById(R.id.btn_default).performClick();
        assertEquals(root, path.getText().toString());

        // The path needs its trailing slash, since VideoConverter is appended to it directly.
        String target = clips + "/target/";
        path.setText(target);
        // Okay closes the dialog, sets the target and creates its VideoConverter folder. The
        // converted file must land there, and a fresh activity starts with the same target, so the
        // choice outlives the instance.
        d.findViewById(R.id.btn_okay).performClick();
        assertFalse(d.isShowing());
        assertEquals(target, a.getTargetPath());
        assertTrue(new File(target + "VideoConverter").isDirectory());
        assertTrue(convert(a));
        assertTrue(new File(target + "VideoConverter/mp4-000-clip.mp4").length() > 1000);

        VideoCutActivity b = open(clips + "/clip.mp4", "64x64");
        assertEquals(target, b.getTargetPath());
    }

    @Test
    public void thumbnailsOfAnHourLongVideoComeFromTheirOwnTimes() throws Exception {
        String path = clips + "/clip.mp4";
        long ms = 4000000;
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // The strip's tile count is not fixed, so frames are registered for every count from 1 to
        // 100. Each frame sits at tile i's time, i * ms / n truncated to whole ms and then turned
        // into microseconds; e.g. n = 3 gives 1333333 ms and 2666666 ms. Tile 0 uses 100000 us
        // instead of 0.
        for (int n = 1; n <= 100; n++) // every tile count the strip may ask for
            for (int i = 0; i < n; i++)
                ShadowMediaMetadataRetriever.addFrame(path, i == 0 ? 100000 : (long) (i * (ms / (double) n)) * 1000, frame);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 100));
        // Running AsyncTask work inline makes the strip complete within the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VideoCutActivity a = Robolectric.buildActivity(VideoCutActivity.class,
                new Intent(app, VideoCutActivity.class).putExtra("videofilename", path)).setup().get();
        // 320x180 is written into the shadow player's fields so the activity sees a video size.
        ReflectionHelpers.setField(shadowOf(a.videoView.getMediaPlayer()), "videoWidth", 320);
        ReflectionHelpers.setField(shadowOf(a.videoView.getMediaPlayer()), "videoHeight", 180);
        idle(200);
        LinearLayout strip = (LinearLayout) a.findViewById(R.id.cv_ll_range);
        assertTrue(strip.getChildCount() > 1);
        for (int k = 0; k < strip.getChildCount(); k++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) strip.getChildAt(k)).getDrawable()).getBitmap();
            // Each tile's bitmap must be thumbWidth wide, whatever tile count the strip chose.
            assertEquals("tile " + k, a.thumbWidth, shown.getWidth());
        }
    }

    @Test
    public void infoDialogShowsExtractorThenFfprobeValuesAndStereoTag() throws Exception {
        String path = clips + "/tagged.mp4";
        // The extractor reports 30 fps, yet the dialog must show 25/1, the rate ffprobe reads from
        // the file, so ffprobe's values replace the extractor's.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 64, 64);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        VideoCutActivity a = open(path, "64x64");
        a.findViewById(R.id.iv_info).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // expected pairs with ids by index. Length and size are the open() extras, the audio
        // values are the sine track's 44.1 kHz mono, and the stereo entries come from the tag set
        // in setUp.
        String[] expected = {"64x64", "00:02.000", "20.00kB", "25/1", "Is Tagged", "left-right",
                "h264 (H.264 / AVC / MPEG-4 AVC / MPEG-4 part 10)", "mp4", "aac", "44.1 kHz", "mono", path};
        int[] ids = {R.id.tv_resolution, R.id.tv_length, R.id.tv_size, R.id.tv_fps, R.id.tv_360_metadata,
                R.id.tv_360_stereomode, R.id.tv_video_codec, R.id.tv_video_format, R.id.tv_audio_codec,
                R.id.tv_sample_rate, R.id.tv_audio_type, R.id.tv_path};
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], ((TextView) d.findViewById(ids[i])).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_stereo_mode).getVisibility());
        assertTrue(((TextView) d.findViewById(R.id.tv_video_bitrate)).getText().toString().endsWith(" kb/s"));
        d.findViewById(R.id.btn_okay).performClick();
        assertFalse(d.isShowing());
    }
}
