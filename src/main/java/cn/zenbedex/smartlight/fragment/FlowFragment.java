/*
 * Edits a four-slot flow lighting effect held in a FlowFeature, which is rebuilt from the byte
 * array that newInstance stores in the arguments. Each slot has a power, a color code (0–360 a
 * hue, 361–465 a color temperature offset by 361, 467 NA) and a saturation or green-magenta value.
 * The slot picked in the color selector is shown on the shared power, hue and saturation bars, and
 * per-mode caches let a slot switch between HSI and CCT without losing its earlier values. Bar
 * listeners write the feature on each user step but call notifyListenerAndViewModel only when the
 * touch ends. Four indicator strips mirror each slot's color and brightness and shrink to three or
 * two strips when slot 4 or slot 3 is NA.
 */
package cn.zenbedex.smartlight.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.pixels.FlowFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.util.Util;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

import java.util.ArrayList;

/**
 * Hands SinglePixelFragment the feature and the play, on and off buttons through the set…
 * overrides, and builds the flow-specific controls itself.
 */
public class FlowFragment extends SinglePixelFragment {
    // views
    private GradientSeekBar mPowerBar;
    /**
     * Shared by both modes: range 0–360 in HSI mode, 0–104 in CCT mode, where progress p stands
     * for color code p + 361.
     */
    private GradientSeekBar mHueBar;
    /**
     * Range 0–10 in both modes; it shows saturation for HSI slots and green-magenta for CCT slots.
     */
    private GradientSeekBar mSatBar;
    private TextView mPowerValueText;
    private TextView mHueValueText;
    /**
     * Holds the NA, HSI and CCT buttons; the NA button is visible only while slot 3 or 4 is
     * selected.
     */
    private SegmentedGroup mModeSelectorGroup;
    private RadioButton mNAModeBtn;
    private RadioButton mHsiModeBtn;
    private RadioButton mCctModeBtn;
    private TextView mSpeedValueText;
    private TextView mSatValueText;
    /**
     * Indexed by slot number, 0 to 3, in the order initColorIndicators adds them.
     */
    private ArrayList<View> mColorIndicators;
    private ConstraintLayout mConstraintLayout;
    /**
     * CCT-only shortcut that puts green-magenta back to bar value 5, drawn as pressed while the
     * value sits there.
     */
    private Button mMidBtn;
    private FlowFeature mFlowFeature;

    // arrays
    private int[] powers = {100, 100, 100, 100};
    /**
     * Current saturation or green-magenta per slot, for whatever mode the slot is in now.
     */
    private int[] satsOrGm = {10, 10, 10, 10};
    /**
     * Current color code per slot, in the same encoding the feature uses.
     */
    private int[] huesOrCct = {240, 0, 120, 336};  //color

    /**
     * sats and hues remember each slot's last HSI values, gms and ccts its last CCT values, so a
     * round trip HSI → CCT → HSI restores the old hue instead of reusing the temperature.
     */
    private int[] sats = {10, 10, 10, 10};
    private int[] hues = {240, 0, 120, 336};
    private int[] gms = {5, 5, 5, 5};
    /**
     * initColorIndicators, which runs after initCacheArrayList, leaves these as color code minus
     * 361, the hue bar's CCT progress.
     */
    private int[] ccts = {0, 0, 0, 0};
    /**
     * Index 0–3 of the slot being edited; every listener below reads it to pick the slot it
     * writes.
     */
    private int selectedColor = 0;


    public FlowFragment() {
        // Required empty public constructor
    }

