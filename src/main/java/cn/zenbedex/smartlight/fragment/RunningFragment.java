/*
 * Edits a running effect's two colours and its motion settings, and sends each change through
 * notifyListenerAndViewModel. The feature arrives as bytes in the arguments and is rebuilt by
 * setPixelFeature. onViewCreated then fills per-colour caches from it and binds the bars before
 * the mode selector, whose first check draws everything. The colour, saturation and power bars
 * always act on mSelectedColor, writing both the cache and the feature. A colour's stored value
 * decides its mode, so switching mode writes the new mode's cached value into the feature.
 */
package cn.zenbedex.smartlight.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.entity.pixels.RunningFeature;
import cn.zenbedex.smartlight.util.Util;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

/**
 * Settings page for the running effect: a background colour and an accent colour (index 0 and 1,
 * as in RunningFeature), each in HSI or CCT, plus speed, accent length, direction, symmetry and
 * gradient. Tapping a colour indicator picks the colour the bars edit.
 */
public class RunningFragment extends SinglePixelFragment {

    /**
     * Middle of the 0..200 GM range; the mid button, labelled 0.0, highlights it and restores it.
     */
    private static final int GM_NEUTRAL = 100;

    private RunningFeature mRunningFeature;
    /**
     * 0 or 1, indexing both the feature's colours and the caches below; the page opens on the
     * accent colour.
     */
    private int mSelectedColor = RunningFeature.ACCENT_COLOR;

    private View[] mColorIndicators;
    private RadioButton mHsiModeBtn, mCctModeBtn;
    private GradientSeekBar mColorBar, mSatBar, mPowerBar;
    private TextView mColorValueText, mSatValueText, mPowerValueText;
    private Button mMidBtn;

    // Per-colour caches so a mode switch restores each mode's values: hue 0..360, sat 0..100,
    // CCT as bar progress 0..104 (feature value - 361), GM 0..200 with 100 neutral.
    private final int[] hues = new int[]{240, 0};
    private final int[] sats = new int[]{100, 100};
    private final int[] ccts = new int[]{0, 0};
    private final int[] gms = new int[]{GM_NEUTRAL, GM_NEUTRAL};

    public RunningFragment() {
        // Required empty public constructor
    }

