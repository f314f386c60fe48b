/*
 * Draws a thin two-colour bar along the bottom edge of its bounds and repaints whenever the level
 * changes. The track spans the full width, and the fill covers the fraction level/10000 of it.
 * Both colours respect the drawable's alpha and colour filter.
 */
package com.elvorix.mesjidku.helper;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Progress bar Fresco shows while a pager image loads. Fresco sets the level from 0 to 10000; the
 * bar sits at the bottom of the bounds and is hidden once the level reaches 10000.
 */
public class ProgressImagePager extends Drawable {
    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int FILL_COLOR = 0xFF2E7D32;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    /**
     * 4 dp converted to pixels with the system display density, rounded; at density 2.0 that is 8
     * px.
     */
    private int barHeight = Math.round(4 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true tells Drawable that the appearance changed.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level >= 10000) {
            return;
        }
        Rect bounds = getBounds();
        int top = bounds.bottom - barHeight;

        setPaintColor(TRACK_COLOR);
        canvas.drawRect(bounds.left, top, bounds.right, bounds.bottom, paint);

        // Multiplying before dividing keeps integer precision: a width of 600 at level 2500 gives
        // 600 * 2500 / 10000 = 150 px of fill.
        int fillRight = bounds.left + bounds.width() * level / 10000;
        setPaintColor(FILL_COLOR);
        canvas.drawRect(bounds.left, top, fillRight, bounds.bottom, paint);
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        // Scales each colour's own alpha by the drawable's alpha; an opaque colour at drawable
        // alpha 128 gives 255 * 128 / 255 = 128.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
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
