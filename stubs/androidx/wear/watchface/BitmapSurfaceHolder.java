// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * The host's surface: a SurfaceHolder whose canvas draws into a Bitmap of the screen's size.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
    private final Bitmap mBitmap;
    private final ArrayList<Callback> mCallbacks = new ArrayList<>();
    private int mPostedFrames = 0;

    public BitmapSurfaceHolder(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The last posted frame.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getPostedFrames() {
        return mPostedFrames;
    }

    @Override
    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(mBitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rectangle is ignored here; the whole bitmap is always drawable.
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        mPostedFrames++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public Surface getSurface() {
        // Null in this stub, unlike a SurfaceHolder backed by a window, which returns its Surface.
        return null;
    }
}
