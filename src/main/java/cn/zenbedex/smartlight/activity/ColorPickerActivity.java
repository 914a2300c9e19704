/*
 * Lets the user pick a light colour on a colour wheel or type an exact hue or saturation, and
 * sends each committed colour as a control broadcast. onCreate binds the views, then
 * initHSIPanColorPicker subscribes to the wheel, and each callback refreshes the two hue and
 * saturation buttons. When a callback asks to propagate, it also builds a ControlBroadcast from
 * the light and group tags. Tapping either button opens a numeric dialog whose text watcher
 * enables OK only for an in-range integer. OK writes that value back into the wheel, which then
 * runs the same subscriber path.
 */
package cn.zenbedex.smartlight.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.entity.HSIFeature;
import cn.zenbedex.smartlight.util.Util;

import top.defaults.colorpicker.ColorPickerView;

public class ColorPickerActivity extends BleActivity {

    /**
     * Selects which range check setupEditTextWatcher applies: hue 0..359 or saturation 0..100.
     */
    private static final int HUE_EDIT = 0;
    private static final int SAT_EDIT = 1;

    /**
     * Buttons that show the current hue and saturation and open the matching edit dialog when
     * tapped.
     */
    private Button mPanHue;
    private Button mPanSat;
    private ColorPickerView mColorPickerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        setupMenuButtons();

        mColorPickerView = findViewById(R.id.colorPicker);
        mPanHue = findViewById(R.id.pan_hue);
        mPanSat = findViewById(R.id.pan_sat);

        mToolbarTitle.setText(R.string.color_picker);

