/*
 * Edits a hue-transition lighting effect. The fragment rebuilds a HueTransitionFeature from the
 * bytes newInstance put in its arguments, then binds power, speed, period and saturation seek
 * bars, a two-thumb hue range bar and three segmented radio groups to it. setPixelFeature assigns
 * mTransitionFeature and the inherited _feature, and every init method reads the feature, so it
 * must be set before onViewCreated runs them. While a control moves, it writes its value straight
 * into the feature and refreshes its label. It calls notifyListenerAndViewModel only when a drag
 * ends or a radio choice changes, so listeners get one update per gesture rather than one per
 * step.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.pixels.HueTransitionFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.views.DoubleSeekBar;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

@SuppressWarnings("ConstantConditions")
public class HueTransitionFragment extends SinglePixelFragment {

    private TextView mHue1ValueText;
    private TextView mHue2ValueText;
    private TextView mPeriodValueText;
    private TextView mSpeedValueText;
    private TextView mSatValueText;
    private TextView mPowerValueText;

    private GradientSeekBar mSpeedBar;
    private GradientSeekBar mSatBar;
    private GradientSeekBar mPeriodBar;
    private GradientSeekBar mPowerBar;
    private DoubleSeekBar mDoubleHueBar;

    private Button mSymmetricBtn;
    private Button mTransitionDirBtn;
    private Button mDirectionBtn;

    /**
     * The effect being edited. Every listener in this fragment changes it in place, and only
     * setPixelFeature assigns it.
     */
    private HueTransitionFeature mTransitionFeature;


    public HueTransitionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the feature as bytes under "byte_data". The fragment edits the HueTransitionFeature
     * that setPixelFeature builds from these bytes, not the instance passed in here.
     */
    public static HueTransitionFragment newInstance(PixelFeature feature) {
        HueTransitionFragment fragment = new HueTransitionFragment();
        Bundle args = new Bundle();
        args.putByteArray("byte_data", feature.getBytes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hue_transition, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        // The init calls below use mTransitionFeature without a null check. If setPixelFeature
        // found no arguments, the field is still null and the first init throws.
        super.onViewCreated(view,savedInstanceState);
        initPowerBar(view);
        initSpeedBar(view);
        initPeriodBar(view);
        initSatBar(view);
        initDirectionBtn(view);
        initSymmetricBtn(view);
        initTransitionDirBtn(view);
        initDoubleHueBar(view);
    }

    public void initPowerBar(View view){
        mPowerValueText = view.findViewById(R.id.power_value_transition);
        mPowerBar = view.findViewById(R.id.power_bar_transition);
        // The bar and label are filled from the feature before the listener is attached, so this
        // setProgress does not reach setPower or send a notification.
        mPowerBar.setProgress(mTransitionFeature.getPower());
        String s = mTransitionFeature.getPower() + "%";
        mPowerValueText.setText(s);
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The fromUser flag b is ignored, so any later programmatic setProgress also
                // writes the feature.
                mTransitionFeature.setPower(i);
                String s = i + "%";
                mPowerValueText.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Listeners hear of the change only when the finger lifts. Dragging from 20% to
                // 80% calls setPower for each value the bar reports, but notifies once.
                notifyListenerAndViewModel();
            }
        });
    }

    public void initDoubleHueBar(View view) {
        mHue1ValueText = view.findViewById(R.id.hue_low_value_transition);
        mHue2ValueText = view.findViewById(R.id.hue_h_value_transition);
        mDoubleHueBar = view.findViewById(R.id.double_bar_transition);


        // The left thumb carries the low hue and the right thumb the high hue, both shown in
        // degrees.
        mDoubleHueBar.setLeftValue(mTransitionFeature.getLowHue());
        String s = mTransitionFeature.getLowHue() + "°";
        mHue1ValueText.setText(s);
        mDoubleHueBar.setRightValue(mTransitionFeature.getHighHue());
        s = mTransitionFeature.getHighHue() + "°";
        mHue2ValueText.setText(s);
        mDoubleHueBar.setOnChangeListener(new DoubleSeekBar.OnDoubleSeekBarChangeListener() {
            @Override
            public void onChange(int left,int right) {
                // Both ends are written on every change, even when only one thumb moved, so the
                // feature always holds the last pair the bar reported.
                mTransitionFeature.setLowHue(left);
                String s1 = left + "°";
                mHue1ValueText.setText(s1);
                mTransitionFeature.setHighHue(right);
                s1 = right + "°";
                mHue2ValueText.setText(s1);
            }

            @Override
            public void onMoveUp(int left,int right) {
                // Works like onStopTrackingTouch on the seek bars: one notification per drag of
                // either thumb.
                notifyListenerAndViewModel();
            }
        });

    }

    public void initSpeedBar(View view) {
        mSpeedBar = view.findViewById(R.id.spd_bar_transition);
        mSpeedValueText = view.findViewById(R.id.spd_value_transition);
        // The speed bar has 13 positions, 0 to 12. The position is stored as the feature's delay,
        // and getDelayString supplies the label, so the feature decides the displayed text.
        mSpeedBar.setProgressMin(0);
        mSpeedBar.setProgressMax(12);
        mSpeedBar.setProgress(mTransitionFeature.getDelay());
        mSpeedValueText.setText(mTransitionFeature.getDelayString());
        mSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mTransitionFeature.setDelay(i);
                mSpeedValueText.setText(mTransitionFeature.getDelayString());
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

    public void initSatBar(View view) {
        mSatBar = view.findViewById(R.id.sat_bar_transition);
        mSatValueText = view.findViewById(R.id.sat_value_transition);
        mSatBar.setProgressMin(0);
        // Saturation maps one to one onto percent, 0 to 100.
        mSatBar.setProgressMax(100);
        mSatBar.setProgress(mTransitionFeature.getSat());
        String s = mTransitionFeature.getSat() + "%";
        mSatValueText.setText(s);
        mSatBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String s = i + "%";
                mTransitionFeature.setSat(i);
                mSatValueText.setText(s);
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

    public void initPeriodBar(View view) {
        mPeriodBar = view.findViewById(R.id.period_bar_transition);
        mPeriodValueText = view.findViewById(R.id.period_value_transition);
        mPeriodBar.setProgressMin(0);
        // The period bar has 12 positions, 0 to 11, stored as is. getPeriodString turns the stored
        // value into the label.
        mPeriodBar.setProgressMax(11);

        mPeriodBar.setProgress(mTransitionFeature.getPeriod());
        mPeriodValueText.setText(mTransitionFeature.getPeriodString());
        mPeriodBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mTransitionFeature.setPeriod(i);
                mPeriodValueText.setText(mTransitionFeature.getPeriodString());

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
        SegmentedGroup symmetricBtnGroup = view.findViewById(R.id.symmetric_btn_group_transition);
        // The button is checked before the listener is attached, so showing the stored state does
        // not fire a notification.
        if(mTransitionFeature.isSymmetrical()) {
            RadioButton radioButton = (view.findViewById(R.id.sym_on_btn_transition));
            radioButton.setChecked(true);
        } else{
            RadioButton radioButton = (view.findViewById(R.id.sym_off_btn_transition));
            radioButton.setChecked(true);
        }

        // An id that matches neither button leaves the flag unchanged but still sends a
        // notification.
        symmetricBtnGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.sym_on_btn_transition) {
                mTransitionFeature.setSymmetrical(true);
            }else if(i == R.id.sym_off_btn_transition) {
                mTransitionFeature.setSymmetrical(false);
            }
            notifyListenerAndViewModel();
        });
    }

    public void initDirectionBtn(View view){
        SegmentedGroup directionBtnGroup = view.findViewById(R.id.direction_btn_group_transition);
        RadioButton leftBtn= view.findViewById(R.id.dir_left_btn_transition);
        RadioButton rightBtn= view.findViewById(R.id.dir_right_btn_transition);

        // Only 0 selects left; any other stored value shows right. The listener below writes back
        // only 0 or 1.
        if(mTransitionFeature.getDirection() == 0){
            leftBtn.setChecked(true);
        }else{
            rightBtn.setChecked(true);
        }

        directionBtnGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.dir_left_btn_transition) {
                mTransitionFeature.setDirection(0);
            }else if(i == R.id.dir_right_btn_transition) {
                mTransitionFeature.setDirection(1);
            }
            notifyListenerAndViewModel();
        });

        // Labels are set in code, replacing any text the layout gives these buttons.
        leftBtn.setText("<-");
        rightBtn.setText("->");
    }

    public void initTransitionDirBtn(View view) {
        SegmentedGroup transtionDirBtnGroup = view.findViewById(R.id.cycle_direction_btn_group_transition);
        RadioButton forwardBtn = view.findViewById(R.id.cycle_forward_btn_transition);
        RadioButton backwardBtn = view.findViewById(R.id.cycle_backward_btn_transition);
        RadioButton loopBtn = view.findViewById(R.id.cycle_loop_btn_transition);

        // 0 = backward, 1 = forward, anything else = loop
        if(mTransitionFeature.getTransitionDir() == 0){
            backwardBtn.setChecked(true);
        }else if(mTransitionFeature.getTransitionDir() == 1){
            forwardBtn.setChecked(true);
        }else{
            loopBtn.setChecked(true);
        }

        // A stored value such as 5 shows as loop. It is replaced only when the user checks another
        // button; checking loop after that stores 2.
        transtionDirBtnGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.cycle_forward_btn_transition){
                mTransitionFeature.setTransitionDir(1);
            }else if(i == R.id.cycle_backward_btn_transition){
                mTransitionFeature.setTransitionDir(0);
            }else if(i == R.id.cycle_loop_btn_transition){
                mTransitionFeature.setTransitionDir(2);
            }
            notifyListenerAndViewModel();
        });

    }

    @Override
    protected void setPixelFeature() {
        if(getArguments() != null){
            mTransitionFeature = new HueTransitionFeature(getArguments().getByteArray("byte_data"));
            // _feature points at the same object, so changes made through mTransitionFeature are
            // visible through the inherited field.
            _feature = mTransitionFeature;
        }
    }

    @Override
    protected void setPlayBtnId(View view) {
        // Supplies this layout's view for the inherited _playBtn field.
        _playBtn = view.findViewById(R.id.play_btn_transition);
    }

    @Override
    protected void setOnOffBtnId(View view) {
        // Fills both inherited on and off button fields from this layout's ids.
        _lightUpBtn = view.findViewById(R.id.on_btn_transition);
        _blackOutBtn = view.findViewById(R.id.off_btn_transition);
    }
}
