/*
 * Drives VideoPlayerActivity under Robolectric the way intents reach it, and checks what it shows
 * and does with the MediaPlayer it creates. setUp records every shadow player as it is created and
 * registers only CLIP with the host's player, with a 5000 ms duration and a 10 ms prepare delay.
 * start builds and resumes the activity and then drains the main looper. go types a location and
 * presses the button, then advances the clock 100 ms, well past that prepare delay. The newest
 * entry in players is taken to be the player the activity is using.
 */
package com.mivoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import mp.format.video.converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The stream player, started by intents as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * The space is the decoded form; the intents below carry %20, and the field must show this
     * text.
     */
    static final String CLIP = "http://media.example/clips/a b.mp4";
    /**
     * Filled in creation order by the create listener, so the last element is the most recently
     * created player.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Only this data source is known to the host's player; any other location, such as
        // missing.mp4 below, is refused.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(5000, 10));
    }

    private VideoPlayerActivity start(Intent intent) {
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Runs work the activity posted during setup, so the location field is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private String field(VideoPlayerActivity a) {
        return ((EditText) a.findViewById(R.id.uri)).getText().toString();
    }

    private void go(VideoPlayerActivity a, String location) {
        ((EditText) a.findViewById(R.id.uri)).setText(location);
        a.findViewById(R.id.go_button).performClick();
        // 100 ms is ten times the 10 ms prepare delay, so a known clip is prepared and started by
        // the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void opensViewDataOrSharedTextDecoded_elseDefault() {
        String encoded = "http://media.example/clips/a%20b.mp4";
        // Both a VIEW intent's data and a SEND intent's EXTRA_TEXT are decoded before being shown;
        // a MAIN intent with neither falls back to the activity's default location.
        assertEquals(CLIP, field(start(new Intent(Intent.ACTION_VIEW, Uri.parse(encoded)))));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, encoded);
        assertEquals(CLIP, field(start(send)));
        assertTrue(field(start(new Intent(Intent.ACTION_MAIN))).startsWith("http://download.blender.org/"));
    }

    @Test
    public void goPreparesTheLocationOnTheSurfaceAndPlays() {
        VideoPlayerActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse(CLIP)));
        SurfaceView view = a.findViewById(R.id.surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // A real Surface, so the activity's surface field can be compared by identity.
        Surface surface = new Surface(new SurfaceTexture(false));
        // The fake holder's own surface is not used: this proxy answers getSurface with the test's
        // Surface and passes every other call to the fake holder by reflection.
        SurfaceHolder withSurface = (SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (p, m, args) -> m.getName().equals("getSurface") ? surface : m.invoke(holder, args));
        // Iterates a copy so that a callback adding or removing callbacks during surfaceCreated
        // cannot disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(withSurface);
        assertEquals(surface, a.surface);

        go(a, CLIP);
        // The player created last is the one the activity prepared for go.
        ShadowMediaPlayer host = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(CLIP), host.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, host.getState());
    }

    @Test
    public void emptyFieldShowsUriError_refusedLocationIsLogged() {
        VideoPlayerActivity a = start(new Intent(Intent.ACTION_MAIN));
        // An empty field is rejected with the uri_error text and no data source is ever set on the
        // player.
        go(a, "");
        assertEquals(a.getString(R.string.uri_error), ((EditText) a.findViewById(R.id.uri)).getError().toString());
        ShadowMediaPlayer host = players.get(players.size() - 1);
        assertEquals(null, host.getDataSource());

        // Clearing the log leaves only messages from the second go to be matched.
        ShadowLog.clear();
        go(a, "http://media.example/missing.mp4");
        // The activity logs under its fully qualified class name, and the refusal is logged as
        // "Error: " followed by MEDIA_ERROR_UNKNOWN.
        assertTrue(ShadowLog.getLogsForTag(VideoPlayerActivity.class.getName()).stream()
                .anyMatch(l -> l.msg.equals("Error: " + MediaPlayer.MEDIA_ERROR_UNKNOWN)));
        assertTrue(host.getState() != ShadowMediaPlayer.State.STARTED);
    }
}