        // Must run after the findViewById calls above, because the subscriber writes into mPanHue
        // and mPanSat.
        initHSIPanColorPicker();
        initButtons();
    }

    @Override
    protected void onReset() {
        mColorPickerView.reset();
    }

    private void initButtons(){
        mPanHue.setOnClickListener(view -> {
            // The keyboard is shown after the dialog so the number field can be typed into at
            // once; the dialog's dismiss listener closes it again.
            buildHueSetupDialog().show();
            Util.showKeyboard(ColorPickerActivity.this);
        });
        mPanSat.setOnClickListener(view -> {
            buildSatSetupDialog().show();
            Util.showKeyboard(ColorPickerActivity.this);
        });
    }

    private AlertDialog buildHueSetupDialog(){
        AlertDialog.Builder myDialog = new AlertDialog.Builder(ColorPickerActivity.this, R.style.GroupSelectDialogTheme);
        @SuppressLint("InflateParams")
        View setupView = LayoutInflater.from(this).inflate(R.layout.popup_edit_number,null);
        ((TextView)setupView.findViewById(R.id.popup_number_title)).setText(R.string.setup_hue);
        myDialog.setView(setupView);
        final AlertDialog dialog = myDialog.create();

        Button mOk = setupView.findViewById(R.id.popup_number_ok);
        EditText mEdit = setupView.findViewById(R.id.popup_number_edit);

        // Hue from colorToHSV lies in 0..360 and is truncated for the hint, so a hue of 200.7
        // shows as 200.
        float[] hsv = new float[3];
        Color.colorToHSV(mColorPickerView.getColor(), hsv);
        mEdit.setHint(String.valueOf((int)hsv[0]));
        setupEditTextWatcher(setupView, HUE_EDIT);

        mOk.setOnClickListener(v -> {
            String num = mEdit.getText().toString();
            int color = mColorPickerView.getColor();
            // Sets the label right away; the subscriber callback will also rewrite it once
            // setColor changes the wheel.
            mPanHue.setText(getString(R.string.hint_hue) + num + "°");

            // Only the hue is replaced, and saturation and value are kept from the current colour.
            // Entering 180 on a colour with HSV {30, 0.5, 1} gives {180, 0.5, 1}.
            float[] setupHsv = new float[3];
            Color.colorToHSV(color, setupHsv);
            setupHsv[0] = Float.parseFloat(num);
            mColorPickerView.setColor(setupHsv);
            dialog.dismiss();
        });
        // Runs on every kind of dismissal, including OK, back and outside taps, so the keyboard
        // never stays open.
        dialog.setOnDismissListener(dismissed -> Util.closeKeyboard(ColorPickerActivity.this));
        return dialog;
    }

    private AlertDialog buildSatSetupDialog(){
        AlertDialog.Builder myDialog = new AlertDialog.Builder(ColorPickerActivity.this, R.style.GroupSelectDialogTheme);
        @SuppressLint("InflateParams")
        View setupView = LayoutInflater.from(this).inflate(R.layout.popup_edit_number,null);
        ((TextView)setupView.findViewById(R.id.popup_number_title)).setText(R.string.setup_sat);
        myDialog.setView(setupView);
        final AlertDialog dialog = myDialog.create();

        Button mOk = setupView.findViewById(R.id.popup_number_ok);
        EditText mEdit = setupView.findViewById(R.id.popup_number_edit);

        float[] hsv = new float[3];
        Color.colorToHSV(mColorPickerView.getColor(), hsv);
        // Saturation is 0..1 in HSV, so it is scaled to a percentage for the hint, for example
        // 0.42 becomes 42.
        mEdit.setHint(String.valueOf((int)(hsv[1] * 100)));
        setupEditTextWatcher(setupView, SAT_EDIT);

        mOk.setOnClickListener(v -> {
            String num = mEdit.getText().toString();
            int color = mColorPickerView.getColor();
            mPanSat.setText(getString(R.string.hint_sat) + num + "%");

            float[] setupHsv = new float[3];
            Color.colorToHSV(color, setupHsv);
            // The percentage is turned back into a 0..1 fraction, so entering 75 stores 0.75 while
            // hue and value stay the same.
            setupHsv[1] = (Float.parseFloat(num) / 100.0f);
            mColorPickerView.setColor(setupHsv);
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dismissed -> Util.closeKeyboard(ColorPickerActivity.this));
        return dialog;
    }

    /**
     * Looks up the views by id inside the dialog's own layout, so each dialog gets its own watcher
     * and OK button.
     */
    private void setupEditTextWatcher(View viewRoot, int type){
        EditText mEdit = viewRoot.findViewById(R.id.popup_number_edit);
        TextView mError = viewRoot.findViewById(R.id.popup_number_error);
        Button mOk = viewRoot.findViewById(R.id.popup_number_ok);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try{
                    // Text that is empty, a minus sign alone or not an integer throws here and is
                    // handled by the catch, which disables OK.
                    int value = Integer.valueOf(charSequence.toString());
                    if(type == HUE_EDIT){
                        if(value > 359 || value < 0){
                            mError.setText(getString(R.string.popup_invalid_hue_format));
                            mError.setVisibility(View.VISIBLE);
                            mOk.setEnabled(false);
                        }else{
                            mError.setVisibility(View.GONE);
                            mOk.setEnabled(true);
                        }
                    }else if(type == SAT_EDIT){
                        if(value > 100 || value < 0){
                            mError.setText(getString(R.string.popup_invalid_sat_format));
                            mError.setVisibility(View.VISIBLE);
                            mOk.setEnabled(false);
                        }else{
                            mError.setVisibility(View.GONE);
                            mOk.setEnabled(true);
                        }
                    }

                }catch (Exception e){
                    // Parse failures show the same error text as an out-of-range value for that
                    // field.
                    mError.setText(getString(type == HUE_EDIT ? R.string.popup_invalid_hue_format : R.string.popup_invalid_sat_format));
                    mError.setVisibility(View.VISIBLE);
                    mOk.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }


    private void initHSIPanColorPicker(){
        mColorPickerView.setInitialColor(Color.WHITE);
        // Passing false lets the subscriber be called while the user is still dragging, not only
        // when the touch ends.
        mColorPickerView.setOnlyUpdateOnTouchEventUp(false);
        mColorPickerView.subscribe((color, fromUser, shouldPropagate) -> {
            // The callback indexes the colour as hue at 0, saturation as a fraction at 1, and a
            // third fraction at 2.
            String h = getString(R.string.hsi_h) + ":", s = getString(R.string.hsi_s) + ":";
            mPanHue.setText(h + (int)color[0] + "°");
            mPanSat.setText(s + (int)(color[1] * 100) + "%");

            // A light tag of 0 means the whole group is addressed (GROUP mode); any other number
            // addresses that single light.
            int lightNo = Integer.parseInt(mLightText.getTag().toString());
            // An advertisement is started only when shouldPropagate is true; the labels above are updated on
            // every callback.
            if(shouldPropagate){
                // The feature gets the three components as integers: index 2 times 100, index 1
                // times 100, and the hue. For {120, 0.4, 0.8} that is 80, 40, 120.
                ControlBroadcast controlBroadcast = new ControlBroadcast(
                        (lightNo == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                        lightNo, Integer.parseInt(mGroupText.getTag().toString()),
                        new HSIFeature((int)(color[2] * 100), (int)(color[1] * 100), (int)color[0])
                );
                this.startAdvertising(BleActivity.TIMEOUT_MILLIS, 2, controlBroadcast.getFullContent());
            }
        });
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] ex) {}

}
