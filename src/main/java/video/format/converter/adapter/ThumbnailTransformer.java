/*
 * Shrinks video thumbnails to fit a 150 px box, falling back to a bundled placeholder bitmap when
 * scaling fails.
 */
package video.format.converter.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import mp.format.video.converter.R;

class ThumbnailTransformer implements BitmapProcessor {

    final VideoListAdapter adapter;

    ThumbnailTransformer(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    // scales the longer side to 150 px, keeping the aspect ratio
    @Override
    public Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scaledHeight = 150;
        // Zero or negative sizes become 150, so the divisions below never divide by zero.
        if (width < 1) {
            width = 150;
        }

        if (height < 1) {
            height = 150;
        }

        int scaledWidth;
        // Example: 300x200 gives width 150 and height 200*150/300 = 100; a square 200x200 takes
        // the else branch and stays 150x150.
        if (width > height) {
            scaledHeight = height * 150 / width;
            scaledWidth = 150;
        } else {
            scaledWidth = width * 150 / height;
        }

        Bitmap result;
        try {
            result = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        } catch (IllegalArgumentException e) {
            result = BitmapFactory.decodeResource(this.adapter.context.getResources(), R.drawable.video_dummy_150);
        }

        return result;
    }
}
