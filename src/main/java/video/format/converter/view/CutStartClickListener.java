/*
 * Handles the start button of the cutting screen: it pauses any playing video, updates a stored
 * started flag and failure counter in private preferences, and then launches a new conversion
 * task.
 */
package video.format.converter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class CutStartClickListener implements View.OnClickListener {

    final VideoCutActivity activity;

    CutStartClickListener(VideoCutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Pausing first keeps the preview from playing on while the conversion runs.
        if (activity.videoView.isPlaying()) {
            activity.videoView.pause();
        }

        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A compression still marked as started means the previous one never finished
        final int startedCompress = prefs.getInt("started_compress", 0);
        // For example, a stored started flag of 1 and a failed count of 2 make the count 3.
        if (startedCompress > 0) {
            final int fail_count = prefs.getInt("failed_count", 0);
            editor.putInt("failed_count", fail_count + 1);
        }
        // Set on every click, so the next click counts a failure unless something resets this flag
        // to 0 first.
        editor.putInt("started_compress", 1);
        editor.apply();

        // A new task is built on each click, bound to this activity, and stored on it before it
        // starts.
        activity.convertTask = activity.new ConvertTask();
        activity.convertTask.execute("");
    }
}
