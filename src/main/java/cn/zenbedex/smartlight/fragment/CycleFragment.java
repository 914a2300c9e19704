/*
 * Lets the user edit a four-color cycle effect held in a CycleFeature rebuilt from the fragment
 * arguments. A segmented selector picks one color slot; the power, hue/CCT and saturation/GM bars
 * edit that slot, while the fade time, cross-fade and direction controls edit the whole cycle.
 * Each slot's color is one int code: 0–360 is an HSI hue, 361–465 is a CCT step offset by 361, and
 * 467 is the NA code. Per-mode caches keep each slot's last hue, saturation, CCT and GM, so
 * switching between HSI and CCT restores them. Picking a slot or mode goes through
 * updateModeSelector and the mode listener into updateUIProgress, which moves the bars; their
 * listeners then refresh the value texts and the four-segment indicator strip.
 */
package cn.zenbedex.smartlight.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import cn.zenbedex.smartlight.entity.pixels.CycleFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.util.Util;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

import java.util.ArrayList;

/**
 * Fills the SinglePixelFragment hooks for the feature and the play, on and off buttons, and uses
 * its _firstInit flag and notifyListenerAndViewModel to report edits.
 */
public class CycleFragment extends SinglePixelFragment {

    private static final String TAG = "CycleFragment";

    /**
     * Same object as the superclass _feature, kept here with its CycleFeature type so the
     * cycle-specific getters and setters can be called.
     */
    private CycleFeature mCycleFeature;

    private ConstraintLayout mConstraintLayout;
    /**
     * Four strip segments, indexed by color slot 0–3, in the order they are added in
     * initColorIndicators.
     */
    private ArrayList<View> mColorIndicators;

    private GradientSeekBar mPowerBar;
    private GradientSeekBar mHueBar;
    private GradientSeekBar mSatBar;
    private GradientSeekBar mTimeBar;
    private GradientSeekBar mCrossFadeBar;

    private Button mMidBtn;

    private SegmentedGroup mModeSelectorGroup;
    private RadioButton mNAModeBtn;
    private RadioButton mHsiModeBtn;
    private RadioButton mCctModeBtn;

    private TextView mPowerValueText;
    private TextView mHueValueText;
    private TextView mSatValueText;
    private TextView mTimeValueText;
    private TextView mFadeVauleText;

    /**
     * Per-slot power cache in percent, read back by updateUIProgress when a slot or mode is
     * selected.
     */
    private int[] powers = {100, 100, 100, 100};

    private int[] satsOrGm = {10, 10, 10, 10}; //Values range 0~10.
    /**
     * Per-slot combined color code using the same ranges as the feature, so a single comparison
     * picks the HSI, CCT or NA branch.
     */
    private int[] huesOrCct = {0, 60, 120, 240};

    //Cache arrays.
    private int[] sats = {10, 10, 10, 10};
    /**
     * Per-mode caches: a slot's HSI values stay here while it is in CCT mode, and the reverse, so
     * the mode listener can restore them.
     */
    private int[] hues = {0, 60, 120, 240};
    private int[] gms = {5, 5, 5, 5};
    /**
     * Holds hue bar progress 0–104 for CCT, i.e. the color code minus 361; initColorIndicators
     * overwrites the raw codes written by initCacheArrayList.
     */
    private int[] ccts = {0, 0, 0, 0};

    /**
     * Index 0–3 of the slot that the power, hue and saturation bars currently edit.
     */
    private int selectedColor = 0;

