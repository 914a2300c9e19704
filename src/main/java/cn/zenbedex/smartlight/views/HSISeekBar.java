/*
 * A compound view that inflates hsi_seekbar with three GradientSeekBars, for intensity, hue and
 * saturation, and keeps their gradients linked. Moving hue retints the saturation end to the fully
 * saturated hue and the intensity end to that hue at the current saturation. Moving saturation
 * retints the intensity end. Optional TextViews show the values. The outside listener hears only
 * when a touch ends: first the bar-specific callback, then onAnyStopTrackingTouch.
 */
package cn.zenbedex.smartlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenbedex.smartlight.R;

public class HSISeekBar extends LinearLayout {

    public interface OnHSISeekbarChangeListener {
        void onHueStopTrackingTouch(SeekBar seekBar);

        void onIntensityStopTrackingTouch(SeekBar seekBar);

        void onSaturationStopTrackingTouch(SeekBar seekBar);
        void onAnyStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Looked up by id right after inflation and used at once in postSetup, so the layout must
     * contain all three ids.
     */
    private GradientSeekBar mIntensityBar, mHueBar, mSaturationBar;

    /**
     * Track thickness passed to each bar.
     */
    private float mBarHeight;
    /**
     * View height given to each bar through its layout params; it is truncated to whole pixels.
     */
    private float mBgHeight;

    private int mSaturationEndColor = Color.RED;
    private int mPowerEndColor = Color.RED;

    private OnHSISeekbarChangeListener mListener;

    private TextView mPowerTextView;
    private TextView mHueTextView;
    private TextView mSaturationTextView;

    /**
     * Selectors for setProgress and getProgress.
     */
    public static final int INTENSITY_BAR = 0;
    public static final int HUE_BAR = 1;
    public static final int SATURATION_BAR = 2;


    public HSISeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public HSISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HSISeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflates first so findViewById can find the bars, then reads the attributes and recycles
        // them before wiring the bars up.
        inflate(getContext(), R.layout.hsi_seekbar, this);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HSISeekBar, defStyle, 0);

        mSaturationEndColor = a.getColor(R.styleable.HSISeekBar_startColor, Color.RED);
        // Both end colors come from the same startColor attribute, so they start equal.
        mPowerEndColor = a.getColor(R.styleable.HSISeekBar_startColor, Color.RED);
        // The default bar height is 5 dp.
        mBarHeight = a.getDimension(R.styleable.HSISeekBar_barHeight, 5 * getContext().getResources().getDisplayMetrics().density);
        mBgHeight = a.getDimension(R.styleable.HSISeekBar_bgHeight, getContext().getResources().getDimension(R.dimen.card_bar_height));

        a.recycle();

        mIntensityBar = findViewById(R.id.power_bar_hsi);
        mHueBar = findViewById(R.id.hue_bar_hsi);
        mSaturationBar = findViewById(R.id.saturation_bar_hsi);

