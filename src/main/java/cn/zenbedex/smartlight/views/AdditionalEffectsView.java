/*
 * Inflates the additional-effects layout into this ConstraintLayout and keeps references to its
 * controls: a segmented type selector with four radio buttons, and four gradient seek bars, each
 * with its own value label. All three constructors funnel into init, so the children exist as soon
 * as the view is built, whether from code or from XML. The view starts with the "none" type
 * checked. The references are stored here, but the shown code attaches no listeners to them.
 */
package cn.zenbedex.smartlight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zenbedex.smartlight.R;

public class AdditionalEffectsView extends ConstraintLayout {

    private SegmentedGroup mTypeGroup;
    private GradientSeekBar mPeriodBar;
    private GradientSeekBar mRatioBar;
    private GradientSeekBar mSpeedBar;
    private GradientSeekBar mPulsePerMinBar;

    private TextView mPeriodValueTv;
    private TextView mRatioValueTv;
    private TextView mSpeedValueTv;
    private TextView mPulseValueTv;

    private RadioButton mTypeNoneBtn;
    private RadioButton mTypeFlashBtn;
    private RadioButton mTypeRandomFlashBtn;
    private RadioButton mTypePulse;

    public AdditionalEffectsView(Context context) {
        super(context);
        init(null, 0);
    }

    public AdditionalEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdditionalEffectsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Passing this as the root attaches the layout's children directly under this view, which
        // is why the findViewById calls below can find them.
        inflate(getContext(), R.layout.view_additional_effects_layout, this);

        mTypeGroup = findViewById(R.id.additional_type);
        mPeriodBar = findViewById(R.id.flash_bar_additional_efx);
        mRatioBar = findViewById(R.id.ld_ratio_bar_additional_efx);
        mSpeedBar = findViewById(R.id.random_flash_bar_additional_efx);
        mPulsePerMinBar = findViewById(R.id.pulse_bar_additional_efx);
        mPeriodValueTv = findViewById(R.id.flash_value_additional_efx);
        mRatioValueTv = findViewById(R.id.ld_ratio_value_additional_efx);
        mSpeedValueTv = findViewById(R.id.random_flash_value_additional_efx);
        mPulseValueTv = findViewById(R.id.pulse_value_additional_efx);
        mTypeNoneBtn = findViewById(R.id.type_none_btn);
        mTypeFlashBtn = findViewById(R.id.type_falsh_btn);
        mTypeRandomFlashBtn = findViewById(R.id.type_random_flash_btn);
        mTypePulse = findViewById(R.id.type_pulse_btn);


        // If the inflated layout has no type_none_btn, findViewById returns null and this call
        // throws during construction.
        mTypeNoneBtn.setChecked(true);
    }
}