    /**
     * Only the feature's bytes travel in the arguments, under "byte_data"; setPixelFeature reads
     * the same key, so both must change together.
     */
    public static FlowFragment newInstance(PixelFeature feature) {
        FlowFragment fragment = new FlowFragment();
        Bundle args = new Bundle();
        args.putByteArray("byte_data", feature.getBytes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    protected void setPixelFeature() {
        if (getArguments() != null) {
            // _feature and mFlowFeature point to the same object, so edits made here are the ones
            // the superclass works with.
            mFlowFeature = new FlowFeature(getArguments().getByteArray("byte_data"));
            _feature = mFlowFeature;
        }
    }

    @Override
    protected void setPlayBtnId(View view) {
        _playBtn = view.findViewById(R.id.play_btn_flow);
    }

    @Override
    protected void setOnOffBtnId(View view) {
        _lightUpBtn = view.findViewById(R.id.on_btn_flow);
        _blackOutBtn = view.findViewById(R.id.off_btn_flow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every init step below reads mFlowFeature, so setPixelFeature must already have run by
        // the time the view is created.
        super.onViewCreated(view, savedInstanceState);
        mConstraintLayout = view.findViewById(R.id.constraint_layout_flow);
        mNAModeBtn = view.findViewById(R.id.mode_na_btn_flow);
        mHsiModeBtn = view.findViewById(R.id.mode_hsi_btn_flow);
        mCctModeBtn = view.findViewById(R.id.mode_cct_btn_flow);
        // The caches are filled first so the bars and strips start from the feature's stored
        // values.
        initCacheArrayList();
        initPowerBar(view);
        initSatBars(view);
        initHueBars(view);
        initSpeedBar(view);
        initDirectionBtn(view);
        initSymmetricBtn(view);
        initColorSelector(view);
        initColorIndicators(view);
        // initMidButton must come before initModeSelector, because the mode listener, fired by
        // updateModeSelector at the end of initModeSelector, uses mMidBtn and all three bars.
        initMidButton(view);
        initModeSelector(view);
    }

    private void initColorSelector(View view) {
        SegmentedGroup colorSelectorGroup = view.findViewById(R.id.color_selector_flow);
        RadioButton color1RadioBtn = view.findViewById(R.id.color_1_btn);
        // Slot 1 is checked before the listener is attached, so this first check starts no mode
        // update.
        color1RadioBtn.setChecked(true);
        // Slots 1 and 2 never offer NA, so the NA button is hidden for them and shown for slots 3
        // and 4; updateModeSelector then syncs the mode buttons and bars to the new slot.
        colorSelectorGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.color_1_btn) {
                selectedColor = 0;
                removeNAButton();
            } else if (checkedId == R.id.color_2_btn) {
                selectedColor = 1;
                removeNAButton();
            } else if (checkedId == R.id.color_3_btn) {
                selectedColor = 2;
                addNAButton();
            } else if (checkedId == R.id.color_4_btn) {
                selectedColor = 3;
                addNAButton();
            }
            updateModeSelector();
        });
    }

    /**
     * Pushes the selected slot's cached values into the bars and labels. An NA slot (467) only has
     * its power shown, since neither branch below matches it.
     */
    private void updateUIProgress() {
        // update power
        mPowerBar.setProgress(powers[selectedColor]);
        String powerStr = powers[selectedColor] + "%";
        mPowerValueText.setText(powerStr);

        if (huesOrCct[selectedColor] <= 360) {  // hsi color
            // update hue
            if (mHueBar.getProgress() == huesOrCct[selectedColor]) {
                updateColorIndicator(selectedColor);
            } else mHueBar.setProgress(huesOrCct[selectedColor]);

            mHueValueText.setText(mFlowFeature.getColorValueString(selectedColor));
            // update sat
            mSatBar.setProgress(satsOrGm[selectedColor]);
            mSatValueText.setText(mFlowFeature.getSatGMValueString(selectedColor));
        } else if (huesOrCct[selectedColor] <= 465) {  // cct
            // update hue
            if (mHueBar.getProgress() == ccts[selectedColor]) {
                updateColorIndicator(selectedColor);
            } else mHueBar.setProgress(ccts[selectedColor]);

            mHueValueText.setText(mFlowFeature.getColorValueString(selectedColor));
            // update sat
            mSatBar.setProgress(satsOrGm[selectedColor]);
            mSatValueText.setText(mFlowFeature.getSatGMValueString(selectedColor));
        }
    }

