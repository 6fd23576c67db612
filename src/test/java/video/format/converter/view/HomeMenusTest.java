/*
 * Drives start_activity's home screen under Robolectric: the browse button, the overflow menu, the
 * rating dialog and the app-promo dialog. A local Java server process is started once for the
 * class. Route sends every http or https request for a .example host to that server's port. A
 * daemon thread copies each line the server prints into served, so tests can both load remote
 * content and check what the app sent. home() builds and settles the activity. Tests then click
 * views and read results from Robolectric's queues of started activities, dialogs and toasts,
 * polling with await where background work is involved.
 */
package video.format.converter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import mp.format.video.converter.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's menus, run from start_activity against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {
    /**
     * Package of the promoted app: the promo dialog test expects the store button to set its
     * PROMISE key, and the ads test uses it directly.
     */
    static final String PROMO_APP = "com.example.cpuinformation";
    static Process server;
    /**
     * Every output line of the server process, appended first by the startup loop and then by the
     * reader thread while tests read it. The copy-on-write list lets writing and reading happen at
     * the same time without locking.
     */
    static final List<String> served = new CopyOnWriteArrayList<>();
    Application app;

    /** The host's part: the .example hosts reach the stand-in on a free port while it runs. */
    static class Route implements URLStreamHandlerFactory {
        /**
         * Both context URLs are built before the factory is installed, so they carry the JDK's
         * default handlers. A URL built against one of them with the same scheme reuses that
         * handler, which keeps openConnection from calling back into this factory.
         */
        final URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
        Route() throws MalformedURLException {}
        @Override public URLStreamHandler createURLStreamHandler(String protocol) {
            // Returning null for other schemes leaves them with the JDK's default handling.
            return !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL u) throws IOException {
                    String port = System.getProperty("standin.port");
                    if (port != null && u.getHost().endsWith(".example"))
                        return new URL(http, "http://127.0.0.1:" + port + u.getFile()).openConnection();
                    // Rebuilding the URL against the context of the matching scheme is what lets a
                    // non-.example address open through the default handler.
                    return new URL(u.getProtocol().equals("https") ? https : http, u.toExternalForm()).openConnection();
                }
            };
        }
    }

    /** The host's contacts profile: the device owner's name. */
    public static class Profile extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI or projection, gets one row holding only display_name; the
         * rating test expects that name in the feedback line.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"display_name"});
            c.addRow(new Object[] {"Test User"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port, which is read and then released for the
        // server to take.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // Runs the server as a single-file Java source program with the running JVM's own java
        // binary, passing the port. Stderr is merged, so startup failures show up in the same
        // lines.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java",
                "" + port, "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The loop below blocks until a line starts with READY and keeps earlier lines. If the
        // output ends first, line is null and the assertion reports what was printed.
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("READY")) served.add(line);
        assertNotNull("stand-in server did not start: " + served, line);
        // From here a daemon thread keeps draining the output, so served sees lines such as
        // FEEDBACK while tests run and the process never stalls on a full pipe. Being a daemon, it
        // does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try { for (String l; (l = out.readLine()) != null; ) served.add(l); } catch (IOException ignored) { }
        });
        reader.setDaemon(true);
        reader.start();
        System.setProperty("standin.port", "" + port);
        // A URL stream handler factory can be set only once per JVM, and a second call throws an
        // Error. A system property therefore records the installation, and later test classes only
        // refresh standin.port.
        if (System.getProperty("standin.routed") == null) {
            System.setProperty("standin.routed", "yes");
            URL.setURLStreamHandlerFactory(new Route());
        }
    }

    @AfterClass
    public static void stopStandIn() {
        // Clearing the port first turns Route back into a pass-through for anything still running.
        System.clearProperty("standin.port");
        server.destroy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests read AppRater.dialog to learn whether a rating dialog came up, so a dialog left
        // from an earlier test must not count.
        AppRater.dialog = null;
    }

    private start_activity home() {
        // setup() runs create, start and resume with a launcher intent, and idling the looper lets
        // posted start-up work run.
        start_activity a = Robolectric.buildActivity(start_activity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // start_activity starts another activity on launch. Taking it off the queue and answering
        // RESULT_CANCELED leaves the home screen in the declined state and keeps that start out of
        // later getNextStartedActivity checks.
        Intent storagePrompt = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(storagePrompt, Activity.RESULT_CANCELED, null);
        return a;
    }

    /** Runs the main looper until the background work has brought what is asked for. */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        // At most 500 rounds of idle plus a 20 ms sleep, about ten seconds. The sleep gives
        // background threads time, and idle runs what they posted. A supplier may return any
        // object, and Boolean.FALSE counts as not yet, so it can be a dialog, a string or a
        // condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = what.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Dialog shownWith(int viewId) {
        // A dialog is told apart by a view that only its layout has. Returns null when none is
        // showing, which keeps await polling.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        return null;
    }

    private static boolean loaded(ImageView v) {
        // Counts as loaded only when the drawable is a bitmap exactly 96 pixels wide; a drawable
        // of another type or width does not pass.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String market(Activity a) {
        // Consumes the next started activity, so each call checks one start; it throws if nothing
        // was started.
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    private void menu(start_activity a, int row) {
        // The row lives in the popup window that btn_more opens, so that click must come first;
        // idling afterwards runs what the row posts.
        a.findViewById(R.id.btn_more).performClick();
        a.popupWindow.getContentView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File file(String name) throws IOException {
        File f = new File(app.getFilesDir(), name);
        // The bytes only make the file exist; the screens under test never read them.
        Files.write(f.toPath(), new byte[] {1, 2, 3});
        return f;
    }

    @Test
    public void browse_installPromptOnceADay_pickOpensConverterOrAudioPlayer() throws Exception {
        start_activity a = home();
        a.findViewById(R.id.button_browse).performClick();
        // The first browse click shows the install prompt rather than the picker.
        Dialog install = shownWith(R.id.btn_install);
        install.findViewById(R.id.btn_install).performClick();
        // Advancing the looper clock by 1.7 s runs whatever the click scheduled; after that the
        // prompt must be closed and the store page opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertFalse(install.isShowing());
        assertEquals("market://details?id=com.mivoro.FileManager", market(a));

        // Right after that, the prompt is held back and the picker opens directly. Removing
        // last_install_fm_request makes the next click show the prompt again.
        a.findViewById(R.id.button_browse).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivity().getAction());
        PreferenceManager.getDefaultSharedPreferences(a).edit().remove("last_install_fm_request").commit();
        a.findViewById(R.id.button_browse).performClick();
        shownWith(R.id.btn_dismiss).findViewById(R.id.btn_dismiss).performClick();
        // Intent has no equals of its own, so this checks that the very same intent was started
        // for a result and also recorded as a plain start.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(pick, shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        File video = file("clip.mp4");
        // A picked file URI reaches VideoCutActivity as a filesystem path in the videofilename
        // extra.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent cut = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(video.getPath(), cut.getStringExtra("videofilename"));

        // Request code 12321 with a FileName extra carries an audio file and leads to
        // AudioPlayerActivity instead.
        a.onActivityResult(12321, Activity.RESULT_OK, new Intent().putExtra("FileName", file("song.mp3").getPath()));
        Intent audio = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertTrue(audio.getBooleanExtra("fromfilemanager", false));

        // A content URI that resolves to no file gives the selection-issue toast and starts
        // nothing.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals(a.getString(R.string.str_file_selection_issue), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void menu_sharesRatesAndShowsTheConfigsMoreApps() throws Exception {
        start_activity a = home();
        // llSetting opens a share chooser whose text ends in this app's store id.
        menu(a, R.id.llSetting);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + a.getPackageName()));

        menu(a, R.id.llRate);
        assertTrue(AppRater.dialog.isShowing());

        // The llMore dialog fills in asynchronously, so both the dialog and its icon bitmaps are
        // awaited; the names and the second app's store id come from what the server returns.
        menu(a, R.id.llMore);
        Dialog more = await(() -> shownWith(R.id.ib_first_app));
        assertEquals("CPU Information", text(more, R.id.tv_first_app));
        assertEquals("Battery Info", text(more, R.id.tv_second_app));
        assertEquals(View.VISIBLE, more.findViewById(R.id.third_app).getVisibility());
        await(() -> loaded(more.findViewById(R.id.ib_first_app)) && loaded(more.findViewById(R.id.ib_third_app)));
        more.findViewById(R.id.ib_second_app).performClick();
        assertEquals("market://details?id=com.example.batteryinfo", market(a));
    }

    @Test
    public void rating_highOpensStoreForGood_lowSendsFeedbackAfterTheGrant() throws Exception {
        // An account and a contacts profile give the feedback step a sender and a name once
        // GET_ACCOUNTS and READ_CONTACTS are granted.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@mail.example", "com.google"));
        Robolectric.setupContentProvider(Profile.class, "com.android.contacts");
        start_activity a = home();
        AppRater.onAppLaunch(a, true);
        Dialog d = AppRater.dialog;
        // Tapping the fourth star fills stars 1 to 4 and leaves star 5 empty, checked by the
        // resource each drawable came from.
        d.findViewById(R.id.iv_star4).performClick();
        int[] stars = {R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5};
        for (int i = 0; i < 5; i++)
            assertEquals(i < 4 ? R.drawable.single_star_1 : R.drawable.single_star_0,
                    shadowOf(((ImageView) d.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
        // A rating of four opens the store page for this package, closes the dialog and sets
        // dontshowagain.
        d.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + a.getPackageName(), market(a));
        assertFalse(d.isShowing());
        assertTrue(a.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));

        AppRater.onAppLaunch(a, true);
        Dialog low = AppRater.dialog;
        // With two stars, the first rate click reveals the feedback box and the second click sends
        // it.
        low.findViewById(R.id.iv_star2).performClick();
        low.findViewById(R.id.btn_rate).performClick();
        EditText feedback = low.findViewById(R.id.et_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.setText("Too slow\n\n");
        low.findViewById(R.id.btn_rate).performClick();
        // Sending first asks for permissions with request code 16. Nothing reaches the server
        // until the result comes in, though the dialog already shows its thanks.
        assertEquals(16, shadowOf(a).getLastRequestedPermission().requestCode);
        assertFalse(served.stream().anyMatch(l -> l.startsWith("FEEDBACK")));
        assertEquals(a.getString(R.string.thank_you), text(low, R.id.tv_feedback));

        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        // Delivering the grant resumes the send. The server logs the line break as backslash-n,
        // and the typed trailing blank lines are gone, so "Too slow\n\n" appears as RATING=2\n
        // TEXT: Too slow.
        a.onRequestPermissionsResult(16, new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String sent = await(() -> served.stream().filter(l -> l.startsWith("FEEDBACK")).findFirst().orElse(null));
        assertEquals("FEEDBACK app=" + a.getString(R.string.app_name) + a.getString(R.string.app_name_post)
                + " email=feedback@mail.example from=user@mail.example; message=RATING=2\\n TEXT: Too slow name=Test User"
                + " title=Feedback from MP4VideoConverter", sent);
        await(() -> !low.isShowing());
    }

    @Test
    public void rating_comesByItselfOnceConversionsSucceedTwiceMoreThanFailed() {
        SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        int shown = 0;
        // Eight launches. At launch 0 the counts are 2 successes and 1 failure, a margin of 1, and
        // the dialog must stay away. At launch 4 they become 3 and 1, a margin of 2, and the
        // dialog must appear exactly once over launches 4 to 7.
        for (int launch = 0; launch < 8; launch++) {
            if (launch == 4) rater.edit().putInt("convert_success", 3).putInt("failed_count", 1).commit();
            else if (launch == 0) rater.edit().putInt("convert_success", 2).putInt("failed_count", 1).commit();
            // Cleared each time so that only a dialog from this launch is counted.
            AppRater.dialog = null;
            home();
            if (AppRater.dialog != null && AppRater.dialog.isShowing()) {
                assertTrue("shown before conversions qualified", launch >= 4);
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void promo_showsOnTheFourthLaunchWithTheConfigsApp_atMostMaxPerDay() throws Exception {
        SharedPreferences promo = app.getSharedPreferences(AppPromo.prefsName, Context.MODE_PRIVATE);
        // With launch_count stored as 2, this launch is the one that shows the promo.
        promo.edit().putLong("launch_count", 2).commit();
        start_activity a = home();
        // Title, review count, text and both images arrive from background work, hence the await.
        Dialog d = await(() -> shownWith(R.id.btn_googleplay));
        assertEquals("CPU Information", text(d, R.id.tv_apptitle));
        assertEquals("(84)", text(d, R.id.tv_reviewcount));
        assertTrue(text(d, R.id.tv_apptext).startsWith("The most amazing way"));
        assertTrue(loaded(d.findViewById(R.id.iv_appfeature)) && loaded(d.findViewById(R.id.iv_appicon)));
        d.findViewById(R.id.btn_googleplay).performClick();
        // The store button records PROMO_APP's PROMISE value before opening that app's store page.
        assertEquals(1234321, promo.getLong(PROMO_APP + ".PROMISE", 0));
        assertEquals("market://details?id=" + PROMO_APP, market(a));

        // todays_count 3 holds the promo back on the next launch, while launch_count still goes
        // from 6 to 7.
        promo.edit().putLong("launch_count", 6).putInt("todays_count", 3).commit();
        d.dismiss();
        home();
        // A dialog that should not appear can't be awaited, so a fixed pause gives background work
        // time to show one if it would.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownWith(R.id.btn_googleplay));
        assertEquals(7, promo.getLong("launch_count", 0));
    }

    @Test
    public void promo_hidesAdsFromRegistrationUntilItsDurationRunsOut() {
        SharedPreferences promo = app.getSharedPreferences(AppPromo.prefsName, Context.MODE_PRIVATE);
        promo.edit().putLong(PROMO_APP + ".PROMISE", 1234321).commit();
        // A promise for an app that is not installed is cleared to 0, and ads stay on.
        assertTrue("a promise without the app installed drops", AppPromo.shouldShowAds(app, PROMO_APP, 60000));
        assertEquals(0, promo.getLong(PROMO_APP + ".PROMISE", -1));

        PackageInfo info = new PackageInfo();
        info.packageName = PROMO_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        promo.edit().putLong(PROMO_APP + ".PROMISE", 1234321).commit();
        // With the app installed, the promise starts a promo whose start time is stored under
        // PROMO_APP.PROMO. Ads are off, and a later duration of 0 does not end the promo.
        assertFalse(AppPromo.shouldShowAds(app, PROMO_APP, 60000));
        assertFalse(AppPromo.shouldShowAds(app, PROMO_APP, 0));
        long start = promo.getLong(PROMO_APP + ".PROMO", 0);
        // Moving the start back 59 s keeps ads off, and moving it back 61 s turns them on. So the
        // 60000 ms window from the first call governs, whatever app or duration later calls pass:
        // 59000 < 60000 < 61000.
        promo.edit().putLong(PROMO_APP + ".PROMO", start - 59000).commit();
        assertFalse(AppPromo.shouldShowAds(app, PROMO_APP, 0));
        assertFalse("the running promo still holds ads off when the config promotes another app",
                AppPromo.shouldShowAds(app, "com.example.other", 60000));
        promo.edit().putLong(PROMO_APP + ".PROMO", start - 61000).commit();
        assertTrue(AppPromo.shouldShowAds(app, PROMO_APP, 0));
    }
}
