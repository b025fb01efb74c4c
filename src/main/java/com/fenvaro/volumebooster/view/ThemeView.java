/*
 * Shows a theme preview image, scaled uniformly to fit inside the view and pinned to the corner
 * named by the gravity attribute, and draws a selection overlay bitmap over it while the view is
 * selected. init decodes both bitmaps once, onSizeChanged recomputes the fit matrix and corner
 * offset through updateOffsets, and onDraw translates by that offset and draws both bitmaps with
 * the same matrix, so the overlay is scaled by the preview's dimensions rather than its own.
 */
package com.fenvaro.volumebooster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.volumebooster.StyleAttrs;

import volume.booster.sound.enhance.R;

public class ThemeView extends View{
    private Matrix matrix;
    private PaintFlagsDrawFilter drawFilter;
    private Bitmap selectedBitmap;
    private Bitmap themeBitmap;

    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private int offsetY;

    private int gravity = 0; //0:bottom-right 1:bottom-left 2:top-right 3:top-left

    public ThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attributes the default preview image and bottom-right gravity are used; the typed
     * array is recycled once both values are read.
     */
    private void init(Context context, AttributeSet attrs){
        int imgId = R.drawable.img_theme1;
        if(attrs != null){
            TypedArray attr = context.obtainStyledAttributes(attrs, StyleAttrs.themeViewStyleable);
            imgId = attr.getResourceId(R.styleable.ThemeView_themePreviewImage, R.drawable.img_theme1);

            gravity = attr.getInt(R.styleable.ThemeView_themeGravity, 0);
            attr.recycle();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes at the drawable's pixel size with no density scaling, leaving all
        // sizing to the matrix; RGB_565 uses two bytes per pixel and keeps no alpha channel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_theme_selected, options);
        themeBitmap = BitmapFactory.decodeResource(getResources(), imgId, options);

        matrix = new Matrix();
        // Adds anti-aliasing and bitmap filtering to every draw so the scaled bitmaps are
        // smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void updateOffsets(){
        // Zero sizes are skipped, and the offsets keep their earlier values.
        if(viewWidth > 0 && viewHeight > 0){
            int bitmapWidth = themeBitmap.getWidth();
            int bitmapHeight = themeBitmap.getHeight();

            RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // START uses one scale, the smaller of the two axis ratios, so the aspect ratio is
            // kept; e.g. a 200x100 bitmap in a 300x300 view scales by 1.5 to 300x150, so gravity 0
            // gives offsetX 0 and offsetY 150.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
            float[] val = new float[10];
            matrix.getValues(val);
            float scaleX = val[Matrix.MSCALE_X];
            float scaleY = val[Matrix.MSCALE_Y];
            int actualWidth = (int)(bitmapWidth * scaleX);
            int actualHeight = (int)(bitmapHeight * scaleY);
            if(gravity == 0){ //bottom-right
                // The gap is clamped at zero if the truncated scaled width exceeds the view.
                offsetX = viewWidth < actualWidth ? 0 : (viewWidth - actualWidth);
                offsetY = viewHeight < actualHeight ? 0 : (viewHeight - actualHeight);
            }else if(gravity == 1){ //bottom-left
                offsetX = 0;
                offsetY = viewHeight < actualHeight ? 0 : (viewHeight - actualHeight);
            }else if(gravity == 2){ //top-right
                offsetX = viewWidth < actualWidth ? 0 : (viewWidth - actualWidth);
                offsetY = 0;
            }else if(gravity == 3){ //top-left
                offsetX = 0;
                offsetY = 0;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        updateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        // save and restore keep the translation from carrying over into later drawing on this
        // canvas.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.drawBitmap(themeBitmap, matrix, null);
        if(isSelected()){
            canvas.drawBitmap(selectedBitmap, matrix, null);
        }
        canvas.restore();
    }
}