    /**
     * Checks the mode button that matches the selected slot's type. If that button is already
     * checked, checking it again fires no listener, so updateUIProgress is called here; otherwise
     * the listener from initModeSelector handles the change and ends in updateUIProgress.
     */
    private void updateModeSelector() {
        // if selectedColor = color 4 and color 3 is NA, color 4 must be in NA mode
        if (selectedColor == 3 && mFlowFeature.isNA(2)) { //NA 0x01D3
            if (mNAModeBtn.isChecked()) {
                updateUIProgress();
            } else mNAModeBtn.setChecked(true);
            // This return also skips clearing _firstInit below.
            return;
        } else {
            if (mFlowFeature.isHSI(selectedColor)) {
                if (mHsiModeBtn.isChecked()) {
                    updateUIProgress();
                } else mHsiModeBtn.setChecked(true);
            } else if (mFlowFeature.isCCT(selectedColor)) {
                if (mCctModeBtn.isChecked()) {
                    updateUIProgress();
                } else mCctModeBtn.setChecked(true);
            } else if (mFlowFeature.isNA(selectedColor)) {
                if (mNAModeBtn.isChecked()) {
                    updateUIProgress();
                } else mNAModeBtn.setChecked(true);
            }
        }
        // The mode listener notifies only while _firstInit is false, so mode syncs before this
        // point update the UI without notifying.
        _firstInit = false;
    }

    // init colors indicators which show the current color, saturation/gm, power and which color is selected
    private void initColorIndicators(View view) {
        mColorIndicators = new ArrayList<>();
        mColorIndicators.add(view.findViewById(R.id.color_1_indicator_flow));
        mColorIndicators.add(view.findViewById(R.id.color_2_indicator_flow));
        mColorIndicators.add(view.findViewById(R.id.color_3_indicator_flow));
        mColorIndicators.add(view.findViewById(R.id.color_4_indicator_flow));
        // A code that fits none of the three ranges (466 or above 467) leaves the caches as they
        // are, but its strip is still updated.
        for (int i = 0; i < 4; i++) {
            int color = mFlowFeature.getColor(i);
            if (color <= 360) {  //hsi
                huesOrCct[i] = color;
                hues[i] = color;
            } else if (color <= 465) {  //cct
                huesOrCct[i] = color;
                // Stored as bar progress: code 401 gives 40.
                ccts[i] = color - 361;
            } else if (color == 467) {  // na
                huesOrCct[i] = color;
            }
            updateColorIndicator(i);
        }
    }

    private void updateColorIndicator(int colorNum) {
        updateColorIndicatorLength(colorNum);
        updateColorIndicatorColor(colorNum);
    }

    /**
     * Tints a slot's strip from the feature's live values, not the caches. For HSI, hue 120,
     * sat/GM 50 and power 80 give HSV (120, 0.5, 0.8). An NA slot keeps whatever tint it had.
     */
    private void updateColorIndicatorColor(int colorNum) {
        float[] hsv = new float[3];
        int color = mFlowFeature.getColor(colorNum);
        if (color <= 360) { // HSI
            hsv[0] = color;
            hsv[1] = mFlowFeature.getSatOrGM(colorNum) / 100f;
            hsv[2] = mFlowFeature.getPower(colorNum) / 100f;
            int newColor = Color.HSVToColor(hsv);

            mColorIndicators.get(colorNum).setBackgroundTintList(ColorStateList.valueOf(newColor));

            // saturation bar ends in the fully saturated, full brightness hue of the selected color
            if (selectedColor == colorNum) {
                hsv[1] = 1.0f;
                hsv[2] = 1.0f;
                int tint = Color.HSVToColor(hsv);
                mSatBar.setGradientEndColor(tint);
            }
        } else if (color <= 465) { // CCT
            // Turns the 0–104 CCT progress into an RGB tint, then overrides only its brightness
            // with power; the tint's hue and saturation stay.
            Color.colorToHSV(Util.calculateColorTemperatureTintByProgress(ccts[colorNum], 104), hsv);
            hsv[2] = mFlowFeature.getPower(colorNum) / 100f;
            int newColor = Color.HSVToColor(hsv);

            mColorIndicators.get(colorNum).setBackgroundTintList(ColorStateList.valueOf(newColor));
        }
    }

