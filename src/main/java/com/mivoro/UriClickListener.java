/*
 * Starts loading the media named in the URI field when the view is clicked. It clears the previous
 * error, hides the keyboard and rejects an empty field with an error. It then resets the
 * activity's player, sets the text as its data source, attaches the stored surface if one exists,
 * and prepares asynchronously.
 */
package com.mivoro;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.IOException;

import mp.format.video.converter.R;

class UriClickListener implements View.OnClickListener {

    final EditText uriField;
    final VideoPlayerActivity activity;

    UriClickListener(VideoPlayerActivity activity,EditText uriField) {

        this.activity = activity;
        this.uriField = uriField;
    }

    @Override
    public void onClick(View view) {

        uriField.setError(null);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(uriField.getWindowToken(), 0);

        if(uriField .getText().toString().equals("")) {
            uriField.setError(activity.getString(R.string.uri_error));
            return;
        }
        final String location=uriField.getText().toString();

        try {
            // reset returns the player to its idle state so a new source can be set after earlier
            // playback.
            activity.mediaPlayer.reset();
            activity.mediaPlayer.setDataSource(location);
            if(activity.surface != null)
                activity.mediaPlayer.setSurface(activity.surface);
            // Returns at once; playback begins later, when the prepared listener runs.
            activity.mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            uriField.setError(activity.getString(R.string.str_cant_read_file));
        }
    }
}
