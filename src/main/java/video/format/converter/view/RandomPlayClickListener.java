/*
 * Calls pickRandomImage on the activity, then sets imageIndex to a new random value and shows that
 * image.
 */
package video.format.converter.view;

import android.view.View;

import java.util.Random;

class RandomPlayClickListener implements View.OnClickListener {
    final AudioPlayerActivity activity;

    RandomPlayClickListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickRandomImage();
        Random rand = new Random();
        // nextInt(10) gives a value from 0 to 9 inclusive.
        activity.imageIndex = rand.nextInt(10);
        activity.showRandomImage(this.activity.imageIndex);
    }
}