    /**
     * Only slots 3 and 4 can change how many strips are shown, so calls for slots 1 and 2 return
     * without layout work; the layout is always chosen from slots 3 and 4 together.
     */
    private void updateColorIndicatorLength(int colorNum) {
        if (colorNum > 1) {
            if (mFlowFeature.getColor(2) == 467) {  // if color 3 is NA, set invisible both color 3 and color 4
                mColorIndicators.get(2).setVisibility(View.GONE);
                mColorIndicators.get(3).setVisibility(View.GONE);
                // Slot 2 becomes the last strip, so it takes the right-end background.
                mColorIndicators.get(1).setBackgroundResource(R.drawable.color_indicator_right);
                updateConstraintWidthPercent(0, .5f);
                updateConstraintWidthPercent(1, .5f);
            } else if (mFlowFeature.getColor(2) < 467 && mFlowFeature.getColor(3) == 467) { // if color 3 is active color and color 4 is NA, set invisible color 4
                mColorIndicators.get(2).setVisibility(View.VISIBLE);
                mColorIndicators.get(3).setVisibility(View.GONE);
                mColorIndicators.get(1).setBackgroundResource(R.drawable.color_indicator_mid);
                mColorIndicators.get(2).setBackgroundResource(R.drawable.color_indicator_right);
                // Three equal thirds for slots 1 to 3.
                for (int i = 0; i < 3; i++) {
                    updateConstraintWidthPercent(i, .33333334f);
                }

            } else {  // all colors are active
                mColorIndicators.get(2).setVisibility(View.VISIBLE);
                mColorIndicators.get(3).setVisibility(View.VISIBLE);
                mColorIndicators.get(1).setBackgroundResource(R.drawable.color_indicator_mid);
                mColorIndicators.get(2).setBackgroundResource(R.drawable.color_indicator_mid);
                for (int i = 0; i < 4; i++) {
                    updateConstraintWidthPercent(i, .25f);
                }
            }
        }
    }

    /**
     * Copies the layout's current constraints, changes only the target's width percentage and
     * applies them back, so other constraints survive; an index outside 0–3 makes no change.
     */
    private void updateConstraintWidthPercent(int colorNum, float percent) {  // set horizontal width percentage of an indicator
        ConstraintSet set = new ConstraintSet();
        int target = 0;
        if (colorNum == 0)
            target = R.id.color_1_indicator_flow;
        else if (colorNum == 1)
            target = R.id.color_2_indicator_flow;
        else if (colorNum == 2)
            target = R.id.color_3_indicator_flow;
        else if (colorNum == 3)
            target = R.id.color_4_indicator_flow;
        else return;

        set.clone(mConstraintLayout);
        set.constrainPercentWidth(target, percent);
        set.applyTo(mConstraintLayout);
    }

    private void removeNAButton() {
        // The visibility test skips the background redraw when nothing changed; when a segment
        // appears or vanishes, the group has to redraw its segment backgrounds.
        if (mNAModeBtn.getVisibility() != View.GONE) {
            mNAModeBtn.setVisibility(View.GONE);
            mModeSelectorGroup.updateBackground();
        }
    }

    private void addNAButton() {
        if (mNAModeBtn.getVisibility() != View.VISIBLE) {
            mNAModeBtn.setVisibility(View.VISIBLE);
            mModeSelectorGroup.updateBackground();
        }
    }

    /**
     * Loads each slot's power, color and sat/GM into the caches. Sat/GM is divided by 10, so a
     * stored 50 becomes 5. NA slots get only their power; the rest keep the defaults.
     */
    private void initCacheArrayList() {
        for (int i = 0; i < 4; i++) {
            powers[i] = mFlowFeature.getPower(i);
            if (mFlowFeature.isHSI(i)) {
                huesOrCct[i] = mFlowFeature.getColor(i);
                hues[i] = huesOrCct[i];

                satsOrGm[i] = mFlowFeature.getSatOrGM(i) / 10;
                sats[i] = satsOrGm[i];
            } else if (mFlowFeature.isCCT(i)) {
                huesOrCct[i] = mFlowFeature.getColor(i);
                ccts[i] = huesOrCct[i];

                satsOrGm[i] = mFlowFeature.getSatOrGM(i) / 10;
                gms[i] = satsOrGm[i];
            }
        }
    }