    /**
     * Passes the feature to the new fragment as its serialized bytes under "byte_data";
     * setPixelFeature parses them back into a separate CycleFeature.
     */
    public static CycleFragment newInstance(PixelFeature feature) {
        CycleFragment fragment = new CycleFragment();

        Bundle arg = new Bundle();
        arg.putByteArray("byte_data", feature.getBytes());

        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setPixelFeature() {
        if (getArguments() != null) {
            // Assigns both fields in one statement so superclass code and this class share one
            // feature; with no arguments both stay unset.
            _feature = mCycleFeature = new CycleFeature(getArguments().getByteArray("byte_data"));
        }
    }

    @Override
    protected void setPlayBtnId(View v) {
        _playBtn = v.findViewById(R.id.play_btn_cycle);
    }

    @Override
    protected void setOnOffBtnId(View v) {
        _lightUpBtn = v.findViewById(R.id.on_btn_cycle);
        _blackOutBtn = v.findViewById(R.id.off_btn_cycle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cycle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mConstraintLayout = view.findViewById(R.id.constraint_layout_cycle);

        mNAModeBtn = view.findViewById(R.id.mode_na_btn_cycle);
        mHsiModeBtn = view.findViewById(R.id.mode_hsi_btn_cycle);
        mCctModeBtn = view.findViewById(R.id.mode_cct_btn_cycle);

        // Order matters: the caches and bars must exist before initModeSelector, which runs last
        // because checking a mode button fires a listener that touches every bar and mMidBtn.
        initCacheArrayList();
        initPowerBar(view);
        initSatBars(view);
        initHueBars(view);
        initColorSelector(view);
        initColorIndicators(view);
        initTimeBar(view);
        initCrossFadeBar(view);
        initDirectionBtn(view);
        initMidButton(view);
        initModeSelector(view);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "On Stop.");
    }

    private void initColorSelector(View v) {
        SegmentedGroup selector = v.findViewById(R.id.color_selector_cycle);
        RadioButton radioButton = v.findViewById(R.id.color_1_btn_cycle);
        radioButton.setChecked(true);

        // Slots 0 and 1 hide the NA mode button and slots 2 and 3 show it, so only the last two
        // colors can be switched off; updateModeSelector then checks the mode that matches the new
        // slot.
        selector.setOnCheckedChangeListener(((group, checkedId) -> {
            if (checkedId == R.id.color_1_btn_cycle) {
                selectedColor = 0;
                removeNAButton();
            } else if (checkedId == R.id.color_2_btn_cycle) {
                selectedColor = 1;
                removeNAButton();
            } else if (checkedId == R.id.color_3_btn_cycle) {
                selectedColor = 2;
                addNAButton();
            } else if (checkedId == R.id.color_4_btn_cycle) {
                selectedColor = 3;
                addNAButton();
            }

            updateModeSelector();
        }));
    }

    /**
     * Moves the bars to the cached values of the selected slot; setProgress fires the bar
     * listeners with fromUser false, so they refresh texts and the indicator without writing the
     * feature.
     */
    private void updateUIProgress() {
        mPowerBar.setProgress(powers[selectedColor]);

        String powerValue = powers[selectedColor] + "%";
        mPowerValueText.setText(powerValue);

        if (huesOrCct[selectedColor] <= 360) {
            // A SeekBar ignores setProgress with an unchanged value and does not call its
            // listener, so the indicator is refreshed directly in that case.
            if (mHueBar.getProgress() == huesOrCct[selectedColor]) {
                updateColorIndicator(selectedColor);

            } else {
                mHueBar.setProgress(huesOrCct[selectedColor]);
            }

            mHueValueText.setText(mCycleFeature.getColorValueString(selectedColor));

            mSatBar.setProgress(satsOrGm[selectedColor]);

            mSatValueText.setText(mCycleFeature.getSatGMValueString(selectedColor));
        } else if (huesOrCct[selectedColor] <= 465) {
            if (mHueBar.getProgress() == ccts[selectedColor]) {
                updateColorIndicator(selectedColor);
            } else {
                mHueBar.setProgress(ccts[selectedColor]);
            }

            mHueValueText.setText(mCycleFeature.getColorValueString(selectedColor));

            mSatBar.setProgress(satsOrGm[selectedColor]);

            mSatValueText.setText(mCycleFeature.getSatGMValueString(selectedColor));
        }
    }

    /**
     * Checks the mode button that matches the selected slot's color code; the mode group listener
     * then reconfigures the bars.
     */
    private void updateModeSelector() {
        // Slot 3 is forced to NA while slot 2 is NA, so the cycle never has a gap before its last
        // color; this early return leaves _firstInit unchanged.
        if (selectedColor == 3) {
            if (mCycleFeature.isNA(2)) {
                // Checking an already-checked button raises no checked-change event, so the UI is
                // refreshed directly instead.
                if (mNAModeBtn.isChecked()) {
                    updateUIProgress();
                } else {
                    mNAModeBtn.setChecked(true);
                }

                return;
            }
        }

        if (mCycleFeature.isHSI(selectedColor)) {
            if (mHsiModeBtn.isChecked()) {
                updateUIProgress();
            } else {
                mHsiModeBtn.setChecked(true);
            }

        } else if (mCycleFeature.isCCT(selectedColor)) {
            if (mCctModeBtn.isChecked()) {
                updateUIProgress();
            } else {
                mCctModeBtn.setChecked(true);
            }

        } else if (mCycleFeature.isNA(selectedColor)) {
            if (mNAModeBtn.isChecked()) {
                updateUIProgress();
            } else {
                mNAModeBtn.setChecked(true);
            }
        }

        // The mode listener skips notifying while _firstInit is set; clearing it after the first
        // sync means only later mode changes are reported.
        _firstInit = false;
    }

    private void initColorIndicators(View v) {
        mColorIndicators = new ArrayList<>();
        mColorIndicators.add(v.findViewById(R.id.color_1_indicator_cycle));
        mColorIndicators.add(v.findViewById(R.id.color_2_indicator_cycle));
        mColorIndicators.add(v.findViewById(R.id.color_3_indicator_cycle));
        mColorIndicators.add(v.findViewById(R.id.color_4_indicator_cycle));

        // Seeds the per-mode caches from the feature's color codes, then lays out and colors each
        // segment.
        for (int i = 0; i < 4; i++) {
            int color = mCycleFeature.getColor(i);

            if (color <= 360) {
                huesOrCct[i] = color;
                hues[i] = color;
            } else if (color <= 465) {
                huesOrCct[i] = color;
                // The CCT cache stores bar progress, e.g. code 400 gives 400 − 361 = 39.
                ccts[i] = color - 361;
            } else if (color == 467) {
                huesOrCct[i] = color;
            }

            updateColorIndicator(i);
        }
    }

    /**
     * The layout is updated before the color so segment visibility and widths match the current NA
     * state.
     */
    private void updateColorIndicator(int index) {
        updateColorIndicatorLength(index);
        updateColorIndicatorColor(index);
    }

    /**
     * The parameter is a slot index that shadows the selectedColor field; this.selectedColor is
     * used below to tell whether that slot is the one being edited.
     */
    private void updateColorIndicatorColor(int selectedColor) {
        float[] hsv = new float[3];
        int color = mCycleFeature.getColor(selectedColor);

        if (color <= 360) {
            hsv[0] = color;
            // Saturation and power are both divided by 100 for HSV, e.g. hue 120, saturation 50
            // and power 100 give HSV (120, 0.5, 1.0).
            hsv[1] = (float) mCycleFeature.getSatOrGM(selectedColor) / 100;
            hsv[2] = (float) mCycleFeature.getPower(selectedColor) / 100;

            int mergedColor = Color.HSVToColor(hsv);

            mColorIndicators.get(selectedColor).setBackgroundTintList(ColorStateList.valueOf(mergedColor));

            // For the edited slot the saturation bar's gradient ends at the fully saturated,
            // full-brightness form of the same hue.
            if (this.selectedColor == selectedColor) {
                hsv[1] = 1;
                hsv[2] = 1;

                int fullColor = Color.HSVToColor(hsv);

                mSatBar.setGradientEndColor(fullColor);
            }
        } else if (color <= 465) {

            // The CCT tint comes from the offset progress over a 104-step scale; only its
            // brightness is then replaced by the slot's power. NA slots keep their current tint.
            Color.colorToHSV(Util.calculateColorTemperatureTintByProgress(ccts[selectedColor], 104), hsv);

            hsv[2] = mCycleFeature.getPower(selectedColor) / 100f;

            int mergedColor = Color.HSVToColor(hsv);

            mColorIndicators.get(selectedColor).setBackgroundTintList(ColorStateList.valueOf(mergedColor));

        }

    }

    /**
     * Only slots 2 and 3 can be NA, so a change to slot 0 or 1 leaves the layout alone; the strip
     * shows 2, 3 or 4 segments.
     */
    private void updateColorIndicatorLength(int selectedColor) {
        if (selectedColor > 1) {

            // Slot 2 NA hides both last segments, whatever slot 3 holds, and splits the strip in
            // half with slot 1 drawn as the right end.
            if (mCycleFeature.getColor(2) == 467) {
                mColorIndicators.get(2).setVisibility(View.GONE);
                mColorIndicators.get(3).setVisibility(View.GONE);

                mColorIndicators.get(1).setBackgroundResource(R.drawable.color_indicator_right);

                updateConstraintWidthPercent(0, 0.5f);
                updateConstraintWidthPercent(1, 0.5f);

                return;
            }

            // Only slot 3 is NA: three equal segments with slot 2 as the right end.
            if (mCycleFeature.getColor(2) < 467 && mCycleFeature.getColor(3) == 467) {
                mColorIndicators.get(2).setVisibility(View.VISIBLE);
                mColorIndicators.get(3).setVisibility(View.GONE);

                mColorIndicators.get(1).setBackgroundResource(R.drawable.color_indicator_mid);
                mColorIndicators.get(2).setBackgroundResource(R.drawable.color_indicator_right);

                for (int i = 0; i < 3; i++) {
                    updateConstraintWidthPercent(i, 1f / 3f);
                }

                return;
            }

            // No NA slot: all four segments visible at a quarter width each, with slots 1 and 2
            // drawn as middle pieces.
            mColorIndicators.get(2).setVisibility(View.VISIBLE);
            mColorIndicators.get(3).setVisibility(View.VISIBLE);

            mColorIndicators.get(1).setBackgroundResource(R.drawable.color_indicator_mid);
            mColorIndicators.get(2).setBackgroundResource(R.drawable.color_indicator_mid);

            for (int i = 0; i < 4; i++) {
                updateConstraintWidthPercent(i, 1f / 4f);
            }
        }
    }

    /**
     * Sets one segment's percent width; an index outside 0–3 leaves the layout unchanged.
     */
    private void updateConstraintWidthPercent(int index, float percentage) {
        ConstraintSet constraintSet = new ConstraintSet();

        int viewId;

        if (index == 0) {
            viewId = R.id.color_1_indicator_cycle;
        } else if (index == 1) {
            viewId = R.id.color_2_indicator_cycle;
        } else if (index == 2) {
            viewId = R.id.color_3_indicator_cycle;
        } else if (index == 3) {
            viewId = R.id.color_4_indicator_cycle;
        } else {
            return;
        }

        // Cloning copies the layout's current constraints, so applying the set changes only this
        // view's width and keeps everything else.
        constraintSet.clone(mConstraintLayout);

        constraintSet.constrainPercentWidth(viewId, percentage);

        constraintSet.applyTo(mConstraintLayout);
    }

    private void removeNAButton() {
        // The group background is redrawn only when the visibility actually changes, since hiding
        // or showing a segment changes which buttons form the ends.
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
     * Loads power, color code and saturation or GM for all four slots into the caches; NA slots
     * keep only their power.
     */
    private void initCacheArrayList() {
        for (int i = 0; i < 4; i++) {
            powers[i] = mCycleFeature.getPower(i);

            if (mCycleFeature.isHSI(i)) {
                huesOrCct[i] = mCycleFeature.getColor(i);
                hues[i] = huesOrCct[i];

                // Integer division maps the stored value onto the 0–10 bar scale, e.g. 75 becomes
                // 7.
                satsOrGm[i] = mCycleFeature.getSatOrGM(i) / 10;
                sats[i] = satsOrGm[i];

            } else if (mCycleFeature.isCCT(i)) {
                huesOrCct[i] = mCycleFeature.getColor(i);
                ccts[i] = huesOrCct[i];

                satsOrGm[i] = mCycleFeature.getSatOrGM(i) / 10;
                gms[i] = satsOrGm[i];

            }
        }
    }

    /**
     * Shows and edits the selected slot's power; the initial setProgress runs before the listener
     * is attached, so it triggers no callback.
     */
    public void initPowerBar(View v) {
        mPowerValueText = v.findViewById(R.id.power_value_cycle);

        String powerValue = mCycleFeature.getPower(selectedColor) + "%";
        mPowerValueText.setText(powerValue);

        mPowerBar = (GradientSeekBar) v.findViewById(R.id.power_bar_cycle);
        mPowerBar.setProgress(mCycleFeature.getPower(selectedColor));
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user moves are written to the feature and cache; programmatic moves from
                // updateUIProgress only refresh the text and indicator.
                if (fromUser) {
                    mCycleFeature.setPower(selectedColor, progress);

                    powers[selectedColor] = progress;
                }

                String powerValue = progress + "%";
                mPowerValueText.setText(powerValue);

                updateColorIndicator(selectedColor);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The change is reported once per drag when the touch ends, not on every step.
                notifyListenerAndViewModel();
            }
        });
    }

    /**
     * The saturation bar uses 0–10 steps for both HSI saturation and CCT green-magenta, styled
     * according to the initial slot's mode.
     */
    public void initSatBars(View v) {

        String satValue = mCycleFeature.getSatOrGM(selectedColor) + "%";

        mSatBar = (GradientSeekBar) v.findViewById(R.id.sat_bar_cycle);

        mSatValueText = v.findViewById(R.id.sat_value_cycle);

        mSatBar.setProgressMin(0);
        mSatBar.setProgressMax(10);

        if (mCycleFeature.isHSI(selectedColor)) {
            mSatBar.setSatStyle(0);
        } else {
            mSatBar.setGMStyle();
        }

        mSatBar.setProgress(mCycleFeature.getSatOrGM(selectedColor));

        mSatValueText.setText(satValue);


        // The listener reads mMidBtn, which initMidButton assigns later in onViewCreated; it is
        // attached after the initial setProgress, so it does not run before then.
        mSatBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    satsOrGm[selectedColor] = progress;
                }

                int color = mCycleFeature.getColor(selectedColor);

                if (color <= 360) {
                    if (fromUser) {
                        sats[selectedColor] = progress;
                    }

                } else if (color <= 465) {

                    if (fromUser) {
                        gms[selectedColor] = progress;
                    }
                }

                // Step 5 is the middle of the 0–10 range, so the mid button is shown pressed
                // exactly when the bar sits there.
                if (progress != 5) {
                    mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_normal);
                    mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
                } else {
                    mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                    mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                }

                if (fromUser) {
                    mCycleFeature.setSatOrGM(selectedColor, progress);
                }

                mSatValueText.setText(mCycleFeature.getSatGMValueString(selectedColor));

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
     * The hue bar spans 0–360 for an HSI slot and 0–104 for a CCT slot; the mode listener sets the
     * range again whenever a mode is picked.
     */
    public void initHueBars(View v) {
        mHueBar = (GradientSeekBar) v.findViewById(R.id.hue_bar_cycle);
        mHueValueText = v.findViewById(R.id.hue_value_cycle);

        if (mCycleFeature.isHSI(selectedColor)) {
            mHueBar.setRainbowStyle();
            mHueBar.setMax(360);
        } else {
            mHueBar.setCctStyle2880();
            mHueBar.setMax(104);
        }

        mHueBar.setProgress(mCycleFeature.getColor(selectedColor));

        mHueValueText.setText(mCycleFeature.getColorValueString(selectedColor));

        mHueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int color = mCycleFeature.getColor(selectedColor);

                if (color <= 360) {

                    if (fromUser) {
                        hues[selectedColor] = progress;
                        huesOrCct[selectedColor] = progress;
                    }

                } else if (color <= 465) {

                    // CCT progress is stored both as the offset and as the code, e.g. progress 39
                    // gives ccts 39 and code 400.
                    if (fromUser) {
                        ccts[selectedColor] = progress;
                        huesOrCct[selectedColor] = progress + 361;
                    }
                }

                if (fromUser) {
                    mCycleFeature.setColor(selectedColor, huesOrCct[selectedColor]);
                }

                mHueValueText.setText(mCycleFeature.getColorValueString(selectedColor));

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
     * Fade time is edited in 13 steps (0–12) and displayed through the feature's own string.
     */
    public void initTimeBar(View v) {

        mTimeBar = v.findViewById(R.id.period_bar_cycle);
        mTimeValueText = v.findViewById(R.id.period_value_cycle);

        mTimeBar.setProgressMin(0);
        mTimeBar.setProgressMax(12);
        mTimeBar.setProgress(mCycleFeature.getFadeTime());
        mTimeValueText.setText(mCycleFeature.getFadeTimeString());
        mTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mCycleFeature.setFadeTime(progress);
                }

                mTimeValueText.setText(mCycleFeature.getFadeTimeString());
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
     * Cross-fade percentage from 0 to 100.
     */
    public void initCrossFadeBar(View v) {

        String crossFadeValue = mCycleFeature.getFadePercentage() + "%";

        mCrossFadeBar = v.findViewById(R.id.percentage_bar_cycle);
        mFadeVauleText = v.findViewById(R.id.percentage_value_cycle);

        mCrossFadeBar.setProgressMin(0);
        mCrossFadeBar.setProgressMax(100);
        mCrossFadeBar.setProgress(mCycleFeature.getFadePercentage());
        mFadeVauleText.setText(crossFadeValue);

        mCrossFadeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String crossFadeValue = progress + "%";

                // Unlike the other bars, this writes the feature on every change, including moves
                // made from code.
                mCycleFeature.setFadePercentage(progress);
                mFadeVauleText.setText(crossFadeValue);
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
     * Direction 1 is shown as left and any other value as right; picking right writes 0.
     */
    public void initDirectionBtn(View v) {
        SegmentedGroup st = v.findViewById(R.id.direction_btn_group_cycle);

        RadioButton dirLeft = v.findViewById(R.id.dir_left_btn_cycle);
        RadioButton dirRight = v.findViewById(R.id.dir_right_btn_cycle);

        int direction = mCycleFeature.getDirection();

        // The initial button is checked before the listener is attached, so startup triggers no
        // notify.
        if (direction == 1) {
            dirLeft.setChecked(true);
        } else {
            dirRight.setChecked(true);
        }

        // A direction change is reported immediately, since there is no drag to wait for.
        st.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.dir_left_btn_cycle) {
                mCycleFeature.setDirection(1);

            } else if (checkedId == R.id.dir_right_btn_cycle) {
                mCycleFeature.setDirection(0);
            }

            notifyListenerAndViewModel();

        });

        dirLeft.setText("<-");
        dirRight.setText("->");
    }

    /**
     * Each mode branch sets the bar ranges and styles, restores the slot's cached values for that
     * mode into both the combined cache and the feature, and then refreshes the bars.
     */
    private void initModeSelector(View v) {

        mModeSelectorGroup = v.findViewById(R.id.color_mode_cycle);

        TextView hueTextView = v.findViewById(R.id.hue_lbl_cycle);
        TextView satTextView = v.findViewById(R.id.sat_lbl_cycle);

        mModeSelectorGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.mode_hsi_btn_cycle) {

                // The range is changed before updateUIProgress moves the bar, otherwise a value
                // could be clamped to the old range, e.g. hue 300 to the CCT maximum of 104.
                mHueBar.setMax(360);
                mHueBar.setRainbowStyle();
                mMidBtn.setVisibility(View.GONE);

                huesOrCct[selectedColor] = hues[selectedColor];

                satsOrGm[selectedColor] = sats[selectedColor];
                mCycleFeature.setSatOrGM(selectedColor, sats[selectedColor]);

                mCycleFeature.setColor(selectedColor, hues[selectedColor]);

                // Controls are re-enabled unless slot 3 is selected while slot 2 is NA, the case
                // where updateModeSelector forces slot 3 to NA.
                if (huesOrCct[2] != 467 || selectedColor != 3) {
                    mHueBar.setEnabled(true);
                    mPowerBar.setEnabled(true);
                    mSatBar.setEnabled(true);

                    mMidBtn.setEnabled(true);
                }

                mSatBar.setSatStyle(hues[selectedColor]);

                hueTextView.setText(R.string.hsi);
                satTextView.setText(R.string.sat);

                // Skipped during the first sync so that opening the screen does not report a
                // change.
                if (!_firstInit) {
                    notifyListenerAndViewModel();
                }
            } else if (checkedId == R.id.mode_cct_btn_cycle) {
                mHueBar.setMax(104);
                mHueBar.setCctStyle2880();
                mSatBar.setGMStyle();
                mMidBtn.setVisibility(View.VISIBLE);

                // The cached offset is turned back into a code, e.g. 39 gives 400.
                huesOrCct[selectedColor] = ccts[selectedColor] + 361;

                satsOrGm[selectedColor] = gms[selectedColor];
                mCycleFeature.setSatOrGM(selectedColor, gms[selectedColor]);

                mCycleFeature.setColor(selectedColor, ccts[selectedColor] + 361);

                if (huesOrCct[2] != 467 || selectedColor != 3) {
                    mHueBar.setEnabled(true);
                    mPowerBar.setEnabled(true);
                    mSatBar.setEnabled(true);

                    mMidBtn.setEnabled(true);
                }

                hueTextView.setText(R.string.cct);
                satTextView.setText(R.string.gm);

                if (!_firstInit) {
                    notifyListenerAndViewModel();
                }
            } else if (checkedId == R.id.mode_na_btn_cycle) {
                // NA stores code 467 and disables the slot's controls; updateColorIndicator
                // re-lays out the strip, since slot 2 or 3 may now be hidden.
                huesOrCct[selectedColor] = 467;
                mCycleFeature.setColor(selectedColor, 467);

                mHueBar.setEnabled(false);
                mPowerBar.setEnabled(false);
                mSatBar.setEnabled(false);

                mMidBtn.setEnabled(false);

                updateColorIndicator(selectedColor);

                if (!_firstInit) {
                    notifyListenerAndViewModel();
                }
            }

            // Progress drawables are rebuilt so new styles and enabled states are drawn before the
            // bars move.
            mHueBar.setupProgressDrawable();
            mPowerBar.setupProgressDrawable();
            mSatBar.setupProgressDrawable();

            // Runs after every branch so the bars show the restored cached values.
            updateUIProgress();
        });

        // Checks the initial mode button; its listener fires immediately and sets up the bars for
        // slot 0.
        updateModeSelector();
    }

    /**
     * The mid button resets green-magenta to the middle step; it is hidden in HSI mode and shown
     * pressed when a CCT slot is already at 50.
     */
    private void initMidButton(View v) {

        mMidBtn = v.findViewById(R.id.btn_sat_mid_cycle);
        mMidBtn.setText("0.0");

        if (mCycleFeature.isHSI(selectedColor)) {

            mMidBtn.setVisibility(View.GONE);

        } else {
            mMidBtn.setVisibility(View.VISIBLE);

            // The feature's stored value is compared with 50 here, while the bar listener compares
            // its 0–10 progress with 5.
            if (mCycleFeature.isCCT(selectedColor) && mCycleFeature.getSatOrGM(selectedColor) == 50) {
                mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            } else {
                mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_normal);
                mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
            }
        }

        mMidBtn.setOnClickListener(v1 -> {

            if (mCycleFeature.isCCT(selectedColor)) {

                if (mCycleFeature.getSatOrGM(selectedColor) != 50) {
                    mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                    mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));

                    // The animated setProgress overload exists only from API 24, so older devices
                    // jump straight to step 5.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mSatBar.setProgress(5, true);
                    } else {
                        mSatBar.setProgress(5);
                    }

                    // The bar move above reaches its listener with fromUser false, so the caches
                    // and feature are written here explicitly.
                    satsOrGm[selectedColor] = 5;

                    mCycleFeature.getColor(selectedColor);

                    gms[selectedColor] = 5;
                    mCycleFeature.setSatOrGM(selectedColor, 5);

                    mSatValueText.setText(mCycleFeature.getSatGMValueString(selectedColor));

                    updateColorIndicator(selectedColor);

                    notifyListenerAndViewModel();
                }

            }
        });
    }
}
