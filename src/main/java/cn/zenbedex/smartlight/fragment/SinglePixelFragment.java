/*
 * Base class for pixel-effect pages. It wires a sync button, light-up and black-out buttons, and a
 * device-count stepper around a feature object that subclasses supply through three abstract
 * hooks. onCreate calls setPixelFeature, so _feature exists before onViewCreated calls
 * setPlayBtnId and setOnOffBtnId to bind the buttons. The device count is kept in step with the
 * total length in the activity-scoped PixelViewModel: the stepper writes to it, and an observer
 * reads changes made by other fragments.
 */
package cn.zenbedex.smartlight.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelViewModel;

public abstract class SinglePixelFragment extends Fragment {
    protected boolean _firstInit = true;
    protected static final String BYTE_DATA = "byte_data";

    protected PixelViewModel _model;
    protected OnPixelEffectChangeListener _listener;

    protected PixelFeature _feature;
    protected Button _playBtn;
    protected Button _lightUpBtn;
    protected Button _blackOutBtn;
    protected int _totalNumberOfDevices;
    protected TextView _totalNumberText;
    protected Button _numberDecreaseBtn;
    protected Button _numberIncreaseBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPixelFeature();
        // Starts at one device until the view model's total length arrives through the observer.
        _totalNumberOfDevices = 1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initPlayBtn(view);
        initOnOffBtn(view);
        _model = new ViewModelProvider(requireActivity()).get(PixelViewModel.class);

        // Text is updated only when the shared length differs from the local count, so a change
        // this fragment made itself is not reapplied.
        _model.getTotalLength().observe(getViewLifecycleOwner(), (totalNumber) -> {
            if (totalNumber != _totalNumberOfDevices) {
                String tmp = "" + totalNumber;
                _totalNumberOfDevices = totalNumber;
                _totalNumberText.setText(tmp);
            }
        });
    }

    public void setOnPixelEffectChangeListener(OnPixelEffectChangeListener listener) {
        _listener = listener;
    }

    /**
     * The stepper keeps the count within 1 to 255: decrease does nothing at 1, increase does
     * nothing at 255. Each accepted step updates the view model first, then the label. One
     * listener serves both buttons and tells them apart by the given view ids.
     */
    public void initTotalNumberDeviceView(View view,  final int decId, int textId, final int incId) {
        _totalNumberText = view.findViewById(textId);
        String tmp = "" + _totalNumberOfDevices;
        _totalNumberText.setText(tmp);
        _numberDecreaseBtn = view.findViewById(decId);
        _numberIncreaseBtn = view.findViewById(incId);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == decId) {
                    if (_totalNumberOfDevices > 1) {
                        _totalNumberOfDevices--;
                        _model.setTotalLength(_totalNumberOfDevices);
                        String tmp = "" + _totalNumberOfDevices;
                        _totalNumberText.setText(tmp);
                    }
                }
                if (v.getId() == incId) {
                    if (_totalNumberOfDevices < 255) {
                        _totalNumberOfDevices++;
                        _model.setTotalLength(_totalNumberOfDevices);
                        String tmp = "" + _totalNumberOfDevices;
                        _totalNumberText.setText(tmp);
                    }
                }
            }
        };
        _numberIncreaseBtn.setOnClickListener(listener);
        _numberDecreaseBtn.setOnClickListener(listener);
    }
    public void initPlayBtn(View view) {
        setPlayBtnId(view);
        _playBtn.setText(R.string.sync);
        // The feature is switched on only for the play call and the listener call, then set back
        // off. So the stored feature stays off between presses.
        _playBtn.setOnClickListener(v -> {
            _feature.setOn();
            _model.play(_feature);
            if (_listener != null) _listener.onPixelEffectChange(_feature);
            _feature.setOff();
        });
    }
    private void initOnOffBtn(View view) {
        setOnOffBtnId(view);
        _lightUpBtn.setOnClickListener(v -> {
            _feature.setOn();
            _model.play(_feature);
            if (_listener != null) _listener.onPixelEffectChange(_feature);
            _feature.setOff();
        });

        // Black-out goes only to the listener; the view model is not told.
        _blackOutBtn.setOnClickListener(v -> {
            if (_listener != null) _listener.onPixelBlackOut();
        });
    }

    /**
     * For subclasses: the listener hears the change before the view model plays it.
     */
    protected void notifyListenerAndViewModel() {
        // A fragment may have no listener, as the adapters set none when given none.
        if (_listener != null) {
            _listener.onPixelEffectChange(_feature);
        }
        _model.play(_feature);
    }

    protected abstract void setOnOffBtnId(View view);

    protected abstract void setPlayBtnId(View view);

    protected abstract void setPixelFeature();

    public interface OnPixelEffectChangeListener {
        void onPixelEffectChange(PixelFeature pixelFeature);
        void onPixelBlackOut();
    }
}
