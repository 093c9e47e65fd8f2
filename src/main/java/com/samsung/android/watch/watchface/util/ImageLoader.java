package com.samsung.android.watch.watchface.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the app's assets.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    /**
     * The bitmap of the asset at path (e.g. "digits/emergency_digital_time_num_0.png"), or null
     * when it cannot be read.
     */
    public Bitmap loadAsset(String path) {
        try (InputStream in = mContext.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            WFLog.e(TAG, "loadAsset failed: " + path + " " + e);
            return null;
        }
    }
}
