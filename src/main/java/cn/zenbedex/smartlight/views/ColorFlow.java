/*
 * Shows an accent view and a background view from an inflated layout, coloured from the
 * accentColor and bgColor attributes, which default to red and white. Each setter stores the
 * colour and repaints its child at once. setBackgroundColor is overridden, so it tints the inner
 * background view instead of painting this layout. setPixelLength moves two guidelines so the
 * accent strip's length grows in steps of 0.0625 of the layout.
 */
package cn.zenbedex.smartlight.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import cn.zenbedex.smartlight.R;

public class ColorFlow extends ConstraintLayout {
    private int mAccentColor = Color.RED;
    private int mBackgroundColor = Color.WHITE;
    private float mExampleDimension = 0;

    private View mAccent;
    private View mAccentView;
    private View mBackgroundView;

    private OnColorFlowClick clickListener;

    public ColorFlow(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_colorflow_layout, this);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ColorFlow, defStyle, 0);

        // getColor returns the field's starting value when the attribute is absent, so the red and
        // white defaults only apply then.
        mAccentColor = a.getColor(R.styleable.ColorFlow_accentColor, mAccentColor);
        mBackgroundColor = a.getColor(R.styleable.ColorFlow_bgColor, mBackgroundColor);

        // The TypedArray must be recycled once both colours are read; it is not used after this.
        a.recycle();

        // The two child views must be looked up before the setters below, because both setters
        // call methods on them.
        mAccentView = findViewById(R.id.accentView);
        mBackgroundView = findViewById(R.id.bgView);
        setAccentColor(mAccentColor);
        setBackgroundColor(mBackgroundColor);
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public void setAccentColor(int mAccentColor) {
        this.mAccentColor = mAccentColor;

        mAccentView.setBackgroundColor(mAccentColor);
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;

        // The colour goes in as a tint on the child's background, not as a fill on this layout.
        mBackgroundView.setBackgroundTintList(ColorStateList.valueOf(mBackgroundColor));
    }

    /**
     * Example: percent 1 gives start 0.275 and end 0.3375. Percent 4 moves the start back to
     * 0.2125 and gives end 0.2125 + 0.25 = 0.4625. Nothing is clamped, so a percent above 12 puts
     * the end guideline past 1.0.
     */
    public void setPixelLength(int percent){
        Guideline startG = findViewById(R.id.accent_start_guideline);
        Guideline endG = findViewById(R.id.accent_end_guideline);

        double start = 0.275;

        if (percent > 2){
            start -= 0.0625;
        }

        double end = start + (0.0625 * percent);

        startG.setGuidelinePercent((float) start);
        endG.setGuidelinePercent((float) end);

        // Guideline percents change the constraints, and the view is invalidated so the moved
        // strip is drawn.
        invalidate();
    }

    public interface OnColorFlowClick{
        void onAccentColorClick();
        void onBackgroundClick();
    }
}
