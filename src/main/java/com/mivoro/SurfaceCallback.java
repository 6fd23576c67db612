/*
 * Handles the video surface lifecycle for VideoPlayerActivity. When the surface is created it is
 * stored on the activity for later playback, the URI field's error and the soft keyboard are
 * cleared, and an empty URI is flagged; surface changes and destruction are only logged.
 */
package com.mivoro;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import mp.format.video.converter.R;

class SurfaceCallback implements SurfaceHolder.Callback{

    final VideoPlayerActivity activity;

    SurfaceCallback(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        Log.v("TAG", "surfaceChanged format="+format+", width="+width+", height="+height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {

        // Stored so UriClickListener can attach it to the player; a click before this skips
        // attaching a surface.
        activity.surface = sh.getSurface();

        EditText uriField = (EditText) activity.findViewById(R.id.uri);

        uriField.setError(null);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(uriField.getWindowToken(), 0);

        if(uriField .getText().toString().equals("")) {
            uriField.setError(activity.getString(R.string.uri_error));
            return;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        Log.v("TAG", "surfaceDestroyed");

    }
}
