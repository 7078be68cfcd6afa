/*
 * Draws an image clipped to a circle. onDraw renders the normal ImageView drawing into an
 * off-screen bitmap, then paints a circle filled with that bitmap. The circle is centred, with a
 * radius of half the smaller side: a 200x120 view gets a radius of 60 centred at (100, 60).
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cut to a circle. With no drawable it draws nothing, so a view
 * beneath it (e.g. the initial letter) stays visible.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn at all. A zero size is skipped because createBitmap
        // would throw.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The image is drawn as ImageView would (scale type, padding), then used as the circle's
        // shader.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        super.onDraw(new Canvas(bitmap));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels outside the bitmap, although the circle never reaches past
        // it.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
