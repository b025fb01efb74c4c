/*
 * Draws a ring whose colours rotate through redraws on each animation frame. onDraw builds the
 * gradient shader lazily, and the shader is dropped whenever the colours or the size change. The
 * rotation lives only in the shader's local matrix, so turning creates no new objects. Nothing is
 * drawn until both setColors and setRadius have been called.
 */
package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import lib.base.ui.util.DisplayUtils;

/**
 * A ring centred in the view, stroked with a sweep gradient that turns by baseRotate degrees
 * each frame while MarqueeConfig is enabled.
 */
public class MarqueeSweepGradientView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix gradientMatrix = new Matrix();
    private SweepGradient gradient;
    private int[] colors;
    /**
     * In pixels.
     */
    private int radius;
    /**
     * Degrees added to angle on each drawn frame.
     */
    private int baseRotate;
    /**
     * Fixed when setBaseRotate runs; a later change to MarqueeConfig takes effect only on the next
     * setBaseRotate call.
     */
    private boolean turning;
    private float angle;

    public MarqueeSweepGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp, which is 8 px at density 2.
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 4));
    }

    /**
     * In dp; the stroke is drawn just inside this radius.
     */
    public void setRadius(int radius) {
        this.radius = DisplayUtils.dpToPx(getContext(), radius);
        invalidate();
    }

    /**
     * At least two colours.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        gradient = null;
        invalidate();
    }

    /**
     * Degrees per frame; 0 stops the ring where it is.
     */
    public void setBaseRotate(int baseRotate) {
        this.baseRotate = baseRotate;
        // Decided once here, so onDraw does not read preferences on every frame.
        turning = baseRotate != 0 && MarqueeConfig.isEnabled(getContext());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the view, so a new size needs a new one.
        gradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors == null || radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (gradient == null) {
            gradient = new SweepGradient(cx, cy, colors, null);
            paint.setShader(gradient);
        }
        gradientMatrix.setRotate(angle, cx, cy);
        gradient.setLocalMatrix(gradientMatrix);
        // Inset by half the stroke so that the outer edge lies on radius: a 100 px radius with an
        // 8 px stroke draws a circle of radius 96.
        canvas.drawCircle(cx, cy, radius - paint.getStrokeWidth() / 2f, paint);

        if (turning) {
            // Wraps at 360: from 350 with a step of 15 the angle becomes 5. Posting the next
            // invalidate keeps the loop running, and it stops as soon as turning is false.
            angle = (angle + baseRotate) % 360;
            postInvalidateOnAnimation();
        }
    }
}
