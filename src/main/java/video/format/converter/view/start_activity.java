/*
 * Runs the home screen: it plays a bundled welcome clip and lets the user pick a media file,
 * either through an external file-manager app or through the system document picker. Both pick
 * routes return through onActivityResult into launchPlayerActivity, which reads size, resolution
 * and duration and finishes this screen before opening the audio or video player. Feedback from
 * submitFeedback is gated on account and contacts permissions, and the permission callback always
 * ends in sendFeedback. A screen-dim wake lock is acquired in onResume and released in onPause,
 * and delayed playback is scheduled from onStart, onResume and the clip's prepared callback.
 */
package video.format.converter.view;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.audio.player.MediaInfo;
import app.media.util.MediaFileUtils;
import app.media.util.PathResolver;
import com.mivoro.AdController;
import com.mivoro.InstallDialog;
import mp.format.video.converter.R;

public class start_activity extends Activity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and compared again in onActivityResult, where
     * the two picker codes are handled the same way.
     */
    private static Integer fileManagerRequestCode = 12321;
    private static Integer audioPickRequestCode = 12345;
    private static Integer videoPickRequestCode = 12346;

    private static Integer storageRequestCode = 100;
    private static Integer accountsRequestCode = 101;
    /**
     * Minimum gap between install prompts, in seconds. canShowInstallPrompt multiplies it by 1000,
     * giving 86,400,000 ms, which still fits in an int.
     */
    private static int installRequestIntervalSeconds = 86400;

    private AdController adHelper;

    /**
     * Default shared preferences, assigned in onCreate; canShowInstallPrompt reads and writes the
     * last prompt time here.
     */
    private SharedPreferences preferences = null;
    /**
     * Created in onCreate, acquired in onResume and released in onPause; startDelayedPlayback does
     * nothing while it is null.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * External file-manager package. openFileManager checks that it is enabled and then launches
     * its BrowserActivity by class name.
     */
    String fileManagerPackage = "com.mivoro.FileManager";
    Button browseButton;
    Button mediaButton;
    Button extraButton;
    Button moreButton;
    FastVideoView mainVideoView = null;

    /**
     * Kept in fields because sendFeedback may run later from the permission callback, not directly
     * from submitFeedback.
     */
    private String feedbackEmail = "";
    private String feedbackTitle = "";
    private String feedbackMessage = "";

    RelativeLayout outerLayout;
    PopupWindow popupWindow;

    /**
     * Returns file paths for a picker result. On API 21 and later with clip data, every item's URI
     * is resolved and added, null results included, and getData is ignored; otherwise the single
     * getData URI is used. Example: three selected items give a three-element list.
     */
    public static List<String> getSelectedFilePaths(Context context, Intent data) {
        List<String> filePaths = new ArrayList<String>();
        ClipData clipData = null;
        boolean clipDataProcessed = false;
        if (Build.VERSION.SDK_INT >= 21 && (clipData = data.getClipData()) != null) {
            for (int index = 0; index < clipData.getItemCount(); index++) {
                ClipData.Item item = clipData.getItemAt(index);
                Uri uri = item.getUri();
                String vaPath = PathResolver.getPathFromUri(context, uri);
                filePaths.add(vaPath);
            }
        }
        else {
            // Set when there is no clip data or the API level is below 21, so the single-URI
            // branch below runs.
            clipDataProcessed = true;
        }
        if (clipDataProcessed) {
            Uri fileUri = data.getData();
            // A successful resolution returns at once; both exception handlers fall through to the
            // raw URI path.
            try {
                filePaths.add(PathResolver.getPathFromUri(context, fileUri));
                return filePaths;
            }
            catch (SecurityException exception) {
                Toast.makeText(context, R.string.str_cant_read_file, Toast.LENGTH_LONG).show();
                Log.e(start_activity.class.getSimpleName(), "Security Exception : " + exception.getMessage());
                // With no URI there is nothing to fall back to, so the list is returned as it is,
                // possibly empty.
                if (fileUri == null) {
                    return filePaths;
                }
            }
            catch (NullPointerException exception) {
                Toast.makeText(context, R.string.str_cant_read_file, Toast.LENGTH_LONG).show();
                Log.e(start_activity.class.getSimpleName(), "Null Pointer Exception : " + exception.getMessage());
                if (fileUri == null) {
                    return filePaths;
                }
            }
            // Fallback when resolving threw: the URI's own path component is used.
            filePaths.add(fileUri.getPath());
        }
        return filePaths;
    }

    /**
     * Returns true only if the file existed beforehand, whatever delete() reports. MediaStore
     * video rows whose DATA column equals the path are removed in every case, so the index entry
     * goes even when the file is already gone.
     */
    public static boolean deleteVideoFile(Context context, String path) {
        boolean zRet = false;
        File f = new File(path);
        if (f.exists()) {
            f.delete();
            zRet = true;
        }
        ContentResolver cr = context.getContentResolver();
        cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
        return zRet;
    }

    /**
     * Builds a MediaInfo from the file's metadata. It returns null for a null or empty path, a
     * missing file, a directory, or a failure opening the stream. Metadata errors are only logged:
     * the object is still returned with path set and the duration formatted from 0.
     */
    public static MediaInfo extractVideoInfo(Context context, String videoPath) {
        if ((videoPath == null) || videoPath.isEmpty())
            return null;
        File f = new File(videoPath);
        if ((!f.exists()) || f.isDirectory())
            return null;
        long duration = 0;
        FileDescriptor videoDescriptor = null;
        try {
            FileInputStream inStream = new FileInputStream(f);
            videoDescriptor = inStream.getFD();
            MediaInfo vi = new MediaInfo();
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoDescriptor);
                String videoHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String videoWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoDuration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// The duration in milliseconds
                try {
                    // Long.parseLong throws NumberFormatException for a null or non-numeric value,
                    // and in that case duration stays 0.
                    duration = Long.parseLong(videoDuration);
                }
                catch (final NumberFormatException e) {
                }
                vi.sizeBytes = String.format("%d", f.length());
                // Width comes first, so width 1920 and height 1080 give 1920x1080; a missing key
                // is formatted as null.
                vi.resolution = String.format("%sx%s", videoWidth, videoHeight);
                inStream.close();
            }
            catch (IllegalArgumentException e) {
                Log.e(start_activity.class.getSimpleName(), "Argument Exception thrown : " + e.getMessage());
            }
            catch (RuntimeException e) {
                Log.e(start_activity.class.getSimpleName(), "Runtime Exception thrown : " + e.getMessage());
            }
            catch (IOException e) {
            }
            finally {
                // Also on the paths above that skip the close.
                try { metadataRetriever.release(); inStream.close(); } catch (IOException e) { }
            }
            vi.path = videoPath;
            vi.duration = vi.formatDuration(duration);
            vi.formatSize();
            return vi;
        }
        catch(FileNotFoundException ex) {
            Log.e(start_activity.class.getSimpleName(), "FileNotFound Exception : " + ex.getMessage());
        }
        catch(IOException ioe) {
            Log.e(start_activity.class.getSimpleName(), "IOException : " + ioe.getMessage());
        }
        return null;
    }

    /**
     * Points the welcome video view at path and stops it if it was already playing. Does nothing
     * while mainVideoView is still null.
     */
    private void resetVideoPath(String path) {
        FastVideoView videoView = mainVideoView;
        if (videoView == null)
            return;

        videoView.setVideoPath(path);
        if (mainVideoView.isPlaying())
            mainVideoView.stopVideo();
    }

    /**
     * Rate-limits the install prompt. It returns true when no time is stored (0) or the last
     * prompt is more than 86,400,000 ms old, and then saves the current time. Example: a prompt 10
     * hours ago is 36,000,000 ms old, which is under the limit, so the result is false.
     */
    private boolean canShowInstallPrompt() {
        long currTime = System.currentTimeMillis();
        long requestedTime = preferences.getLong("last_install_fm_request", 0);
        if ((requestedTime == 0) || ((currTime - requestedTime) > installRequestIntervalSeconds * 1000)) {
            preferences.edit().putLong("last_install_fm_request", currTime).apply();
            return true;
        }
        return false;
    }

    private void fetchUrlInBackground(String url) {
        Thread th = new UrlFetchThread(this, url);
        th.start();
    }

    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasAccountPermissions() {
        int permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        return ( (permissionCheck1 == PackageManager.PERMISSION_GRANTED) &&
                 (permissionCheck2 == PackageManager.PERMISSION_GRANTED) );
    }

    /**
     * When the prompt is rate-limited, the system document picker opens instead, so the user still
     * gets a way to choose a file.
     */
    private void showInstallPrompt() {
        if (!canShowInstallPrompt()) {
            openFilePicker("");
            return;
        }

        InstallDialog installDialog = new InstallDialog();
        installDialog.show(this, new MarketCallback(this));
    }

    /**
     * Opens the external file manager at the external storage root. If that package is not
     * enabled, it goes through showInstallPrompt instead. The chosen path comes back in
     * onActivityResult as the FileName extra.
     */
    final void openFileManager() {
        PackageManager packageManager = getPackageManager();
        if (!PathResolver.isPackageEnabled(fileManagerPackage, packageManager)) {
            showInstallPrompt();
            return;
        }
        try {
            Intent shareMedia = new Intent(Intent.ACTION_MAIN);
            shareMedia.setClassName(fileManagerPackage, fileManagerPackage + ".BrowserActivity");
            shareMedia.putExtra("BrowserType", 1005);
            shareMedia.putExtra("FileName", Environment.getExternalStorageDirectory().getAbsolutePath());
            startActivityForResult(shareMedia, fileManagerRequestCode);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Could not find File Manager. " + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When Android reports that a rationale should be shown, only a toast appears and no request
     * is made. Otherwise request code 15 is used, which onRequestPermissionsResult matches.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
        }
    }

    private void requestAccountPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 16);
    }

    /**
     * Collects the sender address and name and URL-encodes them, with the app name and the stored
     * feedback fields, into a query string. fetchUrlInBackground then requests it on a new
     * UrlFetchThread, off the UI thread.
     */
    private void sendFeedback() {
        String from = "";
        String name = "";
        String appName = PathResolver.getAppName(this);

        final Account[] accounts = AccountManager.get(this).getAccounts();
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Takes the first account name that matches the email pattern and appends a semicolon to
        // it.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                from = account.name + ";";
                break;
            }
        }

        try {
            ContentResolver cr = getApplication().getContentResolver();
            Cursor c = cr.query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
            // An empty profile cursor, or a missing READ_CONTACTS grant (SecurityException), leaves
            // name empty.
            if (c.moveToFirst())
                name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            c.close();
        }
        catch(CursorIndexOutOfBoundsException cioobe) {
        }
        catch(SecurityException se) {
        }

        // Falls back to the part of the address before @, so a@b; gives a.
        if(name.isEmpty() && (! from.isEmpty())) {
            String[] frm = from.split("@");
            if (frm.length > 0 && frm[0] != null)
                name = frm[0];
            else
                name = "Unknown";
        }
        String data = "";
        // Each key and value is encoded separately and joined with = and &. If encoding fails,
        // data keeps only the pairs built up to that point.
        try {
            data = URLEncoder.encode("from", "UTF-8") + "=" + URLEncoder.encode(from, "UTF-8");
            data += "&" + URLEncoder.encode("app", "UTF-8") + "=" + URLEncoder.encode(appName, "UTF-8");
            data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(feedbackEmail, "UTF-8");
            data += "&" + URLEncoder.encode("title", "UTF-8") + "=" + URLEncoder.encode(feedbackTitle, "UTF-8");
            data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(feedbackMessage, "UTF-8");
        }
        catch(UnsupportedEncodingException uee) {
        }

        fetchUrlInBackground("https://www.feedback-host.example/webservices/feedback.php?"+data);
    }

    /**
     * Posts PlaybackRunnable 200 ms later on a Handler tied to the calling thread's looper. It is
     * called from onStart, onResume and the clip's prepared callback, and is skipped while
     * wakeLock is null.
     */
    final void startDelayedPlayback() {
        if (wakeLock == null)
            return;

        new Handler().postDelayed(new PlaybackRunnable(this), 200);
    }

    /**
     * Opens the system picker for video content. Below API 19 it shows a GET_CONTENT chooser under
     * audioPickRequestCode. From API 19 it uses OPEN_DOCUMENT, limited to openable items, under
     * videoPickRequestCode. onActivityResult handles both codes the same way.
     */
    public void openFilePicker(String url) {
        Intent intent = new Intent();
        intent.setType("video/*");
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select videos"), audioPickRequestCode);
        }
        else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, videoPickRequestCode);
            }
            catch(ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the feedback fields, then sends at once if GET_ACCOUNTS and READ_CONTACTS are both
     * granted. Otherwise it requests them, and the permission callback sends the feedback whatever
     * the answer.
     */
    public void submitFeedback(String userEmail, String title, String message) {
        feedbackEmail = userEmail;
        feedbackTitle = title;
        feedbackMessage = message.trim();
        // After trimming, this also strips any trailing run of line breaks and whitespace from the
        // message.
        feedbackMessage = feedbackMessage.replaceAll("([\\n\\r]+\\s*)*$", "");

        if(hasAccountPermissions())
            sendFeedback();
        else
            requestAccountPermissions();
    }

    /**
     * Reads size, resolution and duration in the same way as extractVideoInfo, then opens
     * AudioPlayerActivity or VideoCutActivity with these values as extras. It returns silently for
     * a null or empty path, a missing file or a directory. Metadata errors show a toast, but the
     * player still opens with whatever values were read.
     */
    public void launchPlayerActivity(String filePath, boolean fromFileManager, boolean playAudio) {
        if ((filePath == null) || filePath.isEmpty())
            return;
        File f = new File(filePath);
        if ((!f.exists()) || f.isDirectory())
            return;
        long duration = 0;
        FileDescriptor videoDescriptor = null;
        try {
            FileInputStream inStream = new FileInputStream(f);
            videoDescriptor = inStream.getFD();
            MediaInfo vi = new MediaInfo();
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
                metadataRetriever.setDataSource(videoDescriptor);
                String videoHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String videoWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoDuration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// The duration in milliseconds
                try {
                    duration = Long.parseLong(videoDuration);
                }
                catch (final NumberFormatException e) {
                }
                vi.sizeBytes = String.format("%d", f.length());
                vi.resolution = String.format("%sx%s", videoWidth, videoHeight);
                inStream.close();
            }
            catch (IllegalArgumentException e) {
                Toast.makeText(this, R.string.str_cant_read_file, Toast.LENGTH_LONG).show();
                Log.e(start_activity.class.getSimpleName(), "Argument Exception thrown : " + e.getMessage());
            }
            catch (RuntimeException e) {
                Toast.makeText(this, R.string.str_cant_read_file, Toast.LENGTH_LONG).show();
                Log.e(start_activity.class.getSimpleName(), "Runtime Exception thrown : " + e.getMessage());
            }
            catch (IOException e) {
            }
            finally {
                // Also on the paths above that skip the close.
                try { metadataRetriever.release(); inStream.close(); } catch (IOException e) { }
            }
            vi.formatSize();
            Intent intent;
            if (playAudio)
                intent = new Intent(this, AudioPlayerActivity.class);
            else
                intent = new Intent(this, VideoCutActivity.class);
            // These are the extra keys the player activities receive; isfrommain is always true
            // when the player is opened from this screen.
            intent.putExtra("videofilename", filePath);
            intent.putExtra("videoresolution", vi.resolution);
            intent.putExtra("videosize", vi.sizeBytes);
            intent.putExtra("videoduration", vi.formatDuration(duration));
            intent.putExtra("fromfilemanager", fromFileManager);
            intent.putExtra("isfrommain", true);
            // This screen finishes before the player starts, so it is not left on the back stack.
            finish();
            startActivity(intent);
        }
        catch(FileNotFoundException ex) {
            Toast.makeText(this, "FileNotFOund Exception : " + ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(start_activity.class.getSimpleName(), "FileNotFound Exception : " + ex.getMessage());
        }
        catch(IOException ioe) {
            Toast.makeText(this, "IOException Exception : " + ioe.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(start_activity.class.getSimpleName(), "IOException : " + ioe.getMessage());
        }
    }

    /**
     * Sends both pick routes into launchPlayerActivity, and handles only RESULT_OK. The
     * file-manager route passes fromFileManager as true and the picker route passes false. Each
     * route chooses audio or video from the path's raw extension.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == fileManagerRequestCode) {
                Bundle extras = data.getExtras();
                String filePath = "";
                // Without extras the path stays empty, and launchPlayerActivity returns without
                // opening anything.
                if (extras != null) {
                    filePath = extras.getString("FileName");
                }
                Log.e("VAROL", "RESULT = " + filePath);

                launchPlayerActivity(filePath, true, MediaFileUtils.isAudioFile(MediaFileUtils.getRawExtension(filePath)));
            }

            if(requestCode == audioPickRequestCode || requestCode == videoPickRequestCode) {
                List<String> selectedPaths = getSelectedFilePaths(this, data);
                // When the list is empty, the value Nothing passes the check below. The toast
                // therefore appears only when the first resolved path is null or empty.
                String filePath = "Nothing";
                if (!selectedPaths.isEmpty())
                    filePath = selectedPaths.get(0);
                if ((filePath == null) || filePath.isEmpty()) {
                    Toast.makeText(this, R.string.str_file_selection_issue, Toast.LENGTH_LONG).show();
                    return;
                }

                launchPlayerActivity(filePath, false, MediaFileUtils.isAudioFile(MediaFileUtils.getRawExtension(filePath)));
            }
        }
    }

    /**
     * Handles the popup's more-apps, rate and share entries. AppRater is called with true here and
     * with false at launch in onCreate. The share case dismisses popupWindow, which is
     * dereferenced without a check and so must already be set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMore:
                MoreAppsDialog  moreAppsDialog = new MoreAppsDialog();
                moreAppsDialog.initialize(this, true);
                break;
            case R.id.llRate:
                AppRater.onAppLaunch(this, true);
                break;
            case R.id.llSetting:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application "
                        + PathResolver.getAppName(this)
                        + ". Click the link to download now http://play.google.com/store/apps/details?id="
                        + getPackageName());
                startActivity(Intent.createChooser(intent, "Share using"));
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Sets up preferences, the storage permission request on Android M and later, ads, the rating
     * prompt, the wake lock, the output folder and the button listeners, then loads the bundled
     * welcome clip.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (! hasStoragePermission()))
            requestStoragePermission();

        adHelper = new AdController(this, "start_activity", R.id.adView, false);
        AppRater.onAppLaunch(this, false);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        MediaFileUtils.ensureOutputFolder(this);
        browseButton = findViewById(R.id.button_browse);
        mediaButton = findViewById(R.id.button_media);
        extraButton = findViewById(R.id.button2);
        extraButton.setOnClickListener(new OpenVideoListClick(this));

        browseButton.setOnClickListener(new OpenFileManagerClick(this));
        mediaButton.setOnClickListener(new OpenSelectVideoClick(this));

        outerLayout = findViewById(R.id.rel_outer);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new ShowPopupClick(this));

        mainVideoView = findViewById(R.id.mainVideoView);
        resetVideoPath("android.resource://" + getPackageName() + "/" + R.raw.welcome);

        Bundle extras = getIntent().getExtras();
        // When the screen is launched with gotofilemanager set, the file manager opens at once and
        // no prepared callback is attached to the welcome clip.
        if(extras != null && extras.getBoolean("gotofilemanager", false))
            openFileManager();
        else
            mainVideoView.setOnPreparedListener(() -> start_activity.this.startDelayedPlayback());

        AppPromo appPromo = new AppPromo();
        appPromo.onAppLaunch(this);
    }

    /**
     * Pauses the clip and releases the wake lock that onResume acquired, keeping the two calls
     * paired.
     */
    @Override
    protected void onPause() {
        if (mainVideoView != null) {
            if (mainVideoView.isPlaying()) {
                mainVideoView.pause();
            }
        }
        if (wakeLock != null)
            wakeLock.release();
        super.onPause();
    }

    /**
     * Code 15 only logs the storage result. Code 16 always ends in sendFeedback, so feedback is
     * still sent when account or contacts access is denied, just without that data.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String temp = "";
        if (requestCode == 15) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                temp = "Permission Granted, Now you can use local drive .";
            } else {
                temp = "Permission Denied, You cannot use local drive .";
            }
            Log.e("value", temp);

        }
        else if(requestCode == 16) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                   temp = "Permission Granted, Now you can get user information.";
                   Log.e("value", temp);
                }
            }
            else {
                temp = "Permission Denied, You cannot get user information.";
                Log.e("value", temp);
            }
            sendFeedback();
        }
    }

    /**
     * Acquires the wake lock before super.onResume, then schedules delayed playback again.
     */
    @Override
    protected void onResume() {
        if (wakeLock != null)
            wakeLock.acquire();
        super.onResume();
        startDelayedPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        startDelayedPlayback();
    }

    /**
     * Stops the clip whenever the screen is no longer visible; onStart schedules playback again.
     */
    @Override
    public void onStop() {
        if (mainVideoView != null)
            mainVideoView.stopVideo();
        super.onStop();
    }
}
