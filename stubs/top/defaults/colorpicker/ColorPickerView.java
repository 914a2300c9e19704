/*
 * A small replacement for the colour-picker library's ColorPickerView (top.defaults.colorpicker),
 * which no package registry here serves. It has only the members this app calls: a hue/saturation
 * wheel where a touch picks the hue by its angle and the saturation by its distance from the
 * centre, and observers that get (hsv, fromUser, shouldPropagate).
 */
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /**
     * Gets the picked colour as {hue 0..360, saturation 0..1, value 0..1}. fromUser is true for a
     * touch on the wheel; shouldPropagate is true when the change should be sent on (touches and
     * setColor), false for reset.
     */
    public interface ColorObserver {
        void onColor(float[] hsv, boolean fromUser, boolean shouldPropagate);
    }

    private final List<ColorObserver> observers = new ArrayList<>();
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private int initialColor = Color.WHITE;
    private boolean onlyUpdateOnTouchEventUp = true;

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, radius;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        valuePaint.setColor(Color.BLACK);
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        selectorPaint.setColor(Color.DKGRAY);
    }

    /** Sets the colour the wheel starts at and goes back to on reset(); no observer is told. */
    public void setInitialColor(int color) {
        initialColor = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /** true: a drag reports only when the finger is lifted; false: every move reports too. */
    public void setOnlyUpdateOnTouchEventUp(boolean onlyUpdateOnTouchEventUp) {
        this.onlyUpdateOnTouchEventUp = onlyUpdateOnTouchEventUp;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /** Goes back to the initial colour; observers are told (fromUser false, shouldPropagate false). */
    public void reset() {
        Color.colorToHSV(initialColor, hsv);
        invalidate();
        notifyObservers(false, false);
    }

    /** Moves the wheel to {hue, saturation, value}; observers are told (fromUser false, shouldPropagate true). */
    public void setColor(float[] newHsv) {
        hsv[0] = newHsv[0];
        hsv[1] = newHsv[1];
        hsv[2] = newHsv[2];
        invalidate();
        notifyObservers(false, true);
    }

    public void subscribe(ColorObserver observer) {
        observers.add(observer);
    }

    private void notifyObservers(boolean fromUser, boolean shouldPropagate) {
        for (ColorObserver observer : observers) {
            observer.onColor(hsv.clone(), fromUser, shouldPropagate);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Square: the smaller side, or the width when the height is free.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int innerW = w - getPaddingLeft() - getPaddingRight();
        int innerH = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + innerW / 2f;
        centerY = getPaddingTop() + innerH / 2f;
        radius = Math.min(innerW, innerH) / 2f;
        if (radius <= 0) return;
        // Hue runs clockwise from the 3 o'clock direction, as the sweep gradient draws it.
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        huePaint.setShader(new SweepGradient(centerX, centerY, hues, null));
        // Saturation grows from white at the centre to the full hue at the rim.
        satPaint.setShader(new RadialGradient(centerX, centerY, radius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) return;
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, satPaint);
        valuePaint.setAlpha((int) ((1f - hsv[2]) * 255));
        canvas.drawCircle(centerX, centerY, radius, valuePaint);
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * radius;
        canvas.drawCircle(centerX + (float) (Math.cos(angle) * distance),
                centerY + (float) (Math.sin(angle) * distance),
                selectorPaint.getStrokeWidth() * 3, selectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (radius <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(event.getX(), event.getY());
                if (!onlyUpdateOnTouchEventUp) notifyObservers(true, true);
                return true;
            case MotionEvent.ACTION_UP:
                pick(event.getX(), event.getY());
                notifyObservers(true, true);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Hue from the angle (clockwise from 3 o'clock), saturation from the distance, rim = 1. */
    private void pick(float x, float y) {
        float dx = x - centerX, dy = y - centerY;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) hue += 360f;
        hsv[0] = hue;
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        invalidate();
    }
}
