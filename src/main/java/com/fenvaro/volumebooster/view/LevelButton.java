/*
 * Draws a level-selector button as a scaled bitmap with a centred bold label. It switches to the
 * selected image and text colour only when the view is both enabled and selected. Images, colours
 * and label come from styled attributes with built-in defaults and are decoded once at
 * construction. onSizeChanged computes the matrix that fits the bitmap into the view, and
 * onMeasure keeps the height no greater than the width.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.volumebooster.StyleAttrs;

import lib.base.ui.util.DisplayUtils;
import lib.common.ui.utils.LayoutDirectionUtils;

import volume.booster.sound.enhance.R;

public class LevelButton extends View {
    private int selectedColor;
    private int normalColor;
    private String text;
    private TextPaint textPaint;
    private Bitmap normalBitmap, selectedBitmap;
    private int viewWidth, viewHeight;
    private Matrix bitmapMatrix;
    private PaintFlagsDrawFilter drawFilter;

    public LevelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Defaults are set first so the attribute reads can fall back to them; with null attrs, text
     * stays null and no label is drawn.
     */
    private void init(Context context, AttributeSet attrs) {
        normalColor = getResources().getColor(R.color.colorWhite);
        selectedColor = getResources().getColor(R.color.colorLightText);
        int selectedRes = R.drawable.btn_vol_choose_schedule1;
        int normalRes = R.drawable.btn_vol_choose_default1;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.LEVEL_BUTTON);
            text = typedArray.getString(R.styleable.LevelButton_levelText);
            normalColor = typedArray.getColor(R.styleable.LevelButton_levelNormalTextColor, normalColor);
            selectedColor = typedArray.getColor(R.styleable.LevelButton_levelSelectedTextColor, selectedColor);
            normalRes = typedArray.getResourceId(R.styleable.LevelButton_levelNormalImage, R.drawable.btn_vol_choose_default1);
            selectedRes = typedArray.getResourceId(R.styleable.LevelButton_levelSelectedImage, R.drawable.btn_vol_choose_schedule1);
            typedArray.recycle();
        }

        // inScaled false keeps the image at its source pixel size regardless of screen density,
        // and RGB_565 stores two bytes per pixel with no alpha channel.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        normalBitmap = BitmapFactory.decodeResource(getResources(), normalRes, options);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedRes, options);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        float textSize = DisplayUtils.dpToPx(getContext(), 13.0F);
        textPaint.setTextSize(textSize);
        // In right-to-left layouts the paint is right-aligned, which onDraw's x calculation relies
        // on.
        textPaint.setTextAlign(LayoutDirectionUtils.isRtl() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        textPaint.setFakeBoldText(true);
        bitmapMatrix = new Matrix();

        // Applies anti-aliasing and bitmap filtering to every draw, including the bitmaps drawn
        // with a null paint.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * CENTER keeps the aspect ratio: a 100x50 bitmap in a 200x200 view is scaled by 2 to 200x100
     * and moved down 50 px. Only normalBitmap's size is used, and the selected image is drawn with
     * the same matrix.
     */
    private void updateMatrix() {
        if (viewWidth > 0 && viewHeight > 0) {
            int bitmapWidth = normalBitmap.getWidth();
            int bitmapHeight = normalBitmap.getHeight();
            final RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
            final RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            bitmapMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the first size change the matrix is the identity, so the bitmap draws unscaled at
        // the top left.
        canvas.setDrawFilter(drawFilter);

        if (isEnabled() && isSelected()) {
            canvas.drawBitmap(selectedBitmap, bitmapMatrix, null);
        } else {
            canvas.drawBitmap(normalBitmap, bitmapMatrix, null);
        }
        // draw text
        if (isEnabled() && isSelected()) {
            textPaint.setColor(selectedColor);
        } else {
            textPaint.setColor(normalColor);
        }
        if (!TextUtils.isEmpty(text)) {
            float textWidth = textPaint.measureText(text);
            // x is the text's start for left alignment and its end for right alignment; with width
            // 100 and text width 40 this gives 30 or 70, centring the label either way.
            float x = (LayoutDirectionUtils.isRtl() ? getWidth() + textWidth : getWidth() - textWidth) * 0.5F;
            // Ascent is negative, so this centres the text vertically: height 60, ascent -12 and
            // descent 3 give a baseline of (60 + 9) / 2 = 34.5.
            float y = getHeight() - (textPaint.getFontMetrics().descent + textPaint.getFontMetrics().ascent);
            y *= 0.5F;
            canvas.drawText(text, x, y, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the measure mode, with the height clamped to the width
        // so the button is never taller than wide.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height > width) {
            height = width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for updateMatrix, which does nothing while either dimension is zero.
        viewWidth = w;
        viewHeight = h;
        updateMatrix();
    }

}
