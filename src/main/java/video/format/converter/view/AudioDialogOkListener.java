/*
 * Handles the audio player's delete-confirmation dialog. A positive click deletes the file, then
 * either starts the home screen or returns a result to the caller and closes the player.
 */
package video.format.converter.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.media.util.MediaFileUtils;

class AudioDialogOkListener implements DialogInterface.OnClickListener {
    final AudioPlayerActivity audioActivity;
    final String filePath;

    AudioDialogOkListener(AudioPlayerActivity activity, String filePath) {
        this.audioActivity = activity;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                MediaFileUtils.deleteMediaFile(audioActivity, this.filePath);
                // NEW_TASK with CLEAR_TOP starts start_activity and clears any activities above an
                // existing instance of it.
                if(audioActivity.fromMain) {
                    audioActivity.finish();
                    Intent intent = new Intent(audioActivity, start_activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    audioActivity.startActivity(intent);
                }
                else {
                    // Returns the position the caller passed in, or -1 if there was none, together
                    // with RESULT_OK.
                    Intent returnIntent = new Intent().putExtra("position", audioActivity.getIntent().getIntExtra("position", -1));
                    audioActivity.setResult(Activity.RESULT_OK, returnIntent);
                    audioActivity.finish();
                }
                break;
        }
    }
}
