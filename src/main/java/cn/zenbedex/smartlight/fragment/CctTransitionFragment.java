/*
 * Edits a single pixel's colour-temperature transition: two power levels, two CCT endpoints,
 * speed, period, movement direction, symmetry and transition direction. The feature travels as a
 * byte array in the fragment arguments and is rebuilt in setPixelFeature, which also hands it to
 * the base class as _feature. onViewCreated seeds each control from that feature and only then
 * attaches its listener, and every listener writes straight back into the same object. Seek bars
 * call notifyListenerAndViewModel once a drag ends, while radio groups call it on every selection.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.pixels.CctTransitionFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.views.DoubleSeekBar;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.SegmentedGroup;

public class CctTransitionFragment extends SinglePixelFragment {

    /**
     * Rebuilt from the argument bytes and shared with the base class through _feature; each
     * control below reads and writes this one instance.
     */
    private CctTransitionFeature mCctTransFeature;

    private GradientSeekBar mPower1Bar;
    private GradientSeekBar mPower2Bar;
    private TextView mPower1ValueText;
    private TextView mPower2ValueText;
    /**
     * Mirror the feature's power and CCT for index 0 and 1; the initial values are replaced by
     * initCacheArrayList before any control is built.
     */
    private int[] powers = {100, 100};
    private int[] ccts = {0, 104};

    private DoubleSeekBar mCctDoubleBar;
    private TextView mCct1ValueText;
    private TextView mCct2ValueText;

    private GradientSeekBar mSpeedBar;
    private TextView mSpeedValueText;

    private GradientSeekBar mPeriodBar;
    private TextView mPeriodValueText;

    public CctTransitionFragment() {
        // Required empty public constructor
    }

    /**
     * Only the feature's bytes go into the arguments, under "byte_data", so the fragment can be
     * recreated from its Bundle and setPixelFeature can parse them back.
     */
    public static CctTransitionFragment newInstance(PixelFeature pixelFeature) {
        CctTransitionFragment fragment = new CctTransitionFragment();
        Bundle args = new Bundle();
        args.putByteArray("byte_data", pixelFeature.getBytes());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    protected void setPixelFeature() {
        if (getArguments() != null) {
            // Key must match the one written in newInstance; with no arguments mCctTransFeature
            // stays null.
            mCctTransFeature = new CctTransitionFeature(getArguments().getByteArray("byte_data"));
            super._feature = mCctTransFeature;
        }
    }

    @Override
    protected void setPlayBtnId(View v) {
        super._playBtn = v.findViewById(R.id.play_btn_cct);
    }

    @Override
    protected void setOnOffBtnId(View v) {
        super._lightUpBtn = v.findViewById(R.id.on_btn_cct);
        super._blackOutBtn = v.findViewById(R.id.off_btn_cct);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cct_transition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every init call below dereferences mCctTransFeature, so setPixelFeature must already
        // have set it by this point.
        super.onViewCreated(view, savedInstanceState);
        // Fills the caches first, before any listener exists that could also write them.
        initCacheArrayList();
        initPowerBar(view);
        initSpeedBar(view);
        initPeriodBar(view);
        initDirectionBtn(view);
        initSymmetricBtn(view);
        initTransitionDirBtn(view);
        initCctBar(view);
    }

    // region CctTransitionFragment ---------------------------------------------

    private void initCacheArrayList() {
        for (int index = 0; index < 2; index++) {
            powers[index] = mCctTransFeature.getPower(index);
            ccts[index] = mCctTransFeature.getCCT(index);
        }
    }

    /**
     * Builds both power bars the same way: label and progress come from the feature, then a
     * listener keeps feature, cache and "NN%" label in step.
     */
    public void initPowerBar(View v) {
        mPower1ValueText = (TextView) v.findViewById(R.id.power1_value_cct);
        String powerString = mCctTransFeature.getPower(0) + "%";
        mPower1ValueText.setText(powerString);
        mPower1Bar = (GradientSeekBar) v.findViewById(R.id.power1_bar_cct);
        // Progress is seeded before the listener is attached, so this initial value does not pass
        // through onProgressChanged.
        mPower1Bar.setProgress(mCctTransFeature.getPower(0));
        mPower1Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every step of a drag, so the feature and the label track the thumb live
                // without notifying anyone yet.
                mCctTransFeature.setPower(0, progress);
                powers[0] = progress;
                String powerString = progress + "%";
                mPower1ValueText.setText(powerString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Notification waits for the finger to lift, giving one update per drag instead of
                // one per step.
                notifyListenerAndViewModel();
            }
        });

        mPower2ValueText = (TextView) v.findViewById(R.id.power2_value_cct);
        String powerString2 = mCctTransFeature.getPower(1) + "%";
        mPower2ValueText.setText(powerString2);
        mPower2Bar = (GradientSeekBar) v.findViewById(R.id.power2_bar_cct);
        mPower2Bar.setProgress(mCctTransFeature.getPower(1));
        mPower2Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCctTransFeature.setPower(1, progress);
                powers[1] = progress;
                String powerString = progress + "%";
                mPower2ValueText.setText(powerString);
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
     * The double bar holds both CCT endpoints, left thumb for index 0 and right for index 1;
     * labels use the feature's own formatting through getCctString.
     */
    public void initCctBar(View v) {
        mCct1ValueText = v.findViewById(R.id.cct1_value_cct);
        mCct2ValueText = v.findViewById(R.id.cct2_value_cct);

        mCctDoubleBar = (DoubleSeekBar) v.findViewById(R.id.double_bar_cct);
        mCctDoubleBar.setLeftValue(mCctTransFeature.getCCT(0));
        mCct1ValueText.setText(mCctTransFeature.getCctString(0));
        mCctDoubleBar.setRightValue(mCctTransFeature.getCCT(1));
        mCct2ValueText.setText(mCctTransFeature.getCctString(1));
        mCctDoubleBar.setOnChangeListener(new DoubleSeekBar.OnDoubleSeekBarChangeListener() {
            @Override
            public void onChange(int left, int right) {
                // Both endpoints are rewritten on every change, even when only one thumb moved, so
                // feature, cache and labels never drift apart.
                mCctTransFeature.setCCT(0, left);
                ccts[0] = left;
                mCct1ValueText.setText(mCctTransFeature.getCctString(0));
                mCctTransFeature.setCCT(1, right);
                ccts[1] = right;
                mCct2ValueText.setText(mCctTransFeature.getCctString(1));
            }

            @Override
            public void onMoveUp(int left, int right) {
                // As with the seek bars, notification happens only when the thumb is released.
                notifyListenerAndViewModel();
            }
        });
    }

    public void initSpeedBar(View v) {
        mSpeedBar = (GradientSeekBar) v.findViewById(R.id.spd_bar_cct);
        mSpeedValueText = (TextView) v.findViewById(R.id.spd_value_cct);

        // Speed is stored as the feature's delay and is shown as a step from 0 to 12; the label
        // text comes from getDelayString rather than the raw step.
        mSpeedBar.setProgressMin(0);
        mSpeedBar.setProgressMax(12);
        mSpeedBar.setProgress(mCctTransFeature.getDelay());
        mSpeedValueText.setText(mCctTransFeature.getDelayString());
        mSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCctTransFeature.setDelay(progress);
                mSpeedValueText.setText(mCctTransFeature.getDelayString());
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

    public void initPeriodBar(View v) {
        mPeriodBar = (GradientSeekBar) v.findViewById(R.id.period_bar_cct);
        mPeriodValueText = (TextView) v.findViewById(R.id.period_value_cct);

        // Period steps run from 0 to 11, and the shown text comes from getPeriodString.
        mPeriodBar.setProgressMin(0);
        mPeriodBar.setProgressMax(11);
        mPeriodBar.setProgress(mCctTransFeature.getPeriod());
        mPeriodValueText.setText(mCctTransFeature.getPeriodString());
        mPeriodBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCctTransFeature.setPeriod(progress);
                mPeriodValueText.setText(mCctTransFeature.getPeriodString());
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

    public void initSymmetricBtn(View v) {
        SegmentedGroup symRG = (SegmentedGroup) v.findViewById(R.id.symmetric_btn_group_cct);
        boolean isSym = mCctTransFeature.isSymmetrical();

        // The starting button is checked before the group listener is attached, so this setup does
        // not write to the feature or notify.
        if (isSym) {
            RadioButton symBtn = (RadioButton) v.findViewById(R.id.sym_on_btn_cct);
            symBtn.setChecked(true);
        } else {
            RadioButton symBtn = (RadioButton) v.findViewById(R.id.sym_off_btn_cct);
            symBtn.setChecked(true);
        }

        symRG.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.sym_on_btn_cct) {
                mCctTransFeature.setSymmetrical(true);
            } else if (id == R.id.sym_off_btn_cct) {
                mCctTransFeature.setSymmetrical(false);
            }
            // Notifies even when the id matches neither button, in which case the feature is left
            // unchanged.
            notifyListenerAndViewModel();
        });
    }

    public void initDirectionBtn(View v) {
        SegmentedGroup dirRG = (SegmentedGroup) v.findViewById(R.id.direction_btn_group_cct);
        RadioButton leftBtn = (RadioButton) v.findViewById(R.id.dir_left_btn_cct);
        RadioButton rightBtn = (RadioButton) v.findViewById(R.id.dir_right_btn_cct);
        // Direction 0 selects the left button; any other stored value shows as right.
        if (mCctTransFeature.getDirection() == 0) {
            leftBtn.setChecked(true);
        } else {
            rightBtn.setChecked(true);
        }
        dirRG.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.dir_left_btn_cct) {
                mCctTransFeature.setDirection(0);
            } else if (id == R.id.dir_right_btn_cct) {
                mCctTransFeature.setDirection(1);
            }
            notifyListenerAndViewModel();
        });
        // Button captions are set in code and replace whatever text the layout gives them.
        leftBtn.setText("<-");
        rightBtn.setText("->");
    }

    public void initTransitionDirBtn(View v) {
        SegmentedGroup dirRG = v.findViewById(R.id.cycle_direction_btn_group_cct);
        RadioButton forwardBtn = v.findViewById(R.id.cycle_forward_btn_cct);
        RadioButton backwardBtn = v.findViewById(R.id.cycle_backward_btn_cct);
        RadioButton loopBtn = v.findViewById(R.id.cycle_loop_btn_cct);
        // Stored value 0 is backward and 1 is forward; any other value, such as 2, shows as loop.
        // Note the button order is not the value order, for example selecting forward stores 1.
        if (mCctTransFeature.getTransitionDir() == 0) {
            backwardBtn.setChecked(true);
        } else if (mCctTransFeature.getTransitionDir() == 1) {
            forwardBtn.setChecked(true);
        } else {
            loopBtn.setChecked(true);
        }
        dirRG.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.cycle_forward_btn_cct) {
                mCctTransFeature.setTransitionDir(1);
            } else if (id == R.id.cycle_backward_btn_cct) {
                mCctTransFeature.setTransitionDir(0);
            } else if (id == R.id.cycle_loop_btn_cct) {
                mCctTransFeature.setTransitionDir(2);
            }
            notifyListenerAndViewModel();
        });
    }

    // endregion CctTransitionFragment ---------------------------------------------
}
