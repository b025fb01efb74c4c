/*
 * Draws a vertical volume slider entirely from bitmaps: a background, an empty bar, a fill bar
 * clipped to the current level, a thumb, an indicator light and optional labels, each picked by
 * the enabled state. updateSizes derives every scaled size from fitting the background into the
 * padded view, and travelHeight, a fraction of the scaled bar height centered vertically, maps
 * progress 0..max from the bottom of that range to the top. Touches that start on the thumb drag
 * it, setProgressByY turns y into progress, and setProgressInternal clamps the value, notifies the
 * listener and redraws. animateProgress tweens to a target over 300 ms through the same path.
 */
package com.fenvaro.volumebooster.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.base.ui.util.DisplayUtils;
import lib.common.ui.utils.LayoutDirectionUtils;

import com.fenvaro.volumebooster.StyleAttrs;

import volume.booster.sound.enhance.R;

public class VolumeSeekbar extends View implements View.OnTouchListener {

    /**
     * Fraction of the scaled bar height that the thumb travels; progress 0 sits at y = (viewHeight
     * + travelHeight) / 2 and max at (viewHeight - travelHeight) / 2.
     */
    private float travelRatio = 0.56f;

    private boolean showLabels = true;

    private boolean progressOnTop = false;

    private Bitmap bottomBgDefault;
    private Bitmap bottomBgSchedule;

    private Bitmap barDefault;
    private Bitmap barOff;
    private Bitmap barSchedule;

    private Bitmap thumbOff;
    private Bitmap thumbOn;
    private Bitmap thumbSchedule;

    private Bitmap lightOff;
    private Bitmap lightOn;

    /**
     * Scaled sizes in pixels; they stay zero until updateSizes runs with a nonzero view size.
     */
    private float barWidth;
    private float barHeight;
    private float travelHeight;
    private float thumbHeight;
    private float lightWidth;


    private int viewWidth;
    private int viewHeight;

    /**
     * srcRect and dstRect stay null until the first updateSizes, and every draw method reads them.
     */
    private Matrix matrix;
    private RectF srcRect;
    private RectF dstRect;
    private TextPaint textPaint;

    private PaintFlagsDrawFilter drawFilter;

    private int padding;

    private ValueAnimator animator;

    private int progress = 0;
    private int max = 100;

    private OnProgressChangedListener listener;

    /**
     * dragging is set only when a touch starts on the thumb; moved selects the thumb bitmap and is
     * passed on as fromUser; animating holds back onTrackingStopped after each single progress
     * step.
     */
    private boolean dragging = false;
    private boolean moved = false;
    private boolean animating = false;

    public VolumeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private boolean hitThumb(float x, float y){
        // Same thumb position as drawThumb, truncated to whole pixels: e.g. viewHeight 600,
        // travelHeight 300 and progress 50 of 100 give 450 - 150 = 300.
        float p = (float)progress * travelHeight / max;
        int thumbY = (int)((viewHeight + travelHeight) / 2f - p);

        // The x test excludes the padded side strips, and y must lie within half the scaled thumb
        // height of the thumb's center.
        if(x > padding && x < viewWidth - padding){
            return y >= thumbY - thumbHeight/2f && y <= thumbY + thumbHeight/2f;
        }

        return false;
    }

