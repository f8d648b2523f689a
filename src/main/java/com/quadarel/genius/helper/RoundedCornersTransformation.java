/*
 * Picasso transformation that draws the source through a shader into a new bitmap of the same
 * size. The source is drawn only inside a rectangle inset by margin, with corners of radius
 * radius, so the area outside stays transparent.
 */
package com.quadarel.genius.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a picture with the given radius, inset by margin on every side.
 */
public class RoundedCornersTransformation implements Transformation {
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Example: a 100x80 source with margin 4 draws the rectangle from (4,4) to (96,76).
        new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
        // Picasso requires the source to be recycled when a transformation returns a new bitmap.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The key carries radius and margin, so Picasso caches each setting separately.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
