/*
 * Edits a two-slot flame lighting effect held in a FlameFeature rebuilt from the fragment's byte
 * arguments: the flame color at index 1 and the background color at index 0. Each slot is either
 * HSI, with a 0–360 hue and a 0–10 saturation step, or CCT, with a 0–104 temperature step stored
 * as 361 plus the step and a 0–10 green/magenta step; one 0–8 frequency is shared by both slots.
 * Seek bar listeners write user changes into the feature and into per-slot caches, recolor the
 * slot's indicator swatch, and call notifyListenerAndViewModel when a drag ends. The slot selector
 * and the mode selector both run through updateModeSelector and the mode listener, which
 * reconfigure the bars and push cached values back through updateUIProgress. The bars and
 * indicators must exist before the mode selector fires its first change.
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

import androidx.core.content.ContextCompat;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.pixels.FlameFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.util.Util;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

import java.util.ArrayList;

public class FlameFragment extends SinglePixelFragment {

    /**
     * Stores the feature's bytes under "byte_data" so that setPixelFeature can rebuild a
     * FlameFeature from the fragment arguments.
     */
    public static FlameFragment newInstance(PixelFeature feature) {
        FlameFragment fragment = new FlameFragment();
        Bundle args = new Bundle();
        args.putByteArray("byte_data", feature.getBytes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setPixelFeature() {
        // With no arguments, neither _feature nor mFlameFeature is set, yet every later method
        // dereferences mFlameFeature.
        if(getArguments() != null){
            byte[] bytes = getArguments().getByteArray("byte_data");
            _feature = new FlameFeature(bytes);
            mFlameFeature = (FlameFeature) _feature;
        }
    }

    @Override
    protected void setPlayBtnId(View view) {
        _playBtn = view.findViewById(R.id.play_btn_flame);
    }

    @Override
    protected void setOnOffBtnId(View view) {
        // The inherited on and off buttons are looked up under this layout's own ids.
        _lightUpBtn = view.findViewById(R.id.on_btn_flame);
        _blackOutBtn = view.findViewById(R.id.off_btn_flame);
    }

    /**
     * The same object as _feature, typed as FlameFeature so flame-specific getters need no cast.
     */
    private FlameFeature mFlameFeature;
    private SegmentedGroup mColorSelector, mModeSelectorGroup;
    private RadioButton mHsiModeBtn, mCctModeBtn;
    /**
     * Slot index used for every two-element array: 1 is the flame slot, 0 the background slot.
     */
    private int mSelectedColor = 1;
    /**
     * List position 0 holds the color_2 indicator and position 1 the color_1 indicator, so
     * positions match slot indices.
     */
    private ArrayList<View> mColorIndicators;

    public FlameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bars, the slot selector and the indicators are built before initModeSelector,
        // because its first updateModeSelector call can fire the mode listener, which touches all
        // of them.
        initPowerBar(view);
        initColorBar(view);
        initSatBar(view);
        initFreqBar(view);
        initColorSelector(view);
        initColorIndicators(view);
        initMidButton(view);
        initModeSelector(view);
    }

    private TextView mHueTextView, mSatTextView, mPowerTextView;
    private TextView mFreqValueText;
    private GradientSeekBar mHueBar, mSatBar, mPowerBar, mFreqBar;

    /**
     * Encoded color per slot, in the same form the feature stores it: 0–360 is a hue, 361–465 is a
     * CCT step plus 361.
     */
    private int[] mHueOrCctGroup = new int[]{30, 0};
    private int[] mSatOrGmGroup = new int[]{10, 10};
    private int[] mPowerGroup = new int[]{100, 100};

    /**
     * Per-mode caches for each slot, so switching between HSI and CCT restores the last values
     * used in that mode.
     */
    private int[] sats = new int[]{10, 10};
    private int[] hues = new int[]{30, 0};
    private int[] gms = new int[]{5, 5};
    private int[] ccts = new int[]{0, 0};

    /**
     * Pushes the selected slot's cached values into the bars and labels. A setProgress call from
     * here fires the bar listener with fromUser false, which refreshes text and swatch without
     * writing back to the feature.
     */
    private void updateUIProgress(){

        mPowerBar.setProgress(mPowerGroup[mSelectedColor]);
        mPowerTextView.setText(mPowerGroup[mSelectedColor] + "%");

        if (mHueOrCctGroup[mSelectedColor] <= 360) {
            // SeekBar does not call its listener when the progress is unchanged, so in that case
            // the indicator is refreshed directly.
            if (mHueBar.getProgress() == mHueOrCctGroup[mSelectedColor]) {
                updateColorIndicator(mSelectedColor);
            } else {
                mHueBar.setProgress(mHueOrCctGroup[mSelectedColor]);
            }
            mHueTextView.setText(mFlameFeature.getColorValueString(mSelectedColor));
            mSatBar.setProgress(mSatOrGmGroup[mSelectedColor]);
            mSatTextView.setText(mFlameFeature.getSatGMValueString(mSelectedColor));
        }else if (mHueOrCctGroup[mSelectedColor] <= 465) {
            if (mHueBar.getProgress() == ccts[mSelectedColor]){
                updateColorIndicator(mSelectedColor);
            } else {
                mHueBar.setProgress(ccts[mSelectedColor]);
            }
            mHueTextView.setText(mFlameFeature.getColorValueString(mSelectedColor));
            mSatBar.setProgress(mSatOrGmGroup[mSelectedColor]);
            mSatTextView.setText(mFlameFeature.getSatGMValueString(mSelectedColor));
        }
    }

    private void initColorSelector(View view){
        mColorSelector = view.findViewById(R.id.color_selector_flame);
        ((RadioButton)view.findViewById(R.id.flame_btn_flame)).setChecked(true);
        mColorSelector.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.flame_btn_flame) {
                mSelectedColor = 1;
            } else if (i == R.id.bg_btn_flame) {
                mSelectedColor = 0;
            }
            // Switching slots may also switch mode, because each slot keeps its own HSI or CCT
            // state in the feature.
            updateModeSelector();

        });
    }

    private void updateModeSelector(){

        // If the checked mode button already matches the slot's mode, only the bars are refreshed.
        // Otherwise, checking the other button fires the mode listener, which reconfigures the
        // bars and calls updateUIProgress itself.
        if (mFlameFeature.isHSI(mSelectedColor)){
            if (mHsiModeBtn.isChecked()){
                updateUIProgress();
            } else {
                mHsiModeBtn.setChecked(true);
            }
        } else if (mFlameFeature.isCCT(mSelectedColor)) {
            if (mCctModeBtn.isChecked()){
                updateUIProgress();
            } else {
                mCctModeBtn.setChecked(true);
            }
        }
        // Cleared after the first call, so only the initial mode setup skips
        // notifyListenerAndViewModel in the mode listener.
        _firstInit = false;
    }

    private void initColorIndicators(View view){
        mColorIndicators = new ArrayList<>();
        mColorIndicators.add(view.findViewById(R.id.color_2_indicator_flame));
        mColorIndicators.add(view.findViewById(R.id.color_1_indicator_flame));

        // Seeds both slots' caches from the feature. The feature reports sat/GM on a 0–100 scale
        // and the bar uses 0–10, so 50 becomes step 5.
        for (int color_id = 0; color_id < 2; color_id++){

            int hueValue = mFlameFeature.getColor(color_id);
            int satGmValue = mFlameFeature.getSatOrGM(color_id) / 10;
            mPowerGroup[color_id] = mFlameFeature.getPower(color_id);

            if (hueValue <= 360){
                mHueOrCctGroup[color_id] = hueValue;
                hues[color_id] = hueValue;
                mSatOrGmGroup[color_id] = satGmValue;
                sats[color_id] = satGmValue;
            } else if (hueValue <= 465) {
                mHueOrCctGroup[color_id] = hueValue;
                // For example, encoded 400 gives CCT step 39; the caches of the mode not in use
                // keep their defaults.
                ccts[color_id] = hueValue - 361;
                mSatOrGmGroup[color_id] = satGmValue;
                gms[color_id] = satGmValue;
            }
            updateColorIndicator(color_id);
        }
    }

    private void updateColorIndicator(int color_id){
        updateColorIndicatorColor(color_id);
    }

    /**
     * Tints the slot's swatch from the feature's color, sat/GM and power, with power mapped onto
     * HSV brightness.
     */
    private void updateColorIndicatorColor(int color_id) {
        float[] mainColor = new float[3];
        int hueValue = mFlameFeature.getColor(color_id);
        if (hueValue <= 360){
            mainColor[0] = hueValue;
            // For example, hue 30, saturation 100 and power 50 give HSV (30, 1.0, 0.5).
            mainColor[1] = mFlameFeature.getSatOrGM(color_id) / 100.0f;
            mainColor[2] = mFlameFeature.getPower(color_id) / 100.0f;
            int curTintColor = Color.HSVToColor(mainColor);
            mColorIndicators.get(color_id).setBackgroundTintList(ColorStateList.valueOf(curTintColor));

            // Only the selected slot sets the saturation bar's gradient end, using the hue at full
            // saturation and brightness.
            if (mSelectedColor == color_id) {
                mainColor[1] = 1.0f;
                mainColor[2] = 1.0f;
                int hsvColor = Color.HSVToColor(mainColor);
                mSatBar.setGradientEndColor(hsvColor);
            }

        } else if (hueValue <= 465) {
            // The CCT swatch is built from the cached step in ccts, so that cache must be current
            // before this runs; only the brightness is replaced by the power.
            int cctColor = Util.calculateColorTemperatureTintByProgress(ccts[color_id], 104);
            Color.colorToHSV(cctColor, mainColor);
            mainColor[2] = mFlameFeature.getPower(color_id) / 100.0f;
            int curTintColor = Color.HSVToColor(mainColor);
            mColorIndicators.get(color_id).setBackgroundTintList(ColorStateList.valueOf(curTintColor));
        }
    }

    private void initModeSelector(View view){
        mModeSelectorGroup = view.findViewById(R.id.color_mode_flame);
        mHsiModeBtn = view.findViewById(R.id.mode_hsi_btn_flame);
        mCctModeBtn = view.findViewById(R.id.mode_cct_btn_flame);

        TextView colorLabel = view.findViewById(R.id.color_lbl_flame);
        TextView satLabel = view.findViewById(R.id.sat_lbl_flame);

        mModeSelectorGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.mode_hsi_btn_flame) {

                // The max is set before updateUIProgress sets the progress, so a hue above 104 is
                // not clamped to the CCT range left from the previous mode.
                mHueBar.setMax(360);
                mHueBar.setRainbowStyle();

                // The saturation gradient is built from the slot's cached hue, not from the
                // encoded value, which may still hold a CCT code.
                mSatBar.setSatStyle(hues[mSelectedColor]);
                mMidBtn.setVisibility(View.GONE);

                // Restore the saved hue and saturation for the selected color
                mHueOrCctGroup[mSelectedColor] = hues[mSelectedColor];
                mSatOrGmGroup[mSelectedColor] = sats[mSelectedColor];

                // Writes the restored values into the feature, so the slot's stored color takes
                // the mode that was just chosen.
                mFlameFeature.setColor(mSelectedColor, hues[mSelectedColor]);
                mFlameFeature.setSatOrGM(mSelectedColor, sats[mSelectedColor]);

                colorLabel.setText(R.string.hsi);
                satLabel.setText(R.string.sat);

                if (!_firstInit) notifyListenerAndViewModel();

            } else if (i == R.id.mode_cct_btn_flame) {
                mHueBar.setMax(104);
                mHueBar.setCctStyle2880();

                mSatBar.setGMStyle();
                mMidBtn.setVisibility(View.VISIBLE);
                mMidBtn.setText("0.0");

                // Restore the saved CCT (stored with an offset of 361) and GM for the selected color
                mHueOrCctGroup[mSelectedColor] = ccts[mSelectedColor] + 361;
                mSatOrGmGroup[mSelectedColor] = gms[mSelectedColor];

                // For example, a cached step of 39 is written as 400.
                mFlameFeature.setColor(mSelectedColor, ccts[mSelectedColor] + 361);
                mFlameFeature.setSatOrGM(mSelectedColor, gms[mSelectedColor]);

                colorLabel.setText(R.string.cct);
                satLabel.setText(R.string.gm);

                if (!_firstInit) notifyListenerAndViewModel();
            }

            // The drawables are rebuilt after the style and max changes so the bars show the new
            // gradients.
            mHueBar.setupProgressDrawable();
            mPowerBar.setupProgressDrawable();
            mSatBar.setupProgressDrawable();
            updateUIProgress();
        });

        // Applies the selected slot's stored mode. This runs last because it may fire the listener
        // set above.
        updateModeSelector();
    }

    public void initPowerBar(View view){

        mPowerTextView = view.findViewById(R.id.power_value_flame);
        String powerProgress = mPowerGroup[mSelectedColor] + "%";
        mPowerTextView.setText(powerProgress);

        mPowerBar = view.findViewById(R.id.power_bar_flame);
        mPowerBar.setProgress(mPowerGroup[mSelectedColor]);
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags change the feature and the cache; progress set from code just
                // refreshes the text and the swatch.
                if (b) {
                    mFlameFeature.setPower(mSelectedColor, i);
                    mPowerGroup[mSelectedColor] = i;
                }
                String powerProgress = i + "%";
                mPowerTextView.setText(powerProgress);

                updateColorIndicator(mSelectedColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The change is sent once per drag, on release, not once per step.
                notifyListenerAndViewModel();
            }
        });

    }

    public void initSatBar(View view){
        mSatBar = view.findViewById(R.id.sat_bar_flame);
        mSatTextView = view.findViewById(R.id.sat_value_flame);

        // Steps 0–10; step 5 is the middle value that the mid button, labelled 0.0, selects in CCT
        // mode.
        mSatBar.setProgressMin(0);
        mSatBar.setProgressMax(10);

        if (mFlameFeature.isHSI(mSelectedColor)) {
            mSatBar.setSatStyle(0);
        } else {
            mSatBar.setGMStyle();
        }

        // The feature's 0–100 value is divided down to a bar step; for example, 70 becomes 7.
        mSatBar.setProgress(mFlameFeature.getSatOrGM(mSelectedColor) / 10);
        mSatTextView.setText(mFlameFeature.getSatGMValueString(mSelectedColor));

        mSatBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                if (b) mSatOrGmGroup[mSelectedColor] = i;
                // The mode is read from the feature's encoded color, so the step is cached as
                // saturation or as GM to match.
                int hueValue = mFlameFeature.getColor(mSelectedColor);

                if (hueValue <= 360){
                    if (b) sats[mSelectedColor] = i;
                }else if (hueValue <= 465) {
                    if (b) gms[mSelectedColor] = i;
                    // The mid button highlight follows the bar on every change, including changes
                    // set from code.
                    if (i != 5){
                        mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_normal);
                        mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
                    }else {
                        mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                        mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                    }
                }

                // The feature is passed the 0–10 bar step, while its getter is read on a 0–100
                // scale elsewhere in this fragment.
                if (b) mFlameFeature.setSatOrGM(mSelectedColor, i);

                mSatTextView.setText(mFlameFeature.getSatGMValueString(mSelectedColor));

                updateColorIndicator(mSelectedColor);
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

    public void initColorBar(View view){

        mHueBar = view.findViewById(R.id.color_bar_flame);
        mHueTextView = view.findViewById(R.id.color_value_flame);

        if (mFlameFeature.isHSI(mSelectedColor)) {
            mHueBar.setRainbowStyle();
            mHueBar.setMax(360);
        } else {
            mHueBar.setCctStyle2880();
            mHueBar.setMax(104);
        }
        mHueBar.setProgress(mFlameFeature.getColor(mSelectedColor));
        mHueTextView.setText(mFlameFeature.getColorValueString(mSelectedColor));
        mHueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The feature's current encoding decides whether the bar step is a hue or a CCT
                // step.
                int hueValue = mFlameFeature.getColor(mSelectedColor);
                if (hueValue <= 360) {
                    if (b) {
                        hues[mSelectedColor] = i;
                        mHueOrCctGroup[mSelectedColor] = i;
                    }
                } else if (hueValue <= 465 && b) {
                    ccts[mSelectedColor] = i;
                    // Re-encodes the step for the feature; for example, step 39 is stored as 400.
                    mHueOrCctGroup[mSelectedColor] = i + 361;
                }
                if (b) mFlameFeature.setColor(mSelectedColor, mHueOrCctGroup[mSelectedColor]);

                mHueTextView.setText(mFlameFeature.getColorValueString(mSelectedColor));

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

    // 0~8
    public void initFreqBar(View view){

        mFreqBar = view.findViewById(R.id.frq_bar_flame);
        mFreqValueText = view.findViewById(R.id.frq_value_flame);
        mFreqBar.setProgressMin(0);
        mFreqBar.setProgressMax(8);
        mFreqBar.setProgress(mFlameFeature.getFreq());
        mFreqValueText.setText(mFlameFeature.getFreqString());

        mFreqBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Unlike the other bars, the feature is updated on every change, including
                // progress set from code.
                mFlameFeature.setFreq(i);
                mFreqValueText.setText(mFlameFeature.getFreqString());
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


    private Button mMidBtn;
    /**
     * Sets up the button that centers green/magenta; it is shown only in CCT mode.
     */
    private void initMidButton(View view){

        mMidBtn = view.findViewById(R.id.btn_sat_mid_flame);
        mMidBtn.setText("0.0");


        if (mFlameFeature.isHSI(mSelectedColor)){
            mMidBtn.setVisibility(View.GONE);

        }else{
            mMidBtn.setVisibility(View.VISIBLE);

            // The feature reports GM on a 0–100 scale, so 50 corresponds to bar step 5.
            if (mFlameFeature.getSatOrGM(mSelectedColor) == 50){
                mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            } else {
                mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_normal);
                mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
            }
        }

        mMidBtn.setOnClickListener(v -> {

            // Does nothing in HSI mode or when GM is already centered.
            if (mFlameFeature.isCCT(mSelectedColor) && mFlameFeature.getSatOrGM(mSelectedColor) != 50){
                mMidBtn.setBackgroundResource(R.drawable.bg_btn_outline_pressed);
                mMidBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));

                // The animated setProgress overload is available only from API 24.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mSatBar.setProgress(5, true);
                } else {
                    mSatBar.setProgress(5);
                }

                // A progress set from code is not reported as user input,
                // so the stored values are assigned here.
                mSatOrGmGroup[mSelectedColor] = 5;
                gms[mSelectedColor] = 5;
                mFlameFeature.setSatOrGM(mSelectedColor, 5);

                // Refresh the UI manually
                mSatTextView.setText(mFlameFeature.getSatGMValueString(mSelectedColor));
                updateColorIndicator(mSelectedColor);

                // The change is sent immediately, since no drag end follows a click.
                notifyListenerAndViewModel();
            }

        });

    }


}
