/*
 * ImageView that clips its drawing to a rounded rectangle, so everything the base class draws
 * shows rounded corners.
 */
package com.renroro.app.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        // The path is rebuilt on every draw from the current size, with 10-pixel radii in x and y
        // that are not scaled for density.
        path.addRoundRect(new RectF(0, 0, w, h), 10,
                10, Path.Direction.CW);

        // The clip must be set before super.onDraw so that the base drawing stays inside the path.
        canvas.clipPath(path);
        super.onDraw(canvas);

    }

}
