/*
 * Handles the settings tap on VideoCutActivity; the dialog lives in the activity's
 * targetPathDialog field, so it lasts as long as that activity does.
 */
package video.format.converter.view;

import android.view.View;

/**
 * The TargetPathDialog is created on the first tap and then reused. Every tap attaches it to the
 * activity again.
 */
class VideoCutSettingsClickListener implements View.OnClickListener {
    final VideoCutActivity activity;

    VideoCutSettingsClickListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.targetPathDialog == null)
            activity.targetPathDialog = new TargetPathDialog();
        activity.targetPathDialog.attach(activity);
    }
}
