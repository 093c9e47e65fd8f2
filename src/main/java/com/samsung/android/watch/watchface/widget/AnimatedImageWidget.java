package com.samsung.android.watch.watchface.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.samsung.android.watch.watchface.util.WFLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Widget that draws an {@link AnimatedImageDrawable} decoded from an
 * {@link ImageDecoder.Source}, scaled to the widget size.
 */
public class AnimatedImageWidget extends FaceWidget implements Drawable.Callback {
  private static final String TAG = "AnimatedImageWidget";

  /**
   * Repeat infinitely.
   * @see #setRepeatCount(int)
   */
  public static final int REPEAT_INFINITE = -1;

  private Context context;
  private AnimatedImageDrawable animatedImageDrawable;
  private float scaleX = 1f;
  private float scaleY = 1f;
  private Matrix scaledWorldMatrix = new Matrix();

  /**
   * Frame callbacks from the drawable are posted with the drawable as token. This lets
   * unscheduleDrawable remove only that drawable's runnables.
   */
  private Handler drawableHandler = new Handler(Looper.getMainLooper());
  /**
   * Records a start() that was requested before any drawable existed. setAnimatedImageDrawable
   * consumes it and then clears it.
   */
  private Boolean playWhenReady = false;
  private int repeatCount = REPEAT_INFINITE;
  /**
   * The decode of the latest setSource. The result of an earlier call is dropped.
   */
  private ListenableFuture<Drawable> sourceFuture = null;

  /**
   *  Registered on the current animated image drawable and forwards its start and end
   *  events to {@link #animationCallback}.
   */
  private AnimatedImageDrawable.AnimationCallback drawableAnimationCallback =
      new AnimatedImageDrawable.AnimationCallback() {
        @Override
        public void onAnimationStart(Drawable drawable) {
          super.onAnimationStart(drawable);
          // Events from a drawable that has since been replaced are dropped. Only the current
          // drawable is forwarded, always with a null drawable argument.
          if (animatedImageDrawable != drawable) {
            // This is something else and not belong to me
            return;
          }
          if (animationCallback != null) {
            animationCallback.onAnimationStart(null);
          }
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
          super.onAnimationEnd(drawable);
          if (animatedImageDrawable != drawable) {
            // This is something else and not belong to me
            return;
          }
          if (animationCallback != null) {
            animationCallback.onAnimationEnd(null);
          }
        }
      };

  private Animatable2.AnimationCallback animationCallback = null;
  public void setAnimationCallback(Animatable2.AnimationCallback callback) {
    animationCallback = callback;
  }

  public AnimatedImageWidget(Context context) {
    this.context = context;
  }

