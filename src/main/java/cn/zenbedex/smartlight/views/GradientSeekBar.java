/*
 * A seek bar whose track is a left-to-right color gradient, with the colors picked by a mode that
 * comes from XML attributes or from the style setters. The attribute constructors read the mode,
 * thumb, corner style and bar height. They then set up the thumb, the layered progress drawable
 * and the range, in that order. setupProgressDrawable rebuilds the layer list from the current
 * mode, end color and height, and it reuses the cached background gradient. Touch handling also
 * feeds a second listener that receives the progress during a drag, throttled by
 * EVENT_MIN_INTERVAL.
 */
package cn.zenbedex.smartlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import cn.zenbedex.smartlight.R;

public class GradientSeekBar extends AppCompatSeekBar {


    /**
     * Gets throttled progress reports while the user drags. It is separate from the standard seek
     * bar change listener, and both can be set at once.
     */
    public interface OnProgressIntervalChangeListener {
        void onProgressIntervalChanged(SeekBar seekBar, int progress);
    }

    /**
     * A move event is forwarded only when more than 33 ms have passed since the last forwarded
     * one, which is at most about 30 reports per second.
     */
    public static final int EVENT_MIN_INTERVAL = 33; // in ms

    /**
     * Values of the gsb_mode attribute. They select the gradient colors in
     * setupProgressBgDrawableGradient and the range in setupMinMax. NONE is the default and the
     * only mode that gets a solid fill layer.
     */
    private static final int POWER = 0, CCT_2880 = 1, HUE = 2, GM = 3, SAT = 4, NONE = 5, CCT_3256 = 6;
    /**
     * Values of gsb_radius_mode. CIRCLE rounds the track with half its height; any other value
     * uses one sixteenth of the height.
     */
    private static final int CIRCLE = 0, SQUARE = 1;

    /**
     * Background track layer. It is created on the first setup and afterwards only recolored in
     * place, so it stays the same object inside the layer list.
     */
    private GradientDrawable mProgressBgDrawable;

    /**
     * Layer list loaded once from gradient_seekbar_progress. Its background and progress layers
     * are replaced on every setupProgressDrawable call.
     */
    private LayerDrawable mProgressDrawable;
    private int mThumbResId;
    /**
     * Last color of the POWER and SAT gradients. setGradientEndColor and setSatStyle set it, and
     * it is read again whenever the cached background is recolored.
     */
    private int mEndResColor;
    private int mRadiusMode;
    /**
     * Track thickness in pixels. The corner radius is also derived from it.
     */
    private float mProgressHeight;
    private int mMode;

    /**
     * Range bounds given through setProgressMin and setProgressMax. -1 means unset, and the range
     * is applied only once both are set.
     */
    private int mMin = -1;
    private int mMax = -1;

    /**
     * True from ACTION_DOWN until ACTION_UP, so moves are forwarded only during a touch that began
     * on this bar.
     */
    private boolean isScrollStart = false;

    private long lastPassedEventTime = 0;
    private OnProgressIntervalChangeListener mIntervalChangeListener;

    /**
     * Reads no attributes and builds no drawables, so the fields keep their defaults (mode 0,
     * which is POWER, height 0) until a setter runs.
     */
    public GradientSeekBar(Context context) {
        super(context);
    }

