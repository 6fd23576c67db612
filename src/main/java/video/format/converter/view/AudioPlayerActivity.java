/*
 * Lists the device's music from MediaStore in a RecyclerView and plays the chosen track through
 * MediaPlayerService, showing a random header image from R.array.images after each playback step.
 * onCreate reads the "videofilename" and "isfrommain" extras and loads the list. It then plays the
 * entry whose title equals that path, or hands the path straight to the service when nothing
 * matches. While the service is unbound, playback saves the list and index to AudioStorage and
 * starts and binds the service. Once bound, only the index is saved and PLAYBACK_ACTION is
 * broadcast. serviceBound survives recreation through instance state.
 */
package video.format.converter.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.audio.player.AudioItem;
import app.audio.player.AudioStorage;
import app.audio.player.RecyclerTouchListener;
import app.media.util.PathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import mp.format.video.converter.R;

import video.format.converter.adapter.AudioListAdapter;
import video.format.converter.adapter.MediaPlayerService;

public class AudioPlayerActivity extends AppCompatActivity {
    /**
     * Action broadcast by playItem when the service is already bound, after the new index has been
     * saved; its value is built in the static block.
     */
    public static final String PLAYBACK_ACTION;
    ArrayList<AudioItem> items;
    /**
     * Index into R.array.images; pickRandomImage keeps it in 0 to 9, and it starts at 0 for the
     * first image in onCreate.
     */
    int imageIndex;
    /**
     * When true, back goes through goBack to start_activity instead of the default back behaviour.
     */
    boolean fromMain;
    String videoPath;
    /**
     * List position last passed to playItem, or -1 before any; togglePlayback compares taps
     * against it.
     */
    private int playingPosition;
    /**
     * The constructor values are replaced in onCreate by R.color.selected and R.color.unselected.
     */
    int selectedColor;
    private int unselectedColor;
    ImageView collapsingImage;
    private ServiceConnection serviceConnection;
    MediaPlayerService service;
    boolean serviceBound;


    public AudioPlayerActivity() {
        serviceBound = false;
        items = new ArrayList<>();
        imageIndex = 0;
        fromMain = true;
        videoPath = "";
        playingPosition = -1;
        selectedColor = 0x2020ff;
        unselectedColor = 0xffffff;
        serviceConnection = new PlayerServiceConnection(this);
    }

    /**
     * A tap on the row already playing pauses or resumes it; any other row starts through
     * playItem. All visible rows are cleared first, and then the tapped row gets the selected
     * colour.
     */
    void togglePlayback(View view, int position) {
        resetItemHighlights();
        ImageButton playPauseButton = (ImageButton) view.findViewById(R.id.play_pause);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
        itemLayout.setBackgroundColor(selectedColor);
        if (playingPosition == position) {
            if (service != null)
                if (service.isPaused()) {
                    playPauseButton.setImageResource(R.drawable.ic_media_pause_dark);
                    service.resumeMedia();
                } else {
                    // The icon is not changed here, so it keeps the play icon that
                    // resetItemHighlights just set.
                    service.pauseMedia();
                }
            else {
                playPauseButton.setImageResource(R.drawable.ic_media_pause_dark);
                playItem(position);
            }
        } else {
            playPauseButton.setImageResource(R.drawable.ic_media_pause_dark);
            playItem(position);
        }
        pickRandomImage();
    }

    /**
     * Returns the index of the first item whose title equals title, or -1 when none does.
     */
    private int findItemIndex(String title) {
        // i starts at -1 and is raised before each compare, so it equals the position of the item
        // just read; a match on the third item returns 2.
        int i = -1;
        Iterator<AudioItem> iterator = items.iterator();
        do {
            if (!iterator.hasNext())
                break;
            i++;
            if (iterator.next().getTitle().equals(title))
                return i;
        } while (true);
        return -1;
    }

