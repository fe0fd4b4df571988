/*
 * Draws a circular progress ring around a child image: a light-gray full circle, then a blue arc
 * from the top, clockwise, covering progress percent of the turn. The ImageView is inset 12 px so
 * the 6 px ring, drawn 3 px in, stays clear of it. Callers fill the image through getImageView and
 * move the ring with setProgress, which redraws.
 */
package com.norledor.cyb.appCommon.widget.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 圆形进度条，中间显示子应用图标
 */
public class CircleImageProgressBar extends FrameLayout {
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the ring is never painted.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        params.setMargins(12, 12, 12, 12);
        addView(imageView, params);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the ring's outer edge meets the view bounds and is not
        // clipped.
        oval.set(3, 3, getWidth() - 3, getHeight() - 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#1E88E5"));
        // 360f makes the sweep a float: progress 33 gives 118.8 degrees, not 118.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
