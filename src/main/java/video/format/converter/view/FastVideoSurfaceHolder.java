/*
 * A SurfaceHolder backed by a FastVideoView that hands out the view's surface and reports the
 * video size as its frame. Canvas locking returns null, and the callback, format, type and
 * layout-size calls do nothing. setFixedSize asks for a new layout only when the view's size
 * differs from the one given. setKeepScreenOn sends message 1 to the view's handler with arg1 set
 * to 1 or 0.
 */
package video.format.converter.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

class FastVideoSurfaceHolder implements SurfaceHolder {
    @Override
    public Surface getSurface() {
        return video.surface;
    }

    @Override
    public Rect getSurfaceFrame() {
        // The view's shared bounds Rect is refilled on every call and returned, not copied.
        video.bounds.set(0, 0, video.videoWidth, video.videoHeight);
        return video.bounds;
    }

    @Override
    public boolean isCreating() {
        // Reports true whenever the view has a surface.
        return video.surface != null;
    }

    @Override
    public Canvas lockCanvas() {
        return null;
    }

    @Override
    public Canvas lockCanvas(Rect rect) {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setFixedSize(int width, int height) {
        if (video.getWidth() != width || video.getHeight() != height)
            video.requestLayout();
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
        Message message = video.handler.obtainMessage(1);
        message.arg1 = screenOn ? 1 : 0;
        video.handler.sendMessage(message);
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    final FastVideoView video;

    FastVideoSurfaceHolder(FastVideoView video) {
        this.video = video;
    }
}