    /**
     * Hands path to the service as the "media" extra. If the service is already bound, only the
     * image changes.
     */
    private void startPlayback(String path) {
        if (!serviceBound) {
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.putExtra("media", path);
            try {
                startService(intent);
                // An IllegalStateException from starting the service is only printed, and the
                // activity carries on without a service.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        pickRandomImage();
    }

    /**
     * Repaints the row at position after 700 ms on the main thread, after playItem has cleared all
     * rows.
     */
    private void scheduleHighlight(int position) {
        (new Handler(Looper.getMainLooper())).postDelayed(new HighlightItemRunnable(this, position), 700L);
    }

    /**
     * index must be a valid index into R.array.images.
     */
    final void showRandomImage(int index) {
        // The TypedArray is recycled once the drawable is taken, as Android requires for obtained
        // typed arrays.
        TypedArray images = getResources().obtainTypedArray(R.array.images);
        collapsingImage.setImageDrawable(images.getDrawable(index));
        images.recycle();
    }

    private void playItem(int position) {
        // Set before the service call so that a later tap on the same row counts as pause or
        // resume.
        playingPosition = position;
        if (!serviceBound) {
            // While unbound, the whole list and the chosen index are stored before the service is
            // started and bound.
            AudioStorage storage = new AudioStorage(getApplicationContext());
            storage.saveList(items);
            storage.saveIndex(position);
            Intent intent = new Intent(this, MediaPlayerService.class);
            try {
                startService(intent);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            (new AudioStorage(getApplicationContext())).saveIndex(position);
            sendBroadcast(new Intent(AudioPlayerActivity.PLAYBACK_ACTION));
        }
        resetItemHighlights();
        scheduleHighlight(position);
        pickRandomImage();
    }

    /**
     * Stops the service if one is held, then finishes this activity and opens start_activity.
     */
    final void goBack() {
        if (service != null)
            service.stopSelf();
        Intent intent = new Intent(this, start_activity.class);
        finish();
        startActivity(intent);
    }

    private void setupList() {
        // With no items, no adapter or touch listener is attached, so the list stays empty and
        // taps do nothing.
        if (items.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            AudioListAdapter adapter = new AudioListAdapter(items, getApplication());
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, new AudioItemClickListener(this)));
        }
    }

    private void loadAudioFiles() {
        ContentResolver resolver = getContentResolver();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only rows that MediaStore flags as music, sorted by title.
        String selection = "is_music!= 0";
        Cursor cursor = resolver.query(uri, null, selection, null, "title ASC");
        // items is replaced only when the cursor has rows; otherwise it keeps the empty list from
        // the constructor.
        if (cursor != null && cursor.getCount() > 0) {
            items = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Columns are looked up by name: _data gives the file path, then title, album and
                // artist.
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String album = cursor.getString(cursor.getColumnIndex("album"));
                String artist = cursor.getString(cursor.getColumnIndex("artist"));
                items.add(new AudioItem(path, title, album, artist));
            }
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Needs a service with an active item. The service is stopped before the Yes/No dialog
     * appears, and both buttons share one AudioDialogOkListener that is given the track title.
     */
    final void deleteCurrent() {
        if (service == null)
            return;
        AudioItem audio = service.getActiveAudio();
        if (audio == null) {
            return;
        }
        if (service != null)
            service.stopSelf();
        android.content.DialogInterface.OnClickListener listener = new AudioDialogOkListener(this, audio.getTitle());
        String message = getResources().getString(R.string.str_delete, audio.getTitle());
        (new android.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
    }

    /**
     * Shares videoPath through the FileProvider authority packageName + ".provider". A path that
     * provider doesn't cover throws IllegalArgumentException, and a file Uri is used instead. The
     * receiver is granted read permission on the Uri.
     */
    final void shareAudio() {
        if (service != null)
            service.stopSelf();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "MP4 Video Converter");
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_TEXT, "audio");
        File file = new File(videoPath);
        try {
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Where to Share?"));
    }

    final void pickRandomImage() {
        // nextInt(10) yields 0 to 9, so R.array.images needs at least ten entries for
        // showRandomImage.
        imageIndex = (new Random()).nextInt(10);
        showRandomImage(imageIndex);
    }

    /**
     * Sets the play icon and the unselected colour on each holder found for adapter positions 0
     * through getChildCount(), inclusive; positions with no holder are skipped.
     */
    private void resetItemHighlights() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        int i = 0;
        do {
            if (i > recyclerView.getChildCount())
                break;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView != null) {
                ((ImageButton) holder.itemView.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_media_play_dark);
                ((LinearLayout) holder.itemView.findViewById(R.id.ll_item)).setBackgroundColor(unselectedColor);
            }
            i++;
        } while (true);
    }

    @Override
    public void onBackPressed() {
        if (fromMain)
            goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and fullscreen. Both must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_player);
        // The launching intent must carry extras; the file path and the from-main flag are read
        // from them.
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("videofilename");
        fromMain = extras.getBoolean("isfrommain");
        selectedColor = getResources().getColor(R.color.selected);
        unselectedColor = getResources().getColor(R.color.unselected);
        collapsingImage = (ImageView) findViewById(R.id.collapsingImageView);
        // Shows image 0 before any random pick, so the header is filled before playback starts.
        showRandomImage(imageIndex);
        loadAudioFiles();
        setupList();
        // The path is matched against item titles; -1 means no match.
        int index = findItemIndex(videoPath);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new RandomPlayClickListener(this));
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(new AudioBackClickListener(this));
        ((Button) findViewById(R.id.btnShare)).setOnClickListener(new AudioShareClickListener(this));
        ((Button) findViewById(R.id.btnDelete)).setOnClickListener(new AudioDeleteClickListener(this));
        // An empty list or no matching title sends the path directly to the service; otherwise the
        // matching row is played.
        if (items.isEmpty() || index < 0)
            startPlayback(videoPath);
        else
            playItem(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is unbound and stopped only when it was bound.
        if (serviceBound) {
            unbindService(serviceConnection);
            service.stopSelf();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the bound flag is kept; onRestoreInstanceState reads it back under the same key.
        outState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(outState);
    }

    static {
        // The action gets a ".pro" infix when PathResolver.isDebugMode() returns true.
        PLAYBACK_ACTION = "mp.format.video.converter" + (PathResolver.isDebugMode() ? ".pro" : "")
                + ".AudioPlayerActivity";
    }
}
