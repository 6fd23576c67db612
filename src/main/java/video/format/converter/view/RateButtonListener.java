/*
 * Handles presses of the rate button. With four or more stars selected, it opens the store page,
 * records the opt-out and closes the dialog. With fewer stars, the first press reveals the
 * feedback field. The next press sends the feedback, records the opt-out, shows the thank-you text
 * and schedules dismissal two seconds later.
 */
package video.format.converter.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import mp.format.video.converter.R;

final class RateButtonListener implements View.OnClickListener {
    final Dialog dialog;
    final SharedPreferences.Editor editor;

    RateButtonListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // For low ratings, the feedback label's visibility acts as the state: GONE means this is
        // the first press, and visible means it is the send press.
        if (AppRater.getSelectedRating() >= 4) {
            AppRater.openStore(AppRater.packageName);

            // The editor comes from onAppLaunch; committing here makes the opt-out stick even
            // though the launch commit has already run.
            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }

            dialog.dismiss();
        } else {
            TextView tv_feedback = (TextView) dialog.findViewById(R.id.tv_feedback);
            if (tv_feedback.getVisibility() == View.GONE) {
                tv_feedback.setVisibility(View.VISIBLE);
                EditText et_feedback = (EditText) AppRater.dialog.findViewById(R.id.et_feedback);
                et_feedback.setVisibility(View.VISIBLE);
                et_feedback.setFocusableInTouchMode(true);
                et_feedback.requestFocus();

                Button btn_rate = (Button) AppRater.dialog.findViewById(R.id.btn_rate);
                btn_rate.setText(R.string.send_feedback);
            } else {
                //Send feedback
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }

                AppRater.sendFeedback();
                AppRater.showThankYou();

                Timer t = new Timer();
                // DismissDialogTask runs on the Timer's own thread after 2000 ms and is given this
                // listener.
                t.schedule(new DismissDialogTask(this), 2000);
            }
        }
    }
}
