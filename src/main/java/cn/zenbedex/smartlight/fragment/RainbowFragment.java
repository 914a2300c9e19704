/*
 * Edits a rainbow lighting effect. The fragment rebuilds a RainbowFeature from the bytes
 * newInstance stored in its arguments, then binds power, speed, period and saturation seek bars
 * and direction and symmetry radio groups to it. Seek bars update the feature and their label on
 * every step and call notifyListenerAndViewModel when a drag ends. Radio groups notify on each
 * change. setPixelFeature must have assigned mRainbowFeature before onViewCreated runs the init
 * methods, since they read it without null checks.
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
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.entity.pixels.RainbowFeature;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

@SuppressWarnings("ConstantConditions")
public class RainbowFragment extends SinglePixelFragment {

    private TextView mPeriodValueText;
    private TextView mSpeedValueText;
    private TextView mSatValueText;
    private TextView mPowerValueText;

    private GradientSeekBar mSpeedBar;
    private GradientSeekBar mSatBar;
    private GradientSeekBar mPeriodBar;
    private GradientSeekBar mPowerBar;

    private Button mTransitionDirBtn;

    /**
     * The effect being edited, shared by all listeners here. Only setPixelFeature assigns it.
     */
    private RainbowFeature mRainbowFeature;

    public RainbowFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the feature as bytes under "byte_data". setPixelFeature later builds the
     * RainbowFeature this fragment edits from them.
     */
    public static RainbowFragment newInstance(PixelFeature feature) {
        RainbowFragment fragment = new RainbowFragment();
        Bundle args = new Bundle();
        args.putByteArray("byte_data", feature.getBytes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rainbow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        // If the arguments were missing, mRainbowFeature is null and the first init below throws.
        super.onViewCreated(view,savedInstanceState);
        initPowerBar(view);
        initSpeedBar(view);
        initPeriodBar(view);
        initSatBar(view);
        initDirectionBtn(view);
        initSymmetricBtn(view);
    }

    public void initPowerBar(View view){
        mPowerValueText = view.findViewById(R.id.power_value_rainbow);
        // The label and bar are filled from the feature before the listener exists, so the initial
        // setProgress neither writes the feature nor notifies.
        String s = mRainbowFeature.getPower() + "%";
        mPowerValueText.setText(s);
        mPowerBar = view.findViewById(R.id.power_bar_rainbow);
        mPowerBar.setProgress(mRainbowFeature.getPower());
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs for every reported step, and for programmatic changes too, since b is
                // ignored.
                mRainbowFeature.setPower(i);
                String s = i + "%";
                mPowerValueText.setText(s);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One notification per drag, however many steps it passed through.
                notifyListenerAndViewModel();
            }
        });
    }

    public void initSpeedBar(View view) {
        mSpeedBar = view.findViewById(R.id.spd_bar_rainbow);
        mSpeedValueText = view.findViewById(R.id.spd_value_rainbow);
        mSpeedBar.setProgressMin(0);
        // Speed has 13 positions, 0 to 12, stored as the feature's delay. The label comes from
        // getSpeedString, so the feature decides how a delay is shown.
        mSpeedBar.setProgressMax(12);
        mSpeedBar.setProgress(mRainbowFeature.getDelay());
        mSpeedValueText.setText(mRainbowFeature.getSpeedString());
        mSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mRainbowFeature.setDelay(i);
                mSpeedValueText.setText(mRainbowFeature.getSpeedString());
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
        mSatBar = view.findViewById(R.id.sat_bar_rainbow);
        mSatValueText = view.findViewById(R.id.sat_value_rainbow);
        mSatBar.setProgressMin(0);
        // Saturation maps one to one onto percent, 0 to 100.
        mSatBar.setProgressMax(100);
        mSatBar.setProgress(mRainbowFeature.getSat());
        String s = mRainbowFeature.getSat() + "%";
        mSatValueText.setText(s);
        mSatBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String s = i + "%";
                mRainbowFeature.setSat(i);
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
        mPeriodBar = view.findViewById(R.id.period_bar_rainbow);
        mPeriodValueText = view.findViewById(R.id.period_value_rainbow);
        mPeriodBar.setProgressMin(0);
        // The period has 12 positions, 0 to 11. getPeriodString formats the label from the stored
        // value.
        mPeriodBar.setProgressMax(11);

        mPeriodBar.setProgress(mRainbowFeature.getPeriod());
        mPeriodValueText.setText(mRainbowFeature.getPeriodString());
        mPeriodBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mRainbowFeature.setPeriod(i);
                mPeriodValueText.setText(mRainbowFeature.getPeriodString());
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
        SegmentedGroup symmetricBtnGroup = view.findViewById(R.id.symmetric_btn_group_rainbow);
        // The button is checked before the listener is attached, so showing the stored state sends
        // no notification.
        if(mRainbowFeature.isSymmetrical()) {
            RadioButton radioButton = (view.findViewById(R.id.sym_on_btn_rainbow));
            radioButton.setChecked(true);
        } else{
            RadioButton radioButton = (view.findViewById(R.id.sym_off_btn_rainbow));
            radioButton.setChecked(true);
        }

        // An id that matches neither button keeps the current flag but still notifies.
        symmetricBtnGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.sym_on_btn_rainbow) {
                mRainbowFeature.setSymmetrical(true);
            }else if(i == R.id.sym_off_btn_rainbow) {
                mRainbowFeature.setSymmetrical(false);
            }
            notifyListenerAndViewModel();
        });
    }

    public void initDirectionBtn(View view){
        SegmentedGroup directionBtnGroup = view.findViewById(R.id.direction_btn_group_rainbow);
        RadioButton leftBtn= view.findViewById(R.id.dir_left_btn_rainbow);
        RadioButton rightBtn= view.findViewById(R.id.dir_right_btn_rainbow);

        // Only 0 shows left; any other stored value shows right. The listener writes back only 0
        // or 1.
        if(mRainbowFeature.getDirection() == 0){
            leftBtn.setChecked(true);
        }else{
            rightBtn.setChecked(true);
        }

        directionBtnGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i == R.id.dir_left_btn_rainbow) {
                mRainbowFeature.setDirection(0);
            }else if(i == R.id.dir_right_btn_rainbow) {
                mRainbowFeature.setDirection(1);
            }
            notifyListenerAndViewModel();
        });

        // Arrow labels set in code replace any text the layout gives these buttons.
        leftBtn.setText("<-");
        rightBtn.setText("->");
    }

    public void initTransitionDirBtn(View view) {
        // Unlike the radio controls, this button's text is written only inside the click handler,
        // and the handler stores the new direction without calling notifyListenerAndViewModel.
        mTransitionDirBtn = view.findViewById(R.id.cycle_direction_btn_rainbow);
        // Cycles backward (0) -> forward (1) -> loop (2) on each click
        mTransitionDirBtn.setOnClickListener(view1 -> {
            int dir = mRainbowFeature.getTransitionDir();
            dir++;
            // Wraps at 3: a stored 2 becomes 3 and resets to 0. An out-of-range value such as 7
            // also resets to 0 on the next click.
            if(dir >= 3){
                dir = 0;
            }
            mRainbowFeature.setTransitionDir(dir);
            if(dir == 0){
                mTransitionDirBtn.setText(R.string.backward);
            }else if(dir == 1){
                mTransitionDirBtn.setText(R.string.forward);
            }else if(dir == 2){
                mTransitionDirBtn.setText(R.string.loop);
            }
        });

    }

    @Override
    protected void setPixelFeature() {
        if(getArguments() != null){
            mRainbowFeature = new RainbowFeature(getArguments().getByteArray("byte_data"));
            // _feature refers to the same object, so edits through mRainbowFeature show through
            // the inherited field.
            _feature = mRainbowFeature;
        }
    }

    @Override
    protected void setPlayBtnId(View view) {
        // Supplies this layout's view for the inherited _playBtn field.
        _playBtn = view.findViewById(R.id.play_btn_rainbow);
    }

    @Override
    protected void setOnOffBtnId(View view) {
        // Fills both inherited on and off button fields from this layout's ids.
        _lightUpBtn = view.findViewById(R.id.on_btn_rainbow);
        _blackOutBtn = view.findViewById(R.id.off_btn_rainbow);
    }
}