    public static RunningFragment newInstance(PixelFeature feature) {
        RunningFragment fragment = new RunningFragment();
        Bundle args = new Bundle();
        // Only the feature's bytes travel in the arguments, so the fragment can be recreated from
        // its bundle; setPixelFeature rebuilds the object.
        args.putByteArray(BYTE_DATA, feature.getBytes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setPixelFeature() {
        // Without arguments mRunningFeature stays null, and onViewCreated dereferences it, so the
        // page must be created through newInstance.
        if (getArguments() != null) {
            mRunningFeature = new RunningFeature(getArguments().getByteArray(BYTE_DATA));
            // _feature points to the same object, so edits made through mRunningFeature are
            // visible through it.
            _feature = mRunningFeature;
        }
    }

    @Override
    protected void setPlayBtnId(View view) {
        _playBtn = view.findViewById(R.id.play_btn_running);
    }

    @Override
    protected void setOnOffBtnId(View view) {
        _lightUpBtn = view.findViewById(R.id.on_btn_running);
        _blackOutBtn = view.findViewById(R.id.off_btn_running);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_running, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The mode selector comes last: its first check fills the bars and uses every view.
        super.onViewCreated(view, savedInstanceState);
        // The caches are filled first because the mode selector's first check reads them.
        initCaches();
        initPowerBar(view);
        initColorBar(view);
        initSatBar(view);
        initMidButton(view);
        initSpeedBar(view);
        initLengthBar(view);
        initDirectionBtn(view);
        initSymmetricBtn(view);
        initGradientBtn(view);
        initColorIndicators(view);
        initModeSelector(view);
    }

    private void initCaches() {
        for (int i = 0; i < 2; i++) {
            int color = mRunningFeature.getColor(i);
            // A colour whose stored value is neither HSI nor CCT keeps the default cache values.
            if (mRunningFeature.isHSI(i)) {
                hues[i] = color;
                sats[i] = mRunningFeature.getSatOrGM(i);
            } else if (mRunningFeature.isCCT(i)) {
                // Feature values 361..465 become bar progress 0..104, e.g. a stored 400 caches 39.
                ccts[i] = color - 361;
                gms[i] = mRunningFeature.getSatOrGM(i);
            }
        }
    }

    private void initColorIndicators(View view) {
        mColorIndicators = new View[]{view.findViewById(R.id.color_bg_indicator_running),
                view.findViewById(R.id.color_acc_indicator_running)};
        for (int i = 0; i < 2; i++) {
            final int index = i;
            // Selecting a colour checks the mode button that matches it, which reloads the bars
            // with that colour's values.
            mColorIndicators[i].setOnClickListener(v -> {
                mSelectedColor = index;
                updateModeSelector();
            });
            // Each indicator is painted once here; afterwards it follows every bar change.
            updateColorIndicator(i);
        }
    }

    private void updateColorIndicator(int index) {
        float[] hsv = new float[3];
        int color = mRunningFeature.getColor(index);
        // Values up to 360 are a hue, with saturation 0..100 scaled to 0..1. Values 361..465 are a
        // CCT, converted to a colour from its progress 0..104, e.g. 361 is progress 0.
        if (color <= 360) {
            hsv[0] = color;
            hsv[1] = mRunningFeature.getSatOrGM(index) / 100f;
        } else if (color <= 465) {
            Color.colorToHSV(Util.calculateColorTemperatureTintByProgress(color - 361, 104), hsv);
        }
        // Brightness comes from the power in both modes, e.g. power 50 gives 0.5; above 465, hue
        // and saturation stay 0, giving a grey.
        hsv[2] = mRunningFeature.getPower(index) / 100f;
        mColorIndicators[index].setBackgroundTintList(ColorStateList.valueOf(Color.HSVToColor(hsv)));
        // The colour being edited is shown full, the other one faded.
        mColorIndicators[index].setAlpha(index == mSelectedColor ? 1f : 0.4f);
    }

    /**
     * Checks the mode button of the selected colour; checking one that is already checked fires no
     * listener, so the bars are refreshed directly then.
     */
    private void updateModeSelector() {
        // A colour that is not CCT gets the HSI button, including stored values above 465.
        RadioButton target = mRunningFeature.isCCT(mSelectedColor) ? mCctModeBtn : mHsiModeBtn;
        if (target.isChecked()) {
            updateUIProgress();
        } else {
            target.setChecked(true);
        }
        // Mode changes are sent only once the first check during setup is done.
        _firstInit = false;
    }

    private void initModeSelector(View view) {
        SegmentedGroup modeGroup = view.findViewById(R.id.color_mode_running);
        mHsiModeBtn = view.findViewById(R.id.mode_hsi_btn_running);
        mCctModeBtn = view.findViewById(R.id.mode_cct_btn_running);
        TextView colorLabel = view.findViewById(R.id.color_lbl_running);
        TextView satLabel = view.findViewById(R.id.sat_lbl_running);

        // Runs on every mode check, whether from the user or from updateModeSelector.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.mode_hsi_btn_running) {
                // Max before progress, so a hue above 104 is not clamped.
                mColorBar.setMax(360);
                mColorBar.setRainbowStyle();
                mSatBar.setMax(100);
                // The saturation bar fades towards the cached hue at full saturation.
                mSatBar.setSatStyle(Color.HSVToColor(new float[]{hues[mSelectedColor], 1f, 1f}));
                mMidBtn.setVisibility(View.GONE);
                // Writing the cached hue back into the feature is what puts this colour in HSI
                // mode, since the stored value decides the mode.
                mRunningFeature.setHue(mSelectedColor, hues[mSelectedColor]);
                mRunningFeature.setSat(mSelectedColor, sats[mSelectedColor]);
                colorLabel.setText(R.string.hsi);
                satLabel.setText(R.string.sat);
            } else if (checkedId == R.id.mode_cct_btn_running) {
                // 105 steps, mapping to the stored CCT values 361..465.
                mColorBar.setMax(104);
                mColorBar.setCctStyle2880();
                // GM runs 0..200 with 100 as neutral, so the mid button is shown only in this
                // mode.
                mSatBar.setMax(2 * GM_NEUTRAL);
                mSatBar.setGMStyle();
                mMidBtn.setVisibility(View.VISIBLE);
                // Stored as cache plus 361, e.g. progress 20 becomes 381, which puts the colour in
                // CCT mode.
                mRunningFeature.setHue(mSelectedColor, ccts[mSelectedColor] + 361);
                mRunningFeature.setSat(mSelectedColor, gms[mSelectedColor]);
                colorLabel.setText(R.string.cct);
                satLabel.setText(R.string.gm);
            }
            // Nothing is sent during setup; updateModeSelector clears _firstInit after this first
            // check.
            if (!_firstInit) notifyListenerAndViewModel();

            // Drawables are rebuilt after the max and style changes and before the progress is
            // set.
            mColorBar.setupProgressDrawable();
            mSatBar.setupProgressDrawable();
            mPowerBar.setupProgressDrawable();
            // Loads the bars from the caches of the newly checked mode.
            updateUIProgress();
        });

