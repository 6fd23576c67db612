/*
 * Forwards a view click to the select-video activity's back handling, as if the back key were
 * pressed.
 */
package video.format.converter.view;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
        final SelectVideoActivity activity;
        BackClickListener(SelectVideoActivity parent) {activity = parent;}
        @Override
        public void onClick(View view) {
                activity.onBackPressed();
        }
}
