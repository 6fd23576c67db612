/*
 * Plays video through FFmpegMediaPlayer on a SurfaceView. onCreate fills an edit box with a URI
 * and wires the go button to UriClickListener and the surface to SurfaceCallback, both given this
 * activity. It then creates the player with the prepared and error listeners. onDestroy stops and
 * releases the player.
 */
package com.mivoro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import mp.format.video.converter.R;

import wseemann.media.FFmpegMediaPlayer;

public class VideoPlayerActivity extends android.support.v4.app.FragmentActivity {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	FFmpegMediaPlayer mediaPlayer;
	Surface surface;

	private FFmpegMediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);

	private FFmpegMediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is added before super.onCreate so that the screen stays on while this activity
		// is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player_2);

		final EditText uri = (EditText) findViewById(R.id.uri);
		// This default is used when the intent carries neither data nor EXTRA_TEXT.
		uri.setText("http://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_640x360.m4v");
		Intent intent = getIntent();

		Uri data = intent.getData();
		// Shared text in EXTRA_TEXT takes precedence over the intent's data URI.
		if (intent.getExtras() != null) {
			if (intent.getExtras().getCharSequence(Intent.EXTRA_TEXT) != null) {
				data = Uri.parse(intent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString());
			}
		}

		if (data != null) {
			try {
				// URLDecoder turns percent escapes back into characters and '+' into a space.
				// UTF-8 is always supported, so the catch leaves the default text only in theory.
				uri.setText(URLDecoder.decode(data.toString(), "UTF-8"));
			} catch(UnsupportedEncodingException e) {
			}
		}

		// After this, getIntent() returns null, so the URI is not read from the intent again.
		setIntent(null);

		Button go = (Button) findViewById(R.id.go_button);
		go.setOnClickListener(
				new UriClickListener(this, uri));

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceCallback(this));

		mediaPlayer = new FFmpegMediaPlayer();
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check guards against onCreate failing before the player was created; release
		// frees the player's resources.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
}