        // Performs the first check, which fills every bar.
        updateModeSelector();
    }

    private void updateUIProgress() {
        // setProgress from code calls the bar listeners with fromUser false, so texts and
        // indicators update without writing the feature.
        mPowerBar.setProgress(mRunningFeature.getPower(mSelectedColor));
        mPowerValueText.setText(mRunningFeature.getPower(mSelectedColor) + "%");
        if (mRunningFeature.isHSI(mSelectedColor)) {
            mColorBar.setProgress(hues[mSelectedColor]);
            mSatBar.setProgress(sats[mSelectedColor]);
        } else if (mRunningFeature.isCCT(mSelectedColor)) {
            mColorBar.setProgress(ccts[mSelectedColor]);
            mSatBar.setProgress(gms[mSelectedColor]);
            // The mid button is restyled only in CCT mode, where it is visible.
            updateMidButton(gms[mSelectedColor]);
        }
        // The texts are set from the feature as well, because a progress equal to the current one
        // does not reach the listeners.
        mColorValueText.setText(mRunningFeature.getColorValueString(mSelectedColor));
        mSatValueText.setText(mRunningFeature.getSatGMValueString(mSelectedColor));
        // Both indicators are redrawn so the full and faded states follow a new selection.
        for (int i = 0; i < 2; i++) {
            updateColorIndicator(i);
        }
    }

    private void initPowerBar(View view) {
        mPowerValueText = view.findViewById(R.id.power_value_running);
        mPowerBar = view.findViewById(R.id.power_bar_running);
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags change the feature; setProgress from code just refreshes the views.
                if (fromUser) mRunningFeature.setPower(mSelectedColor, progress);
                mPowerValueText.setText(progress + "%");
                updateColorIndicator(mSelectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The change is sent once per drag, when the finger lifts, not on every step.
                notifyListenerAndViewModel();
            }
        });
    }

    private void initColorBar(View view) {
        mColorValueText = view.findViewById(R.id.color_value_running);
        mColorBar = view.findViewById(R.id.color_bar_running);
        mColorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The feature's stored colour tells the mode: up to 360 a hue, then CCT + 361.
                    if (mRunningFeature.isHSI(mSelectedColor)) {
                        hues[mSelectedColor] = progress;
                        mRunningFeature.setHue(mSelectedColor, progress);
                        // The saturation bar's end colour follows the hue while it is dragged.
                        mSatBar.setGradientEndColor(Color.HSVToColor(new float[]{progress, 1f, 1f}));
                    } else if (mRunningFeature.isCCT(mSelectedColor)) {
                        ccts[mSelectedColor] = progress;
                        // Progress 0..104 is stored as 361..465, e.g. 50 becomes 411.
                        mRunningFeature.setHue(mSelectedColor, progress + 361);
                    }
                }
                // Also runs for code updates, so the value text always matches the feature.
                mColorValueText.setText(mRunningFeature.getColorValueString(mSelectedColor));
                updateColorIndicator(mSelectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();
            }
        });
    }

    private void initSatBar(View view) {
        mSatValueText = view.findViewById(R.id.sat_value_running);
        mSatBar = view.findViewById(R.id.sat_bar_running);
        mSatBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One bar serves both modes: saturation in HSI and GM in CCT, each with its own
                // cache but stored through the same setSat call.
                boolean cct = mRunningFeature.isCCT(mSelectedColor);
                if (fromUser) {
                    if (cct) {
                        gms[mSelectedColor] = progress;
                    } else {
                        sats[mSelectedColor] = progress;
                    }
                    mRunningFeature.setSat(mSelectedColor, progress);
                }
                // The mid button follows the bar even when the progress is set from code.
                if (cct) updateMidButton(progress);
                mSatValueText.setText(mRunningFeature.getSatGMValueString(mSelectedColor));
                updateColorIndicator(mSelectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();
            }
        });
    }

    private void updateMidButton(int gm) {
        // Only exactly 100 counts as neutral; 99 or 101 shows the normal style.
        boolean neutral = gm == GM_NEUTRAL;
        mMidBtn.setBackgroundResource(neutral ? R.drawable.bg_btn_outline_pressed : R.drawable.bg_btn_outline_normal);
        mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), neutral ? R.color.white : R.color.dark_gray));
    }

    private void initMidButton(View view) {
        mMidBtn = view.findViewById(R.id.btn_sat_mid_running);
        // The neutral GM is labelled 0.0 although its stored value is 100.
        mMidBtn.setText("0.0");
        // Sets GM back to neutral; only in CCT mode and only when it is not neutral already.
        mMidBtn.setOnClickListener(v -> {
            if (mRunningFeature.isCCT(mSelectedColor) && mRunningFeature.getSatOrGM(mSelectedColor) != GM_NEUTRAL) {
                gms[mSelectedColor] = GM_NEUTRAL;
                mRunningFeature.setSat(mSelectedColor, GM_NEUTRAL);
                // Feature and cache are set first, so the listener this call triggers only
                // refreshes the text and the mid button.
                mSatBar.setProgress(GM_NEUTRAL);
                notifyListenerAndViewModel();
            }
        });
    }

    // 0..15, the 4 bits of the speed field
    private void initSpeedBar(View view) {
        GradientSeekBar speedBar = view.findViewById(R.id.spd_bar_running);
        TextView speedValueText = view.findViewById(R.id.spd_value_running);
        speedBar.setProgressMin(0);
        speedBar.setProgressMax(15);
        // Progress is set before the listener exists, so setup writes nothing back into the
        // feature.
        speedBar.setProgress(mRunningFeature.getSpeed());
        speedValueText.setText("" + mRunningFeature.getSpeed());
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, from code or from a drag, writes the speed; it is sent when the
                // drag ends.
                mRunningFeature.setSpeed(progress);
                speedValueText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();
            }
        });
    }

    // Accent length 1..7 (3 bits); the bar runs 0..6 above its minimum of 1.
    private void initLengthBar(View view) {
        GradientSeekBar lengthBar = view.findViewById(R.id.length_bar_running);
        TextView lengthValueText = view.findViewById(R.id.length_value_running);
        lengthBar.setProgressMin(1);
        lengthBar.setProgressMax(7);
        // For example, a stored length of 3 sets progress 2.
        lengthBar.setProgress(mRunningFeature.getAccentColorLength() - 1);
        lengthValueText.setText("" + mRunningFeature.getAccentColorLength());
        lengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted up by one, so progress 0 stores length 1 and progress 6
                // stores 7.
                mRunningFeature.setAccentColorLength(progress + 1);
                lengthValueText.setText("" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();
            }
        });
    }

    private void initDirectionBtn(View view) {
        SegmentedGroup group = view.findViewById(R.id.direction_btn_group_running);
        RadioButton leftBtn = view.findViewById(R.id.dir_left_btn_running);
        RadioButton rightBtn = view.findViewById(R.id.dir_right_btn_running);
        // Checked before the listener is set, so setup sends nothing. Left is 1, right is 0.
        if (mRunningFeature.getDirection() == PixelFeature.LEFT_ANTICLOCKWISE) {
            leftBtn.setChecked(true);
        } else {
            rightBtn.setChecked(true);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            if (checkedId == R.id.dir_left_btn_running) {
                mRunningFeature.setDirection(PixelFeature.LEFT_ANTICLOCKWISE);
            } else if (checkedId == R.id.dir_right_btn_running) {
                mRunningFeature.setDirection(PixelFeature.RIGHT_CLOCKWISE);
            }
            // Any change of the checked button is sent at once, since there is no drag to wait
            // for.
            notifyListenerAndViewModel();
        });
        leftBtn.setText("<-");
        rightBtn.setText("->");
    }

    private void initSymmetricBtn(View view) {
        // The saved state is checked before the listener is set, so setup sends nothing.
        SegmentedGroup group = view.findViewById(R.id.symmetric_btn_group_running);
        ((RadioButton) view.findViewById(mRunningFeature.isSymmetrical()
                ? R.id.sym_on_btn_running : R.id.sym_off_btn_running)).setChecked(true);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // Any checked id other than the on button stores false.
            mRunningFeature.setSymmetrical(checkedId == R.id.sym_on_btn_running);
            notifyListenerAndViewModel();
        });
    }

    private void initGradientBtn(View view) {
        // Same pattern as symmetry: preset before the listener, then every change is stored and
        // sent.
        SegmentedGroup group = view.findViewById(R.id.gradient_btn_group_running);
        ((RadioButton) view.findViewById(mRunningFeature.isGradient()
                ? R.id.gradient_on_btn_running : R.id.gradient_off_btn_running)).setChecked(true);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            mRunningFeature.setGradient(checkedId == R.id.gradient_on_btn_running);
            notifyListenerAndViewModel();
        });
    }
}
