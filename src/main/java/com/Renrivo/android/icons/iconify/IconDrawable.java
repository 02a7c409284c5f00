/*
 * Draws a single icon-font glyph. The constructor picks a style the icon exists in and takes the
 * matching font from the icon manager. sized() fixes the intrinsic size, padding and optional
 * shadow. draw() scales the text so the glyph fills the bounds' height less padding, centred.
 * Until a sizing call, the intrinsic size is -1.
 */
package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

/** Draws one icon of the icon font, centred and as high as its bounds less the padding. */
public class IconDrawable extends Drawable {
    private final Context context;
    private final FAIcon icon;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int width = -1;
    private int height = -1;
    private int padding;

    public IconDrawable(Context context, FAIcon icon) {
        this(context, icon, Color.BLACK, null);
    }

    public IconDrawable(Context context, FAIcon icon, int color, Iconify.FAIconStyle style) {
        this.context = context;
        this.icon = icon;
        Iconify.FAIconStyle use = style;
        // A missing requested style, or one the icon lacks, is replaced by the icon's first listed
        // style. Icons without styles keep the request, and the manager gives them the brands
        // font.
        if (icon != null && !icon.getStyles().isEmpty() && (use == null || !icon.getStyles().contains(use))) use = icon.getStyles().get(0);
        paint.setTypeface(FAIconManager.getInstance(context).getTypeface(context, icon, use));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
    }

    IconDrawable sized(int width, int height, int padding, boolean withShadow) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        // Shadow blur scales with height but is at least 1 pixel, offset downward; height 64 gives
        // blur 4 and offset 2.
        if (withShadow) paint.setShadowLayer(Math.max(1, height / 16f), 0, height / 32f, 0x66000000);
        setBounds(0, 0, width, height);
        return this;
    }

    public IconDrawable colorRes(int colorRes) {
        paint.setColor(context.getColor(colorRes));
        invalidateSelf();
        return this;
    }

    /** Sizes the icon like an action bar item. */
    public IconDrawable actionBarSize() {
        TypedValue value = new TypedValue();
        // Half the theme's action bar height, or 24 dp when the attribute is missing; a 56 dp bar
        // at density 2 is 112 px, giving 56.
        int size = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)
                ? TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics()) / 2
                : Math.round(24 * context.getResources().getDisplayMetrics().density);
        return sized(size, size, 0, false);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) return;
        Rect b = getBounds();
        String text = String.valueOf(icon.getCharacter());
        // Text size is the bounds height less padding at top and bottom, at least 1; height 48
        // with padding 4 gives 40.
        paint.setTextSize(Math.max(1, b.height() - 2 * padding));
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, 1, textBounds);
        // Shifting the baseline by the glyph's measured centre puts the glyph's centre, not its
        // baseline, at the bounds' centre.
        float y = b.exactCenterY() - textBounds.exactCenterY();
        canvas.drawText(text, b.exactCenterX(), y, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
