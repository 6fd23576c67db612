/*
 * Forwards each click on the given checkbox to the cut activity, reading the box's checked state
 * at click time to switch audio mode on or off.
 */
package video.format.converter.view;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
    final VideoCutActivity activity;
    final CheckBox checkBox;

    CheckBoxClickListener(VideoCutActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        // The state is read after the click has toggled it, so it reflects the new choice.
        activity.setAudioMode(checkBox.isChecked());
    }
}
