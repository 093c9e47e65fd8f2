// Stand-in for the Wear OS watch-face host library (androidx.wear), written from this project's calls.
package androidx.wear.watchface;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.SurfaceHolder;

/**
 * The service the host starts; the host asks it for the watch face of a surface and a state.
 */
public abstract class WatchFaceService extends Service {
    public abstract WatchFace createWatchFace(SurfaceHolder surfaceHolder, WatchState watchState);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