    public void initPowerBar(View view) {
        mPowerValueText = view.findViewById(R.id.power_value_flow);
        String powerStr = mFlowFeature.getPower(selectedColor) + "%";
        mPowerValueText.setText(powerStr);

        mPowerBar = view.findViewById(R.id.power_bar_flow);
        mPowerBar.setProgress(mFlowFeature.getPower(selectedColor));
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the model and cache; programmatic setProgress calls from
                // updateUIProgress still refresh the label and strip.
                if (fromUser) {
                    // update model
                    mFlowFeature.setPower(selectedColor, progress);
                    powers[selectedColor] = progress;
                }
                String powerStr = progress + "%";
                mPowerValueText.setText(powerStr);
                updateColorIndicator(selectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Notifies once per drag rather than on every step.
                notifyListenerAndViewModel();
            }
        });
    }

    public void initSatBars(View view) {
        mSatBar = view.findViewById(R.id.sat_bar_flow);
        mSatValueText = view.findViewById(R.id.sat_value_flow);
        mSatBar.setProgressMin(0);
        mSatBar.setProgressMax(10);
        if (mFlowFeature.isHSI(selectedColor))
            mSatBar.setSatStyle(0);
        else mSatBar.setGMStyle();
        mSatBar.setProgress(mFlowFeature.getSatOrGM(selectedColor));
        mSatValueText.setText(mFlowFeature.getSatGMValueString(selectedColor));
        mSatBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // update model
                    satsOrGm[selectedColor] = progress;
                }
                // Branches on the feature's current color, which the mode listener has already set
                // for the selected slot.
                int color = mFlowFeature.getColor(selectedColor);
                if (color <= 360) {  // hsi
                    if (fromUser) {
                        sats[selectedColor] = progress;
                    }
                } else if (color <= 465) {  // cct
                    if (fromUser) {
                        // update model
                        gms[selectedColor] = progress;
                    }
                    // Value 5 is the middle of the 0–10 bar; the mid button is drawn as pressed
                    // only there.
                    if (progress != 5) {    //only in cct mode
                        mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_normal);
                        mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
                    } else {
                        mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                        mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    }
                }

                // The model is written after the caches, and the label is then read back from the
                // model.
                if (fromUser) mFlowFeature.setSatOrGM(selectedColor, progress);
                mSatValueText.setText(mFlowFeature.getSatGMValueString(selectedColor));
                updateColorIndicator(selectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();

            }
        });
    }

    public void initHueBars(View view) {
        mHueBar = view.findViewById(R.id.hue_bar_flow);
        mHueValueText = view.findViewById(R.id.hue_value_flow);
        // Picks the bar range and style from the initially selected slot's type; later switches
        // are made by the mode listener.
        if (mFlowFeature.isHSI(selectedColor)) {
            mHueBar.setRainbowStyle();
            mHueBar.setMax(360);
        } else {
            mHueBar.setCctStyle2880();
            mHueBar.setMax(104);
        }
        mHueBar.setProgress(mFlowFeature.getColor(selectedColor));
        mHueValueText.setText(mFlowFeature.getColorValueString(selectedColor));

        mHueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int color = mFlowFeature.getColor(selectedColor);
                if (color <= 360) {  // hsi
                    if (fromUser) {
                        hues[selectedColor] = progress;
                        huesOrCct[selectedColor] = progress;
                    }
                } else if (color <= 465) {  // cct
                    if (fromUser) {
                        // The bar's CCT maximum, 104, gives code 465, the top of the CCT range.
                        ccts[selectedColor] = progress;
                        huesOrCct[selectedColor] = progress + 361;  // cct uses 361-465
                    }
                }
                // update model
                if (fromUser) mFlowFeature.setColor(selectedColor, huesOrCct[selectedColor]);
                // The label is formatted by the feature, so it follows the model even when the
                // move was programmatic.
                mHueValueText.setText(mFlowFeature.getColorValueString(selectedColor));
                updateColorIndicator(selectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();
            }
        });
    }

    /**
     * The bar runs 0–9 and is shown as 1–10: a stored 0 reads "1".
     */
    public void initSpeedBar(View view) {
        GradientSeekBar mSpeedBar = view.findViewById(R.id.spd_bar_flow);
        mSpeedValueText = view.findViewById(R.id.spd_value_flow);

        mSpeedBar.setProgressMin(0);
        mSpeedBar.setProgressMax(9);
        mSpeedBar.setProgress(mFlowFeature.getSpeed());
        mSpeedValueText.setText("" + (mFlowFeature.getSpeed() + 1));
        mSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // update model
                mFlowFeature.setSpeed(progress);
                // Unlike the other bars, this one writes the model even when the change does not
                // come from the user.
                mSpeedValueText.setText("" + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyListenerAndViewModel();
            }
        });
    }

    public void initSymmetricBtn(View view) {
        SegmentedGroup symBtnGroup = view.findViewById(R.id.symmetric_btn_group_flow);
        // Checks the button matching the stored flag before the listener is attached, so loading
        // it does not notify.
        if (mFlowFeature.isSymmetrical()) {
            RadioButton symOnBtn = view.findViewById(R.id.sym_on_btn_flow);
            symOnBtn.setChecked(true);
        } else {
            RadioButton symOffBtn = view.findViewById(R.id.sym_off_btn_flow);
            symOffBtn.setChecked(true);
        }
        symBtnGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.sym_on_btn_flow) {
                mFlowFeature.setSymmetrical(true);
            } else if (checkedId == R.id.sym_off_btn_flow) {
                mFlowFeature.setSymmetrical(false);
            }
            notifyListenerAndViewModel();
        });
    }

    public void initDirectionBtn(View view) {
        SegmentedGroup directionBtnGroup = view.findViewById(R.id.direction_btn_group_flow);
        RadioButton leftButton = view.findViewById(R.id.dir_left_btn_flow);
        RadioButton rightButton = view.findViewById(R.id.dir_right_btn_flow);
        // Direction 0 is shown as right and any other value as left; the listener writes back 1
        // for left and 0 for right.
        if (mFlowFeature.getDirection() == 0) {
            rightButton.setChecked(true);
        } else {
            leftButton.setChecked(true);
        }
        directionBtnGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.dir_left_btn_flow) {
                mFlowFeature.setDirection(1);
            } else if (checkedId == R.id.dir_right_btn_flow) {
                mFlowFeature.setDirection(0);
            }
            notifyListenerAndViewModel();
        });
        leftButton.setText("<-");
        rightButton.setText("->");
    }

    /**
     * One listener serves all three modes: it sets up the bars, writes the slot's color and sat/GM
     * into the model, and finishes by redrawing the bars and reloading the slot's values.
     */
    private void initModeSelector(View view) {
        mModeSelectorGroup = view.findViewById(R.id.color_mode_flow);
        TextView hueLbl = view.findViewById(R.id.hue_lbl_flow);
        TextView satLbl = view.findViewById(R.id.sat_lbl_flow);
        mModeSelectorGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Restores the slot's remembered HSI hue and saturation into both the live caches and
            // the model.
            if (checkedId == R.id.mode_hsi_btn_flow) { // HSI mode
                mHueBar.setMax(360);
                mHueBar.setRainbowStyle();
                mMidBtn.setVisibility(View.GONE);
                huesOrCct[selectedColor] = hues[selectedColor];
                satsOrGm[selectedColor] = sats[selectedColor];

                // update model
                mFlowFeature.setSatOrGM(selectedColor, sats[selectedColor]);
                mFlowFeature.setColor(selectedColor, hues[selectedColor]);
                // Controls are enabled again unless slot 4 is being edited while slot 3 is NA.
                if (huesOrCct[2] != 467 || selectedColor != 3) {
                    mHueBar.setEnabled(true);
                    mPowerBar.setEnabled(true);
                    mSatBar.setEnabled(true);
                    mMidBtn.setEnabled(true);
                }
                // The saturation bar's gradient is keyed to the slot's remembered hue.
                mSatBar.setSatStyle(hues[selectedColor]);
                hueLbl.setText(R.string.hsi);
                satLbl.setText(R.string.sat);
                // Mode syncs made while _firstInit is still true only update the UI.
                if (!_firstInit)
                    notifyListenerAndViewModel();
            } else if (checkedId == R.id.mode_cct_btn_flow) {  // CCT mode
                mHueBar.setMax(104);
                mHueBar.setCctStyle2880();
                mSatBar.setGMStyle();
                mMidBtn.setVisibility(View.VISIBLE);
                mMidBtn.setText("0.0");
                // ccts 40 gives code 401; the model below gets the same value.
                huesOrCct[selectedColor] = ccts[selectedColor] + 361;  // cct to 361-465
                satsOrGm[selectedColor] = gms[selectedColor];

                // update model
                mFlowFeature.setSatOrGM(selectedColor, gms[selectedColor]);
                mFlowFeature.setColor(selectedColor, 361 + ccts[selectedColor]);
                if (huesOrCct[2] != 467 || selectedColor != 3) {
                    mHueBar.setEnabled(true);
                    mPowerBar.setEnabled(true);
                    mSatBar.setEnabled(true);
                    mMidBtn.setEnabled(true);
                }

                hueLbl.setText(R.string.cct);
                satLbl.setText(R.string.gm);
                if (!_firstInit)
                    notifyListenerAndViewModel();
            } else if (checkedId == R.id.mode_na_btn_flow) {  // NA mode
                // Only the color code changes; the HSI and CCT caches stay, so leaving NA brings
                // back the earlier values.
                huesOrCct[selectedColor] = 467;
                mFlowFeature.setColor(selectedColor, 467);

                mHueBar.setEnabled(false);
                mPowerBar.setEnabled(false);
                mSatBar.setEnabled(false);
                mMidBtn.setEnabled(false);
                // Refreshes the strips, because a slot 3 or 4 turning NA hides strips.
                updateColorIndicator(selectedColor);
                if (!_firstInit)
                    notifyListenerAndViewModel();
            }
            // Every mode switch rebuilds the bar drawables and reloads the slot's values into the
            // bars.
            mHueBar.setupProgressDrawable();
            mPowerBar.setupProgressDrawable();
            updateUIProgress();
        });
        // Syncs the selector to slot 1, which is selected at start; this is the first call that
        // can fire the listener above.
        updateModeSelector();
    }

    private void initMidButton(View view) {
        mMidBtn = view.findViewById(R.id.btn_sat_mid_flow);
        mMidBtn.setText("0.0");
        // The button is hidden for an HSI slot because green-magenta only exists in CCT mode.
        if (mFlowFeature.isHSI(selectedColor)) {
            mMidBtn.setVisibility(View.GONE);
        }

        // Its initial look compares the model value with 50, not the bar value 5.
        if (mFlowFeature.getSatOrGM(selectedColor) == 50) {
            mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
            mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        } else {
            mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_normal);
            mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
        }

        mMidBtn.setOnClickListener((v) -> {
            // Clicks do nothing outside CCT mode or when the model already holds 50.
            if (!mFlowFeature.isCCT(selectedColor) || mFlowFeature.getSatOrGM(selectedColor) == 50)
                return;

            mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
            mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            // The animated setProgress(int, boolean) is only available from Android N on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSatBar.setProgress(5, true);
            } else mSatBar.setProgress(5);

            // update model
            satsOrGm[selectedColor] = 5;
            gms[selectedColor] = 5;
            mFlowFeature.setSatOrGM(selectedColor, 5);
            mSatValueText.setText(mFlowFeature.getSatGMValueString(selectedColor));
            updateColorIndicator(selectedColor);
            // A click is a finished edit, so it notifies right away instead of waiting for a touch
            // to end.
            notifyListenerAndViewModel();
        });
    }
}
