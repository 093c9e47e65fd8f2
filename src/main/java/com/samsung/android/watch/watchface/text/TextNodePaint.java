package com.samsung.android.watch.watchface.text;

import android.graphics.Paint;

import java.util.Objects;

/**
 * The Paint shared by the nodes of a text. Besides the ordinary paint state it carries the
 * widget's alpha colour (for nodes that tint images) and keeps the shadow layer readable, since
 * Paint has no getter for it.
 */
public class TextNodePaint extends Paint {
    private int mAlphaColor = 0xffffffff;
    private final ShadowParam mShadowParam = new ShadowParam();

    public TextNodePaint(int flags) {
        super(flags);
    }

    /**
     * The widget's colour with its world alpha; ImageNode multiplies it into the image tint.
     */
    public void setAlphaColor(int alphaColor) {
        mAlphaColor = alphaColor;
    }

    public int getAlphaColor() {
        return mAlphaColor;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int shadowColor) {
        super.setShadowLayer(radius, dx, dy, shadowColor);
        mShadowParam.radius = radius;
        mShadowParam.dx = dx;
        mShadowParam.dy = dy;
        mShadowParam.color = shadowColor;
    }

    @Override
    public void clearShadowLayer() {
        super.clearShadowLayer();
        mShadowParam.radius = 0;
        mShadowParam.dx = 0;
        mShadowParam.dy = 0;
        mShadowParam.color = 0;
    }

    /**
     * The current shadow layer; never null. Callers copy it if they keep it.
     */
    public ShadowParam getShadowParam() {
        return mShadowParam;
    }

    /**
     * Shadow layer values, compared by value. A new instance is the "no shadow" state.
     */
    public static class ShadowParam {
        public float radius;
        public float dx;
        public float dy;
        public int color;

        public ShadowParam() {
        }

        public ShadowParam(ShadowParam param) {
            radius = param.radius;
            dx = param.dx;
            dy = param.dy;
            color = param.color;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ShadowParam)) {
                return false;
            }
            ShadowParam p = (ShadowParam) o;
            return radius == p.radius && dx == p.dx && dy == p.dy && color == p.color;
        }

        @Override
        public int hashCode() {
            return Objects.hash(radius, dx, dy, color);
        }
    }
}
