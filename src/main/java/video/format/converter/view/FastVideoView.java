/*
 * Plays one video into a TextureView and exposes it to MediaController. setVideoPath opens a
 * MediaPlayer at once and prepares it asynchronously; the callbacks wired in openVideo and the
 * texture callbacks here share the player, playerState, targetState, seekPosition and the video
 * size fields. start, pause and seekTo only reach the player once it is prepared; before that they
 * just record what was asked. onMeasure keeps the video's aspect, and onSizeChanged starts a
 * prepared player that was asked to play once the view matches.
 */
package video.format.converter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Video view that draws on its own Surface, made from its texture. The player is opened as soon as
 * a path is set and is handed the surface, through FastVideoSurfaceHolder, whenever one exists.
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public class FastVideoView extends TextureView implements MediaController.MediaPlayerControl, TextureView.SurfaceTextureListener {

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnTouchedListener {
        void onTouched();
    }

    Surface surface;
    final Rect bounds = new Rect();
    // Message 1 applies keep-screen-on (arg1 1 or 0) on the main thread, whichever thread the
    // player asks from.
    final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1)
            setKeepScreenOn(message.arg1 == 1);
        return true;
    });
    /**
     * Passed to setDisplay in openVideo and again whenever the texture appears or is destroyed, so
     * the player is rebound each time the surface changes.
     */
    private final FastVideoSurfaceHolder holder = new FastVideoSurfaceHolder(this);
    private Uri uri;
    MediaPlayer mediaPlayer;
    /**
     * playerState is what the player has reached; targetState is what callers last asked for, kept
     * so a request made while preparing can still be acted on later.
     */
    int playerState = 0;
    int targetState = 0;
    /**
     * Milliseconds of a seek asked for before the player could take it; 0 means none is pending.
     */
    int seekPosition;
    int videoWidth;
    int videoHeight;
    boolean pausable;
    boolean seekBackward;
    boolean seekForward;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    OnReadyListener playbackReadyListener;
    private OnTouchedListener touchedListener;
    MediaController mediaController;
    boolean usesDefaultController;
    // In milliseconds; 0 keeps the controller up until it is hidden.
    int autoHideTimeout = 3000;

    public FastVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        uri = Uri.parse(path);
        // Cleared so a pending seek from the previous path is not applied to this one; the new
        // layout pass lets onMeasure use the video size.
        seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * A source the player refuses leaves both states at -1, as a player error, and no exception.
     */
    private void openVideo() {
        if (uri == null)
            return;
        // Any previous player is reset and released first, so the view never holds two
        // MediaPlayers.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
        mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            playerState = -1;
            targetState = -1;
            if (mediaController != null)
                mediaController.hide();
            return true;
        });
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // Bound now even if no texture exists yet; onSurfaceTextureAvailable binds the holder
            // again once one does.
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // State 1 is set only after prepareAsync accepted the call; if a call above throws,
            // the catch sets -1 instead.
            playerState = 1;
            // The controller is bound only once a player exists, and starts disabled because state
            // 1 is not a playback state.
            attachMediaController();
        } catch (IOException | IllegalArgumentException e) {
            Log.w("FastVideoView", "Unable to open " + uri, e);
            playerState = -1;
            targetState = -1;
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // targetState is left alone: resetPlayer relies on it surviving, while stopPlayback clears
        // it itself.
        playerState = 0;
    }

    /**
     * Opens the player again from the same path, keeping the target state and any pending seek.
     */
    public void resetPlayer() {
        openVideo();
    }

    /**
     * Plays on from where it was: a stopped player is opened again first and starts once
     * prepared.
     */
    public void reload() {
        if (mediaPlayer == null)
            openVideo();
        start();
    }

    public void stopPlayback() {
        release();
        targetState = 0;
    }

    public void stopVideo() {
        stopPlayback();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private boolean isInPlaybackState() {
        // True for states 2 to 5; every direct MediaPlayer call below is gated on it, so none
        // reaches a player that is missing, failed, idle or preparing.
        return mediaPlayer != null && playerState != -1 && playerState != 0 && playerState != 1;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playerState = 3;
        }
        // Set even when the player is not ready, so a start asked for before preparation is
        // remembered.
        targetState = 3;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerState = 4;
        }
        targetState = 4;
    }

    /**
     * Before the player is prepared the position is kept and applied once it is.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekPosition = 0;
        } else
            seekPosition = msec;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // Before preparation MediaController sees position 0 here and duration -1 below.
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return pausable;
    }

    @Override
    public boolean canSeekBackward() {
        return seekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return seekForward;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    public void setOnPreparedListener(OnReadyListener listener) {
        playbackReadyListener = listener;
    }

    public void setOnTouchedListener(OnTouchedListener listener) {
        touchedListener = listener;
    }

    public void setMediaController(MediaController controller) {
        // The old controller is hidden before it is replaced; setDefaultMediaController sets
        // usesDefaultController back to true after this call clears it.
        if (mediaController != null)
            mediaController.hide();
        mediaController = controller;
        usesDefaultController = false;
        attachMediaController();
    }

    public void setDefaultMediaController(Activity activity) {
        setMediaController(new VideoMediaController(this, activity));
        usesDefaultController = true;
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * A pinned controller stays up until hidden; unpinned it hides after 3 s.
     */
    public void setControllerPinned(boolean pinned) {
        autoHideTimeout = pinned ? 0 : 3000;
        showController(autoHideTimeout);
    }

    void showController(int timeout) {
        if (mediaController != null)
            mediaController.show(timeout);
    }

    /**
     * Asks for a layout at the video's size; onMeasure then keeps the video's aspect.
     */
    void setSurfaceSize(int width, int height) {
        holder.setFixedSize(width, height);
    }

    /**
     * True when the view's sides are in the video's ratio, to within a pixel, so no layout pass is
     * pending.
     */
    boolean hasMatchingAspect() {
        // Long products avoid int overflow. Example: view 1080x608, video 1920x1080 gives
        // 1080*1080=1166400 against 608*1920=1167360, difference 960 under 1920, so true. With no
        // video size yet both sides are 0 and 0 < 0 is false.
        return Math.abs((long) getWidth() * videoHeight - (long) getHeight() * videoWidth) < Math.max(videoWidth, videoHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size under AT_MOST or EXACTLY and the video size only
        // when UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // The side that would overflow the video's ratio is shortened.
        if (videoWidth > 0 && videoHeight > 0) {
            // Example: 1000x1000 offered, video 1920x1080: 1920*1000 exceeds 1000*1080, so height
            // becomes 1000*1080/1920 = 562 and width stays 1000.
            if ((long) videoWidth * height > (long) width * videoHeight)
                height = width * videoHeight / videoWidth;
            else
                width = height * videoWidth / videoHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A prepared player that waited for the layout to match the video starts now.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // State 2 with target 3 means prepared and asked to play but not yet started.
        if (playerState == 2 && targetState == 3 && hasMatchingAspect()) {
            start();
            showController(autoHideTimeout);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN acts, but returning true for every event keeps the rest of the gesture
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchedListener != null)
                touchedListener.onTouched();
            // The controller appears on touch only when the player can give position and duration.
            if (isInPlaybackState())
                showController(autoHideTimeout);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Each texture gets its own Surface; an existing player is rebound to it through the
        // holder.
        surface = new Surface(texture);
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player lets go of the surface before it is released.
        Surface old = surface;
        surface = null;
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
        old.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
