/*
 * Shows one lighting effect's settings and lets the user edit them: a power bar, a "cent" value
 * and a "right" value, each picked by radio buttons or by a seek bar scaled by ten, plus a
 * play/stop button. newInstance packs the effect's values into the arguments, and onViewCreated
 * rebuilds them into mEfxFeature before any control is set up. The controls then change
 * mEfxFeature in place and push it to the activity-scoped EffectViewModel through play. When the
 * effect is on, they also pass it to the registered listener. An observer on the view model's
 * current effect switches this effect off when another one starts playing.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.effects.EffectFactory;
import cn.zenbedex.smartlight.entity.effects.EffectViewModel;
import cn.zenbedex.smartlight.entity.effects.EfxFeature;
import cn.zenbedex.smartlight.views.GradientSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SingleEffectFragment extends Fragment {
    public static final String POWER_PARA = "efx_power";
    public static final String NUM_PARA = "efx_num";
    public static final String CENT_PARA = "efx_cent";
    public static final String RIGHT_PARA = "efx_right";
    public static final String ONOFF_PARA = "efx_onoff";

    private EffectViewModel model;
    private OnEffectChangeListener mListener;
    private EfxFeature mEfxFeature;

    private TextView mCentValueText;
    private TextView mRightValueText;
    private RadioGroup mCentRadioGroup;
    private RadioGroup mRightRadioGroup;
    private GradientSeekBar mCentBar;
    private GradientSeekBar mRightBar;
    private GradientSeekBar mPowerBar;
    private Button mPlayBtn;
    private TextView mPowerValueText;

    public SingleEffectFragment() {
        // Required empty public constructor
    }

    /**
     * Copies only the effect number, power, cent, right and on state. The boolean is stored as 1
     * or 0 so that every value fits the int array built in onViewCreated.
     */
    public static SingleEffectFragment newInstance(EfxFeature efx) {
        SingleEffectFragment f = new SingleEffectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(NUM_PARA, efx.getEfxNum());
        bundle.putInt(POWER_PARA, efx.getPower());
        bundle.putInt(CENT_PARA, efx.getCentValue());
        bundle.putInt(RIGHT_PARA, efx.getRightValue());
        bundle.putInt(ONOFF_PARA, efx.isOn()? 1:0);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect_single, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The array order is power, number, cent, right, on/off. The defaults (power 100, cent 7,
        // right 5, off) apply only to keys missing from the arguments.
        int[] data = new int[]{bundle.getInt(POWER_PARA, 100),
                bundle.getInt(NUM_PARA, 0),
                bundle.getInt(CENT_PARA, 7),
                bundle.getInt(RIGHT_PARA, 5),
                bundle.getInt(ONOFF_PARA, 0)};
        mEfxFeature = new EfxFeature(data);
        // These init calls run before model is assigned at the end of this method. So nothing they
        // trigger during setup may reach model.play.
        initPowerBar(view);
        initCentPart(view);
        initRightPart(view);
        initPlayBtn(view);

        model = new ViewModelProvider(requireActivity()).get(EffectViewModel.class);
        // The effect being played is shared by every effect fragment of the activity. If it is
        // this effect, the button label follows this fragment's own on state. If a different
        // effect is on while this one is still marked on, this one is reset to off, so at most one
        // fragment shows "stop".
        model.getCurrentEffect().observe(getViewLifecycleOwner(), (efx) -> {
            if (efx.getEfxNum() == mEfxFeature.getEfxNum()) {
                mPlayBtn.setText(mEfxFeature.isOn() ? R.string.stop : R.string.play);
            } else if (efx.isOn() && mEfxFeature.isOn()) { //another btn is on, then reset current btn
                mPlayBtn.setText(R.string.play);
                mEfxFeature.setOff();
            }
        });
    }

    public void setOnEffectChangeListener(OnEffectChangeListener listener) {
        mListener = listener;
    }

    private void initPowerBar(View view) {
        mPowerValueText = view.findViewById(R.id.power_value_efx);
        // Power is shown as a raw percentage; the bar's progress is the power itself, with no
        // scaling.
        mPowerValueText.setText(mEfxFeature.getPower() + "%");

        mPowerBar = view.findViewById(R.id.power_bar_efx);
        mPowerBar.setOnSeekBarChangeListener(new EfxSeekBarChangeListener(mPowerValueText, EfxSeekBarChangeListener.POWER));
        // This runs after the listener is attached, so onProgressChanged fires and writes the same
        // power back into mEfxFeature. It does not touch model.
        mPowerBar.setProgress(mEfxFeature.getPower());
    }

    private void initCentPart(View view) {
        TextView centText = view.findViewById(R.id.cent_lbl_efx);
        centText.setText(mEfxFeature.getEffectType().getCentParaResId());
        mCentRadioGroup = view.findViewById(R.id.cent_radio_group_efx);
        mCentBar = view.findViewById(R.id.cent_bar_efx);
        mCentValueText = view.findViewById(R.id.cent_value_efx);
        mCentValueText.setText(mEfxFeature.getCentValueString(getContext()));
        // these effects pick the cent value by radio buttons, the others use the seek bar
        List<Integer> byRadio = Arrays.asList(EffectFactory.LIGHTNING, EffectFactory.COP_CAR, EffectFactory.PAPARAZZI,
                EffectFactory.FIREWORKS, EffectFactory.TELEVISION, EffectFactory.FIRE);
        // Radio-driven effects hide the bar and its value text; the others hide the radio group.
        if (new ArrayList<>(byRadio).contains(mEfxFeature.getEfxNum())) {
            mCentBar.setVisibility(View.GONE);
            mCentValueText.setVisibility(View.GONE);
            addAllCentRadioBtns(mEfxFeature.getEffectType().getCentItemNameResIdList());
        } else {
            mCentRadioGroup.setVisibility(View.GONE);
            mCentValueText.setVisibility(View.VISIBLE);
            // The bar works in tenths of a unit so that it slides smoothly. onProgressChanged
            // rounds back to whole units.
            mCentBar.setProgressMax((mEfxFeature.getEffectType().getCentMax() * 10));
            mCentBar.setProgressMin((mEfxFeature.getEffectType().getCentMin() * 10));
            // Progress is the offset from the minimum, times ten. For example, min 2 and value 5
            // give progress 30. The listener turns 30 back into 30/10 + 2 = 5.
            mCentBar.setProgress((mEfxFeature.getCentValue() - mEfxFeature.getEffectType().getCentMin()) * 10);
            // Every slider-based cent bar gets this style except the one for COLOR_CHASING.
            if (mEfxFeature.getEfxNum() != EffectFactory.COLOR_CHASING) {
                mCentBar.setCctStyle3256();
            }
            // The listener is attached only after the initial progress is set. So setup does not
            // write a value back through it.
            mCentBar.setOnSeekBarChangeListener(new EfxSeekBarChangeListener(mCentValueText, EfxSeekBarChangeListener.CENT));
        }
    }

    private void initRightPart(View view) {
        TextView rightText = view.findViewById(R.id.right_lbl_efx);
        rightText.setText(mEfxFeature.getEffectType().getRightParaResId());
        mRightRadioGroup = view.findViewById(R.id.right_radio_group_efx);
        mRightBar = view.findViewById(R.id.right_bar_efx);
        mRightValueText = view.findViewById(R.id.right_value_efx);
        mRightValueText.setText(mEfxFeature.getRightValueString(getContext()));
        // 2 -> radio others -> bar
        if (mEfxFeature.getEfxNum() == EffectFactory.COP_CAR) {
            mRightBar.setVisibility(View.GONE);
            mRightValueText.setVisibility(View.GONE);
            addAllRightRadioBtns(mEfxFeature.getEffectType().getRightItemNameResIdList());
        } else {
            mRightRadioGroup.setVisibility(View.GONE);
            mRightValueText.setVisibility(View.VISIBLE);
            mRightBar.setProgressMax((mEfxFeature.getEffectType().getRightMax() * 10));
            mRightBar.setProgressMin((mEfxFeature.getEffectType().getRightMin() * 10));
            // Same tenths-offset mapping as the cent bar. Min 1 and value 4 give progress 30.
            mRightBar.setProgress((mEfxFeature.getRightValue() - mEfxFeature.getEffectType().getRightMin()) * 10);
            mRightBar.setOnSeekBarChangeListener(new EfxSeekBarChangeListener(mRightValueText, EfxSeekBarChangeListener.RIGHT));
        }
    }

    /**
     * Buttons get ids 0..n-1, so index i stands for value centMin + i. With centMin 1 and cent
     * value 3, the button at index 2 starts checked.
     */
    private void addAllCentRadioBtns(ArrayList<Integer> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            RadioButton btn = addRadioButton(getString(itemList.get(i)), i, mCentRadioGroup);
            if (mEfxFeature.getEffectType().getCentMin() + i == mEfxFeature.getCentValue()) {
                btn.setChecked(true);
            }
        }
        // The listener is set after the initial check. Otherwise setChecked would call model.play
        // while model is still null. The checked id is an index, so adding centMin gives the
        // value.
        mCentRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mEfxFeature.setCentValue(checkedId + mEfxFeature.getEffectType().getCentMin());
            model.play(mEfxFeature);
            if (mEfxFeature.isOn() && mListener != null) {
                mListener.onEffectChange(mEfxFeature);
            }
        });
    }

    /**
     * Same index-to-value scheme as the cent buttons, offset by rightMin.
     */
    private void addAllRightRadioBtns(ArrayList<Integer> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            RadioButton btn = addRadioButton(getString(itemList.get(i)), i, mRightRadioGroup);
            if (mEfxFeature.getEffectType().getRightMin() + i == mEfxFeature.getRightValue()) {
                btn.setChecked(true);
            }
        }
        mRightRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mEfxFeature.setRightValue(checkedId + mEfxFeature.getEffectType().getRightMin());
            model.play(mEfxFeature);
            if (mEfxFeature.isOn() && mListener != null) {
                mListener.onEffectChange(mEfxFeature);
            }
        });
    }

    /**
     * The view id is the item index. Ids repeat across the two groups but are only compared within
     * one group's listener.
     */
    private RadioButton addRadioButton(String displayStr, int i, RadioGroup radioGroup) {
        RadioButton radioButton = new RadioButton(getContext());
        // Adding 0.5 before the int cast rounds the dimension to the nearest pixel.
        int smallMargin = (int) (getResources().getDimension(R.dimen.ultra_thin_margin) + 0.5f);
        radioButton.setPadding(0, smallMargin, 0, smallMargin);
        // Removing the radio circle leaves the background drawable and text colour list to show
        // which item is selected.
        radioButton.setButtonDrawable(null);
        radioButton.setText(displayStr);
        radioButton.setTextColor(AppCompatResources.getColorStateList(getContext(), R.color.efx_item_btn_text));
        radioButton.setBackgroundResource(R.drawable.bg_btn_efx_item);
        radioButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        radioButton.setId(i);
        // Zero width with weight 1 splits the group's width equally among all its buttons.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        int mediumMargin = (int) (getResources().getDimension(R.dimen.ultra_thin_margin) + 0.5f);
        params.setMargins(mediumMargin, 0, mediumMargin, 0);
        radioGroup.addView(radioButton, params);
        return radioButton;
    }

    private void initPlayBtn(View view) {
        mPlayBtn = view.findViewById(R.id.play_btn_efx);
        mPlayBtn.setText(mEfxFeature.isOn() ? R.string.stop : R.string.play);
        // The play state is flipped before play is called, so the view model gets the new state.
        // Unlike the other controls, the listener is told even when the effect turns off.
        mPlayBtn.setOnClickListener(v -> {
            mEfxFeature.togglePlay();
            model.play(mEfxFeature);
            if (mListener != null) mListener.onEffectChange(mEfxFeature);
        });
    }

    /**
     * An inner class, so that all three bars share one listener type that writes straight into the
     * fragment's mEfxFeature. _type selects which value it writes.
     */
    class EfxSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        public static final int POWER = 0;

        public static final int CENT = 1;
        public static final int RIGHT = 2;

        private final TextView _valueText;
        private final int _type;

        EfxSeekBarChangeListener(TextView valueText, int Type) {
            _valueText = valueText;
            _type = Type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (_type) {
                case POWER: {
                    mEfxFeature.setPower(progress);
                    _valueText.setText(mEfxFeature.getPower() + "%");
                    break;
                }
                case CENT: {
                    // Math.round turns tenths into the nearest whole unit. Progress 34 gives 3 and
                    // progress 35 gives 4, and the minimum is then added back.
                    int finalProgress = Math.round(progress / 10f);
                    mEfxFeature.setCentValue(finalProgress + mEfxFeature.getEffectType().getCentMin());
                    _valueText.setText(mEfxFeature.getCentValueString(getContext()));
                    break;
                }
                case RIGHT: {
                    int finalProgress = Math.round(progress / 10f);
                    mEfxFeature.setRightValue(finalProgress + mEfxFeature.getEffectType().getRightMin());
                    _valueText.setText(mEfxFeature.getRightValueString(getContext()));
                    break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Values change live while dragging, but they are sent only on release. The listener hears
         * them only if the effect is on; the view model always gets them.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mEfxFeature.isOn() && mListener != null) {
                mListener.onEffectChange(mEfxFeature);
            }
            model.play(mEfxFeature);

            // The two-argument animated setProgress exists only from API 24. Older devices keep
            // the unsnapped position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                switch (_type) {
                    case POWER:
                        break;
                    case CENT:
                    case RIGHT: {
                        // Snaps the thumb to the whole unit already stored. Progress 37 rounds to
                        // 4 and animates to 40. Power is left as dragged.
                        int finalProgress = Math.round(seekBar.getProgress() / 10f);
                        seekBar.setProgress(finalProgress * 10, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives the fragment's own EfxFeature instance after a user change, not a copy made here.
     */
    public interface OnEffectChangeListener {
        void onEffectChange(EfxFeature efxFeature);
    }
}
