/*
 * Checks that the manifest makes start_activity the launcher entry, and that launching it shows
 * the four home buttons and plays the welcome clip in the main video view.
 */
package video.format.converter.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import mp.format.video.converter.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void launcherIntentStartsHomeScreenWithButtonsAndWelcomeClip() {
        Uri welcome = Uri.parse("android.resource://mp.format.video.converter/" + R.raw.welcome);
        // Registering 2000 ms of media info for the raw welcome resource gives ShadowMediaPlayer
        // something to report when the activity loads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), welcome),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("mp.format.video.converter");
        // Resolves the launcher intent, restricted to this package, against the manifest; the
        // first match must be start_activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(start_activity.class.getName(), info.activityInfo.name);

        Activity activity = Robolectric.buildActivity(start_activity.class, launcher).setup().get();
        for (int id : new int[] {R.id.button_browse, R.id.button_media, R.id.button2, R.id.btn_more})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        FastVideoView video = activity.findViewById(R.id.mainVideoView);
        assertEquals(DataSource.toDataSource(activity, welcome), shadowOf(video.getMediaPlayer()).getDataSource());
    }
}