    public GradientSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default height is 6 dp, for example 18 px on a screen with density 3. Mode, corner
        // style and height must be read before setupProgressDrawable, which uses all three.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientSeekBar, 0, 0);
        try {
            mMode = ta.getInteger(R.styleable.GradientSeekBar_gsb_mode, NONE);
            mThumbResId = ta.getResourceId(R.styleable.GradientSeekBar_gsb_thumb, R.drawable.thumb_seek_bar);
            mRadiusMode = ta.getInteger(R.styleable.GradientSeekBar_gsb_radius_mode, CIRCLE);
            float scale = getContext().getResources().getDisplayMetrics().density;
            mProgressHeight = ta.getDimension(R.styleable.GradientSeekBar_gsb_progress_height, 6 * scale);
            setupStyle();
            setupProgressDrawable();
            setupMinMax();
        } finally {
            // Recycling in finally returns the TypedArray even if one of the setup steps throws.
            ta.recycle();
        }
    }


    public GradientSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr goes only to the superclass; the GradientSeekBar attributes are read with
        // no default style.
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientSeekBar, 0, 0);

        try {
            mMode = ta.getInteger(R.styleable.GradientSeekBar_gsb_mode, NONE);
            mThumbResId = ta.getResourceId(R.styleable.GradientSeekBar_gsb_thumb, R.drawable.thumb_seek_bar);
            mRadiusMode = ta.getInteger(R.styleable.GradientSeekBar_gsb_radius_mode, CIRCLE);
            float scale = getContext().getResources().getDisplayMetrics().density;
            mProgressHeight = ta.getDimension(R.styleable.GradientSeekBar_gsb_progress_height, 6 * scale);
            setupStyle();
            setupProgressDrawable();
            setupMinMax();
        } finally {
            ta.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The platform seek bar handles the event first, so getProgress() already includes this
        // move when the listener runs. Returning true keeps the gesture on this view whatever the
        // superclass returned.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isScrollStart = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if(mIntervalChangeListener != null && isScrollStart) {
                    long newEventTime = System.currentTimeMillis();
                    // Called with the current progress at most once per EVENT_MIN_INTERVAL.
                    if ((newEventTime - lastPassedEventTime) > EVENT_MIN_INTERVAL) {
                        lastPassedEventTime = newEventTime;
                        mIntervalChangeListener.onProgressIntervalChanged(this, getProgress());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isScrollStart) {
                    isScrollStart = false;
                }
                break;
        }
        return true;
    }

    /**
     * After refreshing the background, the progress layer is chosen by mode. NONE gets a
     * primary-color rounded fill clipped from the start edge, and every other mode gets no
     * progress layer, so only the gradient and thumb show. setProgressDrawable is called every
     * time so the bar takes up the changed layers.
     */
    public void setupProgressDrawable() {
        if (mProgressDrawable == null) {
            mProgressDrawable = (LayerDrawable) AppCompatResources.getDrawable(getContext(), R.drawable.gradient_seekbar_progress);
        }
        setupProgressBgDrawableGradient();
        setupProgressBgDrawableHeight();
        mProgressDrawable.setDrawableByLayerId(android.R.id.background, mProgressBgDrawable);
        if (mMode == NONE) {
            GradientDrawable progressDrawable = new GradientDrawable();
            progressDrawable.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            if (mRadiusMode == CIRCLE) {
                progressDrawable.setCornerRadius(mProgressHeight / 2);
            } else {
                progressDrawable.setCornerRadius(mProgressHeight / 16);

            }
            // getWidth() is 0 before the first layout pass, so during construction this intrinsic
            // size has width 0.
            progressDrawable.setSize(getWidth(), (int) mProgressHeight);
            // The seek bar sets this clip's level from the progress, so the fill covers that
            // fraction of the track from the start edge.
            ClipDrawable clip = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
            mProgressDrawable.setDrawableByLayerId(android.R.id.progress, clip);
        } else {
            mProgressDrawable.setDrawableByLayerId(android.R.id.progress, null);
        }
        setProgressDrawable(mProgressDrawable);
    }

    public void setThumbDrawable(int drawableId) {
        // AppCompatResources lets vector drawables load on older platform versions.
        Drawable thumb = AppCompatResources.getDrawable(getContext(), drawableId);
        setThumb(thumb);
    }

    private void setupStyle() {
        // With no view background and no split track, the thumb is drawn straight over the track
        // without a gap cut around it.
        setBackground(null);
        setSplitTrack(false);
        setThumbDrawable(mThumbResId);
    }

    /**
     * Sets the range per mode and starts the progress at the maximum: 0..96 for both CCT modes,
     * 0..360 for HUE, and 0..100 for POWER, GM and SAT. Only the constructors call it, so later
     * style setters keep the range set at construction.
     */
    private void setupMinMax() {
        if (mMode == CCT_2880) {
            this.setMax(96);
            this.setProgress(96);
        } else if (mMode == HUE) {
            this.setMax(360);
            this.setProgress(360);
        } else if (mMode == CCT_3256) {
            this.setMax(96);
            this.setProgress(96);
        } else if (mMode == NONE) {
            // Example: with min 20 and max 80, the bar runs 0..60 and starts at 60.
            if (mMin != -1 && mMax != -1) {
                this.setMax(mMax - mMin);
                this.setProgress(mMax - mMin);
            }
        } else {
            this.setMax(100);
            this.setProgress(100);
        }
    }

    /**
     * On the first call, builds the gradient for the current mode; later calls only recolor it.
     * POWER and SAT end at mEndResColor, so they can be retinted; the CCT, GM and HUE colors are
     * fixed. NONE, or any unknown mode, gets a plain white track and returns early.
     */
    private void setupProgressBgDrawableGradient() {
        if (mProgressBgDrawable == null) {
            int[] colors;
            if (mMode == POWER) {
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.power_dark), ContextCompat.getColor(getContext(), R.color.white)};
                // White is stored as the initial end color, so later recolors keep white until a
                // caller supplies another color.
                mEndResColor = ContextCompat.getColor(getContext(), R.color.white);
            } else if (mMode == CCT_2880) {
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.ct_warm), ContextCompat.getColor(getContext(), R.color.ct_neutral), ContextCompat.getColor(getContext(), R.color.ct_cold)};
            } else if (mMode == CCT_3256) {
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.ct_light_warm), ContextCompat.getColor(getContext(), R.color.ct_neutral), ContextCompat.getColor(getContext(), R.color.ct_light_cold)};
            } else if (mMode == GM) {
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.gm_red), ContextCompat.getColor(getContext(), R.color.gm_neutral), ContextCompat.getColor(getContext(), R.color.gm_green)};
            } else if (mMode == SAT) {
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.red)};
                mEndResColor = ContextCompat.getColor(getContext(), R.color.red);
            } else if (mMode == HUE) {
                // The hue track starts and ends with red, matching the 0..360 range in which 0 and
                // 360 are the same hue.
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.red), ContextCompat.getColor(getContext(), R.color.yellow), ContextCompat.getColor(getContext(), R.color.green), ContextCompat.getColor(getContext(), R.color.cyan), ContextCompat.getColor(getContext(), R.color.blue), ContextCompat.getColor(getContext(), R.color.purple), ContextCompat.getColor(getContext(), R.color.red)};
            } else {
                mProgressBgDrawable = new GradientDrawable();
                mProgressBgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
                mProgressBgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                if (!this.isEnabled()) {
                    mProgressBgDrawable.setAlpha(128);
                } else {
                    mProgressBgDrawable.setAlpha(255);
                }
                return;
            }
            mProgressBgDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            if (!this.isEnabled()) {
                mProgressBgDrawable.setAlpha(128);
            } else {
                mProgressBgDrawable.setAlpha(255);
            }
        } else {
            // Recolor path: the existing drawable is changed in place, and only the branch for the
            // current mode applies.
            if (mMode == POWER) {
                int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.power_dark), mEndResColor};
                mProgressBgDrawable.setColors(colors);
            }

            if (mMode == SAT) {
                int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.white), mEndResColor};
                mProgressBgDrawable.setColors(colors);
            }

            if (mMode == CCT_2880) {
                int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.ct_warm), ContextCompat.getColor(getContext(), R.color.ct_neutral), ContextCompat.getColor(getContext(), R.color.ct_cold)};
                mProgressBgDrawable.setColors(colors);
                mProgressBgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (mMode == CCT_3256) {
                int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.ct_light_warm), ContextCompat.getColor(getContext(), R.color.ct_neutral), ContextCompat.getColor(getContext(), R.color.ct_light_cold)};
                mProgressBgDrawable.setColors(colors);
                mProgressBgDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            }

            if (mMode == HUE) {
                int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.red), ContextCompat.getColor(getContext(), R.color.yellow), ContextCompat.getColor(getContext(), R.color.green), ContextCompat.getColor(getContext(), R.color.cyan), ContextCompat.getColor(getContext(), R.color.blue), ContextCompat.getColor(getContext(), R.color.purple), ContextCompat.getColor(getContext(), R.color.red)};
                mProgressBgDrawable.setColors(colors);
            }

            if (mMode == GM) {
                int[] colors = new int[]{ContextCompat.getColor(getContext(), R.color.gm_red), ContextCompat.getColor(getContext(), R.color.gm_neutral), ContextCompat.getColor(getContext(), R.color.gm_green)};
                mProgressBgDrawable.setColors(colors);
            }
        }

        // The alpha is applied again here, so a recolor also reflects the current enabled state:
        // half transparent when disabled.
        if (!this.isEnabled()) {
            mProgressBgDrawable.setAlpha(128);
        } else {
            mProgressBgDrawable.setAlpha(255);
        }
    }

    /**
     * Example: with an 18 px height, CIRCLE gives radius 9, which makes fully round ends, and the
     * other mode gives 1.125.
     */
    private void setupProgressBgDrawableHeight() {
        if (mRadiusMode == CIRCLE) {
            mProgressBgDrawable.setCornerRadius(mProgressHeight / 2);
        } else {
            mProgressBgDrawable.setCornerRadius(mProgressHeight / 16);
        }
        mProgressBgDrawable.setSize(getWidth(), (int) mProgressHeight);
    }

    /**
     * Rebuilds the whole progress drawable. The color only shows in POWER and SAT modes, because
     * only those gradients read mEndResColor.
     */
    public void setGradientEndColor(int gradientEndColor) {
        this.mEndResColor = gradientEndColor;
        setupProgressDrawable();
    }

    /**
     * Height is in pixels. The corner radius and layer size follow it on the rebuild.
     */
    public void setBarHeight(float height) {
        this.mProgressHeight = height;
        setupProgressDrawable();
    }

    /**
     * Applies in any mode. Example: setProgressMin(20) and then setProgressMax(80) give max 60
     * with progress 60; setting only one of them leaves the range untouched.
     */
    public void setProgressMax(int max) {
        mMax = max;
        if (mMin != -1 && mMax != -1) {
            setMax(mMax - mMin);
            setProgress(mMax - mMin);
        }
    }

    public void setProgressMin(int min) {
        mMin = min;
        if (mMin != -1 && mMax != -1) {
            setMax(mMax - mMin);
            setProgress(mMax - mMin);
        }
    }

    /**
     * Switches the gradient and rebuilds the layers, which also removes a NONE-mode fill layer.
     * The range is not changed.
     */
    public void setCctStyle2880() {
        mMode = CCT_2880;
        setupProgressDrawable();
    }

    public void setCctStyle3256() {
        mMode = CCT_3256;
        setupProgressDrawable();
    }

    /**
     * Only refreshes the background gradient, which is the same object inside the layer list.
     * Unlike the CCT setters, it leaves the progress layer as it is.
     */
    public void setRainbowStyle() {
        mMode = HUE;
        setupProgressBgDrawableGradient();
    }

    public void setGMStyle() {
        mMode = GM;
        setupProgressBgDrawableGradient();
    }

    /**
     * The end color is stored before the refresh so the new gradient already ends at it.
     */
    public void setSatStyle(int maxSatColor) {
        mMode = SAT;
        mEndResColor = maxSatColor;
        setupProgressBgDrawableGradient();
    }

    public void setOnProgressIntervalChangeListener(OnProgressIntervalChangeListener intervalChangeListener) {
        mIntervalChangeListener = intervalChangeListener;
    }
}
