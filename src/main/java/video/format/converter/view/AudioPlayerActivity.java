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

/**
 * Lists device music, plays the chosen item through MediaPlayerService and highlights the playing
 * row.
 */
public class AudioPlayerActivity extends AppCompatActivity {
    public static final String PLAYBACK_ACTION;
    ArrayList<AudioItem> items;
    int imageIndex;
    boolean fromMain;
    String videoPath;
    private int playingPosition;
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
        // -1 means nothing has played yet, so the first tap on any row starts playback.
        playingPosition = -1;
        // Placeholder colours; onCreate replaces both from resources.
        selectedColor = 0x2020ff;
        unselectedColor = 0xffffff;
        serviceConnection = new PlayerServiceConnection(this);
    }

    /**
     * Tapping the playing row again pauses or resumes it, and tapping any other row plays that
     * row. Highlights are cleared first so only the tapped row stays selected.
     */
    void togglePlayback(View view, int i) {
        resetItemHighlights();
        ImageButton imagebutton = (ImageButton) view.findViewById(R.id.play_pause);
        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.ll_item);
        linearlayout.setBackgroundColor(selectedColor);
        if (playingPosition == i) {
            // With no service connected yet, the row is started fresh.
            if (service != null)
                if (service.isPaused()) {
                    imagebutton.setImageResource(R.drawable.ic_media_pause_dark);
                    service.resumeMedia();
                } else {
                    // resetItemHighlights already put the play icon back, so pausing needs no icon
                    // change.
                    service.pauseMedia();
                }
            else {
                imagebutton.setImageResource(R.drawable.ic_media_pause_dark);
                playItem(i);
            }
        } else {
            imagebutton.setImageResource(R.drawable.ic_media_pause_dark);
            playItem(i);
        }
        pickRandomImage();
    }

    /**
     * Returns the index of the first item whose title equals s, or -1 when none does.
     */
    private int findItemIndex(String s) {
        int i = -1;
        Iterator iterator = items.iterator();
        do {
            if (!iterator.hasNext())
                break;
            i++;
            if (((AudioItem) iterator.next()).getTitle().equals(s))
                return i;
        } while (true);
        return -1;
    }

    /**
     * Hands s to the service as the "media" extra. If the service is already bound, only the image
     * changes.
     */
    private void startPlayback(String s) {
        if (!serviceBound) {
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.putExtra("media", s);
            try {
                startService(intent);
                // An IllegalStateException from starting the service is only printed, and the
                // activity carries on without a service.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (IllegalStateException illegalstateexception) {
                illegalstateexception.printStackTrace();
            }
        }
        pickRandomImage();
    }

    /**
     * Posted 700 ms later on the main thread, after resetItemHighlights has run.
     */
    private void scheduleHighlight(int i) {
        (new Handler(Looper.getMainLooper())).postDelayed(new HighlightItemRunnable(this, i), 700L);
    }

    /**
     * i must be a valid index into R.array.images.
     */
    final void showRandomImage(int i) {
        TypedArray typedarray = getResources().obtainTypedArray(R.array.images);
        collapsingImage.setImageDrawable(typedarray.getDrawable(i));
        typedarray.recycle();
    }

    /**
     * When not bound, stores the whole list and the index through AudioStorage, then starts and
     * binds the service. When bound, stores only the index and broadcasts PLAYBACK_ACTION.
     */
    private void playItem(int i) {
        playingPosition = i;
        if (!serviceBound) {
            AudioStorage audiostorage = new AudioStorage(getApplicationContext());
            audiostorage.saveList(items);
            audiostorage.saveIndex(i);
            Intent intent = new Intent(this, MediaPlayerService.class);
            try {
                startService(intent);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (IllegalStateException illegalstateexception) {
                illegalstateexception.printStackTrace();
            }
        } else {
            (new AudioStorage(getApplicationContext())).saveIndex(i);
            sendBroadcast(new Intent(AudioPlayerActivity.PLAYBACK_ACTION));
        }
        resetItemHighlights();
        scheduleHighlight(i);
        pickRandomImage();
    }

    /**
     * Stops the service, then replaces this screen with start_activity.
     */
    final void goBack() {
        if (service != null)
            service.stopSelf();
        Intent intent = new Intent(this, start_activity.class);
        finish();
        startActivity(intent);
    }

    /**
     * An empty list leaves the RecyclerView with no adapter.
     */
    private void setupList() {
        if (items.size() > 0) {
            RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
            AudioListAdapter audiolistadapter = new AudioListAdapter(items, getApplication());
            recyclerview.setAdapter(audiolistadapter);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recyclerview.addOnItemTouchListener(new RecyclerTouchListener(this, new AudioItemClickListener(this)));
        }
    }

    /**
     * Queries only rows where is_music is non-zero, sorted by title. items is replaced only when
     * the cursor has rows; otherwise the current list stays.
     */
    private void loadAudioFiles() {
        ContentResolver contentresolver = getContentResolver();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String s = "is_music!= 0";
        Cursor cursor = contentresolver.query(uri, null, s, null, "title ASC");
        if (cursor != null && cursor.getCount() > 0) {
            items = new ArrayList<>();
            while (cursor.moveToNext()) {
                String s3 = cursor.getString(cursor.getColumnIndex("_data"));
                String s5 = cursor.getString(cursor.getColumnIndex("title"));
                String s4 = cursor.getString(cursor.getColumnIndex("album"));
                String s6 = cursor.getString(cursor.getColumnIndex("artist"));
                items.add(new AudioItem(s3, s5, s4, s6));
            }
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Needs a connected service with an active item. The service is stopped before the dialog
     * appears, so playback ends even if the answer is No.
     */
    final void deleteCurrent() {
        String s;
        android.content.DialogInterface.OnClickListener onclicklistener;
        if (service == null)
            return;
        AudioItem audioitem = service.getActiveAudio();
        if (audioitem == null) {
            return;
        }
        if (service != null)
            service.stopSelf();
        onclicklistener = new AudioDialogOkListener(this, audioitem.getTitle());
        s = getResources().getString(R.string.str_delete, audioitem.getTitle());
        (new android.app.AlertDialog.Builder(this)).setMessage(s).setPositiveButton("Yes", onclicklistener).setNegativeButton("No", onclicklistener).show();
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
        } catch (IllegalArgumentException illegalargumentexception) {
            illegalargumentexception.printStackTrace();
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Where to Share?"));
    }

    /**
     * nextInt(10) gives 0..9, so R.array.images needs at least 10 entries.
     */
    final void pickRandomImage() {
        imageIndex = (new Random()).nextInt(10);
        showRandomImage(imageIndex);
    }

    /**
     * Puts the play icon and the unselected colour back on each row; null holders are skipped.
     */
    private void resetItemHighlights() {
        RecyclerView recyclerview;
        RecyclerView.ViewHolder viewholder;
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        int i = 0;
        do {
            if (i > recyclerview.getChildCount())
                break;
            viewholder = recyclerview.findViewHolderForAdapterPosition(i);
            if (viewholder != null && viewholder.itemView != null) {
                ((ImageButton) viewholder.itemView.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_media_play_dark);
                ((LinearLayout) viewholder.itemView.findViewById(R.id.ll_item)).setBackgroundColor(unselectedColor);
            }
            i++;
        } while (true);
    }

    /**
     * Opened from the main screen, back goes to start_activity; otherwise default back handling.
     */
    @Override
    public void onBackPressed() {
        if (fromMain)
            goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title bar and fullscreen. Both must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio_player);
        // The launching intent must carry extras; getExtras() returning null would throw here.
        Bundle bundle1 = getIntent().getExtras();
        videoPath = bundle1.getString("videofilename");
        fromMain = bundle1.getBoolean("isfrommain");
        selectedColor = getResources().getColor(R.color.selected);
        unselectedColor = getResources().getColor(R.color.unselected);
        collapsingImage = (ImageView) findViewById(R.id.collapsingImageView);
        showRandomImage(imageIndex);
        loadAudioFiles();
        setupList();
        int i = findItemIndex(videoPath);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new RandomPlayClickListener(this));
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(new AudioBackClickListener(this));
        ((Button) findViewById(R.id.btnShare)).setOnClickListener(new AudioShareClickListener(this));
        ((Button) findViewById(R.id.btnDelete)).setOnClickListener(new AudioDeleteClickListener(this));
        // When there is no list or no matching title, the path goes straight to the service;
        // otherwise the list entry is played.
        if (items.isEmpty() || i < 0)
            startPlayback(videoPath);
        else
            playItem(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding only when bound avoids the IllegalArgumentException unbindService throws for
        // an unknown connection.
        if (serviceBound) {
            unbindService(serviceConnection);
            service.stopSelf();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores the bound flag saved by onSaveInstanceState.
        serviceBound = bundle.getBoolean("ServiceState");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(bundle);
    }

    static {
        // Gives "mp.format.video.converter.AudioPlayerActivity", with ".pro" after the package
        // when PathResolver.isDebugMode() is true.
        String s = "mp.format.video.converter";
        String s1;
        StringBuilder stringbuilder;
        if (PathResolver.isDebugMode())
            s1 = ".pro";
        else
            s1 = "";
        stringbuilder = new StringBuilder();
        PLAYBACK_ACTION = stringbuilder.append(s).append(s1).append(".AudioPlayerActivity").toString();
    }
}