        postSetup();
    }

    /**
     * End colors and heights are applied before the listeners are attached.
     */
    private void postSetup() {
        setupSaturationEndColors();
        setupPowerEndColors();
        setupDimensions();
        setupBarListeners();
    }

    private void setupSaturationEndColors() {
        mSaturationBar.setGradientEndColor(mSaturationEndColor);
    }

    private void setupPowerEndColors() {
        mIntensityBar.setGradientEndColor(mPowerEndColor);
    }

    private void setupDimensions() {
        mIntensityBar.setBarHeight(mBarHeight);
        mHueBar.setBarHeight(mBarHeight);
        mSaturationBar.setBarHeight(mBarHeight);

        // Changing the height in the layout params and setting them back makes the new height take
        // effect on the next layout.
        ViewGroup.LayoutParams ppb = mIntensityBar.getLayoutParams();
        ppb.height = (int) mBgHeight;
        mIntensityBar.setLayoutParams(ppb);

        ViewGroup.LayoutParams hpb = mHueBar.getLayoutParams();
        hpb.height = (int) mBgHeight;
        mHueBar.setLayoutParams(hpb);

        ViewGroup.LayoutParams spb = mSaturationBar.getLayoutParams();
        spb.height = (int) mBgHeight;
        mSaturationBar.setLayoutParams(spb);
    }

    /**
     * Stores the color and retints the saturation bar at once, by rebuilding its drawable.
     */
    public void setSaturationEndColor(int color) {
        mSaturationEndColor = color;
        setupSaturationEndColors();
    }

    public void setPowerEndColor(int color) {
        mPowerEndColor = color;
        setupPowerEndColors();
    }

    private void setupBarListeners() {
        mHueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: at hue 120 and saturation 50, the saturation bar ends at HSV(120, 1,
                // 1), pure green. The intensity bar ends at HSV(120, 0.5, 1).
                setSaturationEndColor(Color.HSVToColor(new float[]{seekBar.getProgress(), 1f, 1f}));
                // Saturation progress 0..100 is divided by 100 to get HSV saturation 0..1.
                setPowerEndColor(Color.HSVToColor(new float[]{seekBar.getProgress(), mSaturationBar.getProgress() / 100f, 1f}));
                if (mHueTextView != null) {
                    String marker = seekBar.getProgress() + "°";
                    mHueTextView.setText(marker);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onHueStopTrackingTouch(seekBar);
                    mListener.onAnyStopTrackingTouch(seekBar);
                }
            }
        });

        mIntensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mPowerTextView != null) {
                    String ppbMarker = seekBar.getProgress() + "%";
                    mPowerTextView.setText(ppbMarker);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onIntensityStopTrackingTouch(seekBar);
                    mListener.onAnyStopTrackingTouch(seekBar);
                }
            }
        });

        mSaturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mSaturationTextView != null) {
                    String spbMarker = seekBar.getProgress() + "%";
                    mSaturationTextView.setText(spbMarker);
                }
                // Same formula as in the hue listener, so the intensity end color follows
                // whichever of the two bars moved last.
                setPowerEndColor(Color.HSVToColor(new float[]{mHueBar.getProgress(), seekBar.getProgress() / 100f, 1f}));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onSaturationStopTrackingTouch(seekBar);
                    mListener.onAnyStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setBarChangeListener(OnHSISeekbarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Unknown selectors are ignored. A changed value goes through the bar listeners, so labels and
     * colors update as they do for a drag.
     */
    public void setProgress(int type, int value) {
        switch (type) {
            case INTENSITY_BAR:
                mIntensityBar.setProgress(value);
                break;
            case HUE_BAR:
                mHueBar.setProgress(value);
                break;
            case SATURATION_BAR:
                mSaturationBar.setProgress(value);
                break;
            default:
                break;
        }
    }

    public int getProgress(int bar) {
        switch (bar) {
            case INTENSITY_BAR:
                return mIntensityBar.getProgress();
            case HUE_BAR:
                return mHueBar.getProgress();
            case SATURATION_BAR:
                return mSaturationBar.getProgress();
            default:
                // -1 is returned for an unknown selector.
                return -1;
        }
    }

    /**
     * The label is only stored; its text changes on the next intensity change, not now.
     */
    public void setIntenLabel(TextView powerLabel) {
        mPowerTextView = powerLabel;
    }

    public void setHueLabel(TextView hueLabel) {
        mHueTextView = hueLabel;
    }

    public void setSaturationLabel(TextView saturationLabel) {
        mSaturationTextView = saturationLabel;
    }

    /**
     * Moves hue to 360 and both percentage bars to 100. The bar listeners then update labels and
     * end colors for the new values.
     */
    public void resetProgress() {
        mIntensityBar.setProgress(100);
        mHueBar.setProgress(360);
        mSaturationBar.setProgress(100);
    }
}
