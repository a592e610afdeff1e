package com.cynora.core.app.component.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

/**
 * Draws the focus square of the camera screen around the point the user touched.
 */
public class DrawingView extends View {

    private static final float FOCUS_SIZE_DP = 72f;

    private final Paint paint;
    private boolean haveTouch = false;
    private Point touchPoint;

    public DrawingView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setHaveTouch(boolean haveTouch, Point point) {
        this.haveTouch = haveTouch;
        this.touchPoint = point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (haveTouch && touchPoint != null) {
            float half = FOCUS_SIZE_DP * getResources().getDisplayMetrics().density / 2;
            canvas.drawRect(touchPoint.x - half, touchPoint.y - half, touchPoint.x + half, touchPoint.y + half, paint);
        }
    }
}