    private void drawBottomBackground(Canvas canvas){
        // CENTER scales the background uniformly and centers it in the padded dstRect; updateSizes
        // takes the bar, thumb and light sizes from this same scale.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

        Bitmap bitmap = isEnabled() ? bottomBgSchedule : bottomBgDefault;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    private void drawLabels(Canvas canvas){

        boolean isRTL = LayoutDirectionUtils.isRtl();
        textPaint.setTextAlign(isRTL ? Paint.Align.LEFT : Paint.Align.RIGHT);

        Paint.FontMetrics m = textPaint.getFontMetrics();
        // Half of ascent plus descent is the offset from the baseline to the text's middle, so
        // subtracting it centers each label on its tick.
        float baseline = (m.descent + m.ascent) / 2f;

        // The anchor sits two paddings in from the leading edge, and the alignment flips with RTL
        // so the text runs from the anchor toward the nearer view edge.
        float labelX = isRTL ? viewWidth - padding * 2 : padding + padding;

        String[] nums = {"MAX", "80", "60", "40", "20", "0"};
        for(int i = 0; i <= 5; ++i){
            // The six labels split the travel into five equal steps, MAX at the top and 0 at the
            // bottom; with travelHeight 300 they are 60 px apart.
            float h = ((float)viewHeight - travelHeight) / 2;
            float offsety = i * travelHeight / 5;

            textPaint.setColor(getContext().getResources().getColor(R.color.colorDarkText));

            canvas.drawText(nums[i], labelX, h + offsety - baseline, textPaint);
        }
    }

    private void drawLight(Canvas canvas){
        Bitmap bitmap = isEnabled() ? lightOn : lightOff;
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);

        canvas.save();
        // In LTR the light's left edge is at viewWidth - 3 * padding - lightWidth; in RTL it
        // starts at padding.
        float lightX = !LayoutDirectionUtils.isRtl() ? viewWidth - padding * 2 - lightWidth - padding : padding;

        canvas.translate(lightX, (viewHeight - barHeight) / 2f + padding);

        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    private void drawBar(Canvas canvas){
        //draw bar default
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(barDefault, matrix, null);

        //draw bar
        canvas.save();
        // fillTop is the thumb's y, and clipping to the area below it shows the fill bitmap only
        // from the bottom up to the current level.
        float p = (float)progress * travelHeight / max;
        int fillTop = (int)((viewHeight + travelHeight) / 2f - p);
        // At max the clip starts at the top of the view, so the fill also covers the part of the
        // bar above the travel range.
        if(progress == max) fillTop = 0;
        canvas.clipRect(new Rect(0, fillTop, viewWidth, viewHeight));

        // At 0 the fill is skipped, so the part of the bar below the travel range stays unfilled.
        if (progress > 0) {
            Bitmap bitmap = isEnabled() ? barSchedule : barOff;
            canvas.drawBitmap(bitmap, matrix, null);
        }
        canvas.restore();
    }

    private void drawThumb(Canvas canvas){
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);

        canvas.save();
        float p = (float)progress * travelHeight / max;
        float thumbY = (viewHeight + travelHeight) / 2f - p;
        // START puts the image's left edge at dstRect.left, which is padding, so subtracting
        // padding here centers a barWidth-wide thumb; the y shift centers it on the progress
        // position.
        canvas.translate((viewWidth - barWidth) / 2f - padding, thumbY - thumbHeight / 2f);

        // A disabled view shows thumbOff; an enabled one shows thumbSchedule while a move is in
        // progress and thumbOn otherwise.
        Bitmap bitmap = isEnabled() ? (moved ? thumbSchedule : thumbOn) : thumbOff;
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs){
        int imgBottomDefId = R.drawable.bg_vol_bottom_default1;
        int imgBottomScheId = R.drawable.bg_vol_bottom_schedule1;
        int imgBarDefId = R.drawable.bg_vol_default1;
        int imgBarOffId = R.drawable.bg_vol_off1;
        int imgBarScheId = R.drawable.bg_vol_schedule1;
        int imgThumbOffId = R.drawable.btn_vol_off1;
        int imgThumbOnId = R.drawable.btn_vol_on1;
        int imgThumbScheId = R.drawable.btn_vol_schedule1;
        int imgLightOffId = R.drawable.bg_light_off1;
        int imgLightOnId = R.drawable.bg_light_on1;

        // Each image keeps its default resource when its attribute is absent or no attributes are
        // passed.
        if(attrs != null){
            TypedArray attr = context.obtainStyledAttributes(attrs, StyleAttrs.volumeSeekbarStyleable);
            imgBottomDefId = attr.getResourceId(R.styleable.VolumeSeekbar_seekBottomBgDefault, R.drawable.bg_vol_bottom_default1);
            imgBottomScheId = attr.getResourceId(R.styleable.VolumeSeekbar_seekBottomBgSchedule, R.drawable.bg_vol_bottom_schedule1);
            imgBarDefId = attr.getResourceId(R.styleable.VolumeSeekbar_seekBarDefault, R.drawable.bg_vol_default1);
            imgBarOffId = attr.getResourceId(R.styleable.VolumeSeekbar_seekBarOff, R.drawable.bg_vol_off1);
            imgBarScheId = attr.getResourceId(R.styleable.VolumeSeekbar_seekBarSchedule, R.drawable.bg_vol_schedule1);
            imgThumbOffId = attr.getResourceId(R.styleable.VolumeSeekbar_seekThumbOff, R.drawable.btn_vol_off1);
            imgThumbOnId = attr.getResourceId(R.styleable.VolumeSeekbar_seekThumbOn, R.drawable.btn_vol_on1);
            imgThumbScheId = attr.getResourceId(R.styleable.VolumeSeekbar_seekThumbSchedule, R.drawable.btn_vol_schedule1);
            imgLightOffId = attr.getResourceId(R.styleable.VolumeSeekbar_seekLightOff, R.drawable.bg_light_off1);
            imgLightOnId = attr.getResourceId(R.styleable.VolumeSeekbar_seekLightOn, R.drawable.bg_light_on1);
            travelRatio = attr.getFloat(R.styleable.VolumeSeekbar_seekTravelRatio, 0.56f);
            showLabels = attr.getBoolean(R.styleable.VolumeSeekbar_seekShowLabels, true);
            progressOnTop = attr.getBoolean(R.styleable.VolumeSeekbar_seekProgressOnTop, false);

            attr.recycle();
        }

        // Bitmaps are decoded at native pixel size with two bytes per pixel and no alpha; the
        // matrices do all scaling.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        bottomBgDefault = BitmapFactory.decodeResource(getResources(), imgBottomDefId, options);
        bottomBgSchedule = BitmapFactory.decodeResource(getResources(), imgBottomScheId, options);
        barDefault = BitmapFactory.decodeResource(getResources(), imgBarDefId, options);
        barOff = BitmapFactory.decodeResource(getResources(), imgBarOffId, options);
        barSchedule = BitmapFactory.decodeResource(getResources(), imgBarScheId, options);
        thumbOff = BitmapFactory.decodeResource(getResources(), imgThumbOffId, options);
        thumbOn = BitmapFactory.decodeResource(getResources(), imgThumbOnId, options);
        thumbSchedule = BitmapFactory.decodeResource(getResources(), imgThumbScheId, options);
        lightOff = BitmapFactory.decodeResource(getResources(), imgLightOffId, options);
        lightOn = BitmapFactory.decodeResource(getResources(), imgLightOnId, options);

        matrix = new Matrix();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 9));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(getContext().getResources().getColor(R.color.colorDarkText));

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        padding = DisplayUtils.dpToPx(context, 10);

        setOnTouchListener(this);
    }

    private void setProgressInternal(int progress){
        // Clamps to [0, max], e.g. 150 with max 100 becomes 100; nothing is reported or redrawn if
        // the clamped value equals the current one.
        progress = Math.min(Math.max(progress, 0), max);
        if(this.progress != progress){
            this.progress = progress;
            if(listener != null){
                listener.onProgressChanged(progress, moved);

                // During a drag or an animation only onProgressChanged fires for each step;
                // otherwise, as for a plain setProgress, each change is also reported as finished
                // tracking.
                if(!animating){
                    listener.onTrackingStopped(this);
                }
            }

            invalidate();
        }
    }

    private void updateSizes(){
        if(viewWidth > 0 && viewHeight > 0){
            // Example: a 100x400 background in a 300x600 view with 10 px padding scales by
            // min(280/100, 600/400) = 1.5.
            srcRect = new RectF(0, 0, bottomBgSchedule.getWidth(), bottomBgSchedule.getHeight());
            dstRect = new RectF(padding, 0, viewWidth - padding, viewHeight);

            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
            float[] val = new float[10];
            matrix.getValues(val);
            float scaleX = val[Matrix.MSCALE_X];
            float scaleY = val[Matrix.MSCALE_Y];
            barWidth = barSchedule.getWidth() * scaleX;
            barHeight = barSchedule.getHeight() * scaleY;
            travelHeight = barHeight * travelRatio; //缩放后的
            thumbHeight = thumbOn.getHeight() * scaleY;
            lightWidth = lightOn.getWidth() * scaleX;

            if(listener != null){
                listener.onLayoutChanged(barWidth, barHeight);
            }

        }
    }

    private void setProgressByY(float y){

        // Inverse of the thumb mapping: with viewHeight 600 and travelHeight 300, y 300 gives (450
        // - 300) / 300 * 100 = 50; a y outside the travel gives a value below 0 or above max,
        // which setProgressInternal clamps.
        int progress = (int)((((float)viewHeight + travelHeight) / 2f - y) / travelHeight * max);
        setProgressInternal(progress);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() jumps the running animation to its target, so the final progress is applied before
        // the view leaves the window.
        if(animator != null && animator.isRunning()){
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // The order decides which of the bar and background covers the other; the thumb, light and
        // labels always go on top.
        if(progressOnTop){
            drawBar(canvas);
            drawBottomBackground(canvas);
        }else{
            drawBottomBackground(canvas);
            drawBar(canvas);
        }

        drawThumb(canvas);
        drawLight(canvas);

        if(showLabels) {
            drawLabels(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateSizes();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so a disabled view still swallows touches without
        // reacting.
        if(!isEnabled()) return true;

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dragging = hitThumb(event.getX(), event.getY());
                if(dragging) {
                    moved = false;
                    animating = false;
                    invalidate();
                    // Stops the parent from intercepting the gesture, e.g. to scroll, while the
                    // thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The flags are reset and onTrackingStopped fires on every up or cancel, even for
                // gestures that never started on the thumb; the parent may then intercept again.
                moved = false;
                animating = false;
                if(listener != null) {
                    listener.onTrackingStopped(this);
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // moved and animating are set on any move, but progress follows the finger only
                // when the gesture started on the thumb.
                moved = true;
                animating = true;

                if(dragging){
                    setProgressByY(event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener){
        this.listener = listener;
    }

    public void setProgress(int progress){
        setProgressInternal(progress);
    }

    public void animateProgress(final int progress, boolean animated){

        if(animated){
            animating = true;
            // The running animation is cancelled so the old tween stops driving progress.
            if(animator != null){
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(this.progress, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int p = (Integer)animation.getAnimatedValue();
                    // Clearing animating on the last frame lets that final setProgressInternal
                    // also report onTrackingStopped.
                    if(p == progress) animating = false;
                    setProgressInternal(p);
                }
            });
            animator.setDuration(300).start();
        }else{
            setProgressInternal(progress);
        }
    }

    public void setMax(int max){
        this.max = max;
        postInvalidate();

        // Progress above the new max is lowered to it.
        if(this.progress > this.max){
            this.progress = this.max;
            setProgressInternal(this.max);
        }
    }

    /**
     * onProgressChanged receives the clamped value and whether a finger move was in progress,
     * onTrackingStopped marks the end of a change or gesture, and onLayoutChanged receives the
     * scaled bar size after each resize.
     */
    public interface OnProgressChangedListener{
        void onProgressChanged(int progress, boolean fromUser);
        void onTrackingStopped(VolumeSeekbar seekbar);
        void onLayoutChanged(float barWidth, float barHeight);
    }
}
