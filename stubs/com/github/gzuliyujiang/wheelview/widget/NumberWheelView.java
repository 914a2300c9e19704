/*
 * A small replacement for the wheel-picker library's NumberWheelView
 * (com.github.gzuliyujiang.wheelview), which no package registry here serves. It has only the
 * members this app calls: a vertical wheel over a number range (items are Integers) or over a
 * list (items shown by toString()); the middle row is the current item, a vertical drag turns
 * the wheel one row per row height, and setDefaultPosition moves it.
 */
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NumberWheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    private List<?> data = new ArrayList<>();
    private int position;
    private float scrollOffset;
    private float lastY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;

    public NumberWheelView(Context context) {
        this(context, null);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTypeface(Typeface.DEFAULT_BOLD);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        rowHeight = textSize * 2;
    }

    /** Items min, min+step, ... up to max, as Integers; the wheel goes to the first one. */
    public void setRange(int min, int max, int step) {
        List<Integer> numbers = new ArrayList<>();
        for (int n = min; n <= max; n += step) {
            numbers.add(n);
        }
        setData(numbers, 0);
    }

    public void setData(List<?> data, int defaultPosition) {
        this.data = data;
        requestLayout();
        setDefaultPosition(defaultPosition);
    }

    /** Moves the wheel to this position (clamped to the items). */
    public void setDefaultPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    /** The item in the middle row, or null when there are no items. */
    public Object getCurrentItem() {
        return data.isEmpty() ? null : data.get(position);
    }

    public int getCurrentPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = selectedPaint.measureText("000");
        for (Object item : data) {
            widest = Math.max(widest, selectedPaint.measureText(String.valueOf(item)));
        }
        int width = (int) (widest + rowHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (rowHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
        float textShift = -(selectedPaint.descent() + selectedPaint.ascent()) / 2;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = position + i;
            if (index < 0 || index >= data.size()) continue;
            float y = centerY + i * rowHeight + scrollOffset;
            canvas.drawText(String.valueOf(data.get(index)), centerX, y + textShift,
                    i == 0 ? selectedPaint : textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down shows earlier items, dragging up later ones.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                while (scrollOffset > rowHeight / 2 && position > 0) {
                    position--;
                    scrollOffset -= rowHeight;
                }
                while (scrollOffset < -rowHeight / 2 && position < data.size() - 1) {
                    position++;
                    scrollOffset += rowHeight;
                }
                // At either end the wheel does not turn further.
                if ((position == 0 && scrollOffset > 0) || (position == data.size() - 1 && scrollOffset < 0)) {
                    scrollOffset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the row in the middle.
                scrollOffset = 0;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
