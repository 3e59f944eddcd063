package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the UI library's hint red dot: mode 1 draws a plain dot, mode 2 a dot holding a
 * number, mode 0 nothing.
 */
public class COUIHintRedDot extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int pointMode;
    private int pointNumber;

    public COUIHintRedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * density);
    }

    public void setPointMode(int mode) {
        pointMode = mode;
        requestLayout();
        invalidate();
    }

    public void setPointNumber(int number) {
        pointNumber = number;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) ((pointMode == 2 ? 16 : pointMode == 1 ? 8 : 0) * density);
        int width = pointMode == 2 && pointNumber > 9 ? size + (int) (6 * density) : size;
        setMeasuredDimension(width, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pointMode == 0) {
            return;
        }
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        if (pointMode == 2) {
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(pointNumber), getWidth() / 2f,
                    getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
