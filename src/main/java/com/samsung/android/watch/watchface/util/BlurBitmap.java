package com.samsung.android.watch.watchface.util;

import android.graphics.Bitmap;

/**
 * Gaussian blur of a bitmap, done on the CPU. The blur reaches about radius pixels around each
 * pixel (sigma is radius / 2), so a source padded by the radius on every side is not clipped.
 */
public class BlurBitmap {
    private static final String TAG = "BlurBitmap";

    /**
     * Returns a new ARGB_8888 bitmap of the same size as src, blurred by radius. Colours are
     * blurred premultiplied, so transparent pixels do not darken the edges. A radius below 0.5
     * returns an unblurred copy.
     */
    public Bitmap blur(Bitmap src, float radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        int half = (int) Math.ceil(radius);
        if (radius >= 0.5f && width > 0 && height > 0) {
            float[] kernel = createKernel(half, radius / 2f);
            // a, r, g, b planes, premultiplied
            float[][] planes = new float[4][width * height];
            for (int i = 0; i < pixels.length; ++i) {
                int c = pixels[i];
                float a = (c >>> 24) / 255f;
                planes[0][i] = c >>> 24;
                planes[1][i] = ((c >> 16) & 0xff) * a;
                planes[2][i] = ((c >> 8) & 0xff) * a;
                planes[3][i] = (c & 0xff) * a;
            }
            float[] line = new float[Math.max(width, height)];
            for (float[] plane : planes) {
                convolve(plane, line, kernel, half, width, height, 1, width);
                convolve(plane, line, kernel, half, height, width, width, 1);
            }
            for (int i = 0; i < pixels.length; ++i) {
                int a = clamp(planes[0][i]);
                if (a == 0) {
                    pixels[i] = 0;
                } else {
                    float unpremultiply = 255f / planes[0][i];
                    pixels[i] = (a << 24)
                            | (clamp(planes[1][i] * unpremultiply) << 16)
                            | (clamp(planes[2][i] * unpremultiply) << 8)
                            | clamp(planes[3][i] * unpremultiply);
                }
            }
        } else {
            WFLog.d(TAG, "radius[" + radius + "] too small, not blurred");
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static float[] createKernel(int half, float sigma) {
        float[] kernel = new float[2 * half + 1];
        float sum = 0;
        for (int i = -half; i <= half; ++i) {
            kernel[i + half] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + half];
        }
        for (int i = 0; i < kernel.length; ++i) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * One direction of the separable blur: count lines of length samples, step apart within a line
     * and lineStep apart between lines. Outside the bitmap counts as transparent.
     */
    private static void convolve(float[] plane, float[] line, float[] kernel, int half,
                                 int length, int count, int step, int lineStep) {
        for (int l = 0; l < count; ++l) {
            int base = l * lineStep;
            for (int i = 0; i < length; ++i) {
                line[i] = plane[base + i * step];
            }
            for (int i = 0; i < length; ++i) {
                float sum = 0;
                for (int k = -half; k <= half; ++k) {
                    int j = i + k;
                    if (j >= 0 && j < length) {
                        sum += line[j] * kernel[k + half];
                    }
                }
                plane[base + i * step] = sum;
            }
        }
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