  /**
   * Decodes the source in the background and sets the result as the animated image drawable.
   * The widget is marked as not ready until decoding has finished.
   * @param source Source of webp image to use
   */
  public void setSource(ImageDecoder.Source source) {
    // Each call makes its own pool, and the listener shuts it down once the result has been
    // handled.
    ListeningExecutorService executor = MoreExecutors.listeningDecorator(
        Executors.newCachedThreadPool());
    ListenableFuture<Drawable> future = executor.submit(new Callable<Drawable>() {
      @Override
      public Drawable call() throws Exception {
        WFLog.i(TAG, "webp: decodeDrawable");
        return ImageDecoder.decodeDrawable(source);
      }
    });
    sourceFuture = future;

    // The listener runs on the main executor, so swapping the drawable and updating the ready
    // state happen on the main thread.
    future.addListener(new Runnable() {
      @Override
      public void run() {
        if (future != sourceFuture) {
          executor.shutdown();
          return;
        }
        try {
          Drawable drawable = future.get();
          if (drawable != null) {
            if (drawable instanceof AnimatedImageDrawable) {
              setAnimatedImageDrawable((AnimatedImageDrawable) drawable);
            } else {
              WFLog.i(TAG,"result is not AnimatedImageDrawable!!");
            }
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        } catch (ExecutionException e) {
          e.printStackTrace();
        }
        // The widget is marked ready even when decoding threw or the result was not animated, so
        // it never stays not ready.
        executor.shutdown();
        setResourceReadyState(true);
      }
    }, context.getMainExecutor());
    // Even if the future is already done, the listener is posted to the main executor. A call from
    // the main thread therefore sets false before the listener sets true.
    setResourceReadyState(false);
  }

  /**
   * Be careful as setting the drawable makes animation start immediately if it was playing.
   * @param animatedImageDrawable Set of frames to animate
   */
  private void setAnimatedImageDrawable(AnimatedImageDrawable animatedImageDrawable) {
    if (this.animatedImageDrawable != null) {
      // The replacement inherits the old drawable's running state, so swapping sources keeps a
      // playing animation playing.
      playWhenReady = this.animatedImageDrawable.isRunning();
      // The old drawable is detached before stop, so it can no longer invalidate or schedule
      // frames through this widget.
      this.animatedImageDrawable.setCallback(null);
      this.animatedImageDrawable.stop();
    }

    this.animatedImageDrawable = animatedImageDrawable;
    // setRepeatCount may have been called before decoding finished, so the stored count is applied
    // here.
    this.animatedImageDrawable.setRepeatCount(repeatCount);
    this.animatedImageDrawable.setCallback(this);
    this.animatedImageDrawable.registerAnimationCallback(drawableAnimationCallback);
    if (playWhenReady) {
      start();
      playWhenReady = false;
    }
    // The scale is recomputed for the new drawable's intrinsic size.
    onSizeChanged();
  }

  /**
   * Set repeat count for the animation.
   * @param repeatCount Repeat count for the animation, which will be set in {@link AnimatedImageDrawable}
   * @see AnimatedImageDrawable#setRepeatCount(int)
   * @see #REPEAT_INFINITE
   */
  public void setRepeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
    if (animatedImageDrawable != null) {
      animatedImageDrawable.setRepeatCount(repeatCount);
    }
  }

  public boolean isRunning() {
    return animatedImageDrawable != null ? animatedImageDrawable.isRunning() : false;
  }

  public void start() {
    WFLog.i(TAG,"start");
    if (animatedImageDrawable != null) {
      WFLog.d(TAG, "animation start OK");
      animatedImageDrawable.start();
    } else {
      WFLog.e(TAG, "animation start NG");
      // A start before any drawable is set is remembered and takes effect once decoding delivers
      // one.
      playWhenReady = true;
    }
  }

  public void stop() {
    WFLog.i(TAG,"stop");
    if (animatedImageDrawable != null) {
      WFLog.d(TAG, "animation stop OK");
      animatedImageDrawable.stop();
    } else {
      WFLog.e(TAG, "animation stop NG");
      // A stop before any drawable is set cancels a pending start.
      playWhenReady = false;
    }
  }

  @Override
  protected void onSizeChanged() {
    super.onSizeChanged();

    if (animatedImageDrawable != null) {
      Size size = getSize();
      WFLog.i(TAG,"set size:" + size.toString());

      // The image is stretched to the widget size per axis, and aspect is not preserved. For
      // example, a 100x50 image in a 200x200 widget gives scaleX 2 and scaleY 4.
      int imageWidth = animatedImageDrawable.getIntrinsicWidth();
      int imageHeight = animatedImageDrawable.getIntrinsicHeight();
      WFLog.i(TAG,"setAnimatedImageDrawable size:" + imageWidth + "x" + imageHeight);

      // Compute scale X/Y
      scaleX = (float)size.getWidth() / imageWidth;
      scaleY = (float)size.getHeight() / imageHeight;
      WFLog.i(TAG,"scaleX:" + scaleX + " scaleY:" + scaleY);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (animatedImageDrawable != null) {
      canvas.save();

      scaledWorldMatrix.set(getWorldMatrix());
      // The scale is applied in local space before the world transform, about the widget's origin.
      scaledWorldMatrix.preScale(scaleX, scaleY, 0, 0);

      canvas.concat(scaledWorldMatrix);
      animatedImageDrawable.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  public void invalidateDrawable(Drawable drawable) {
    invalidate();
  }

  @Override
  public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
    drawableHandler.postAtTime(runnable, drawable, when);
  }

  @Override
  public void unscheduleDrawable(Drawable drawable, Runnable runnable) {

    drawableHandler.removeCallbacks(runnable, drawable);
  }
}
