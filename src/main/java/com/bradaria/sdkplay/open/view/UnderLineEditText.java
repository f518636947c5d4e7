/*
 * Draws a gray line two pixels wide along the bottom edge, after the normal EditText drawing. The
 * line is offset by the scroll position so it stays at the visible bottom.
 */
package com.bradaria.sdkplay.open.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText drawn with a line under its text.
 */
public class UnderLineEditText extends EditText {
    private final Paint linePaint = new Paint();

    public UnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas coordinates include scrolling, hence getScrollY. Example: height 100 with no
        // scroll puts the line at y 99, the last pixel row.
        int y = getHeight() - 1 + getScrollY();
        // Starting at getScrollX keeps the line across the visible width when the text is scrolled
        // sideways.
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, linePaint);
    }
}
