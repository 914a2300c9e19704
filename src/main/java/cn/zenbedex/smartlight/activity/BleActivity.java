/*
 * Sends light commands by BLE advertising for its subclasses and runs their toolbar. onCreate
 * takes the shared advertiser service and the preferences. Subclasses call setupMenuButtons after
 * setting their layout; it fills the toolbar from the saved group and light and opens the pickers
 * and the mode popup. A new group or light is written to the preferences and triggers onReset.
 * Sends go through startAdvertising, which checks the permission and Bluetooth first; onResume
 * binds the service to this screen and onPause stops advertising and releases it.
 */
package cn.zenbedex.smartlight.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.SmartLightApplication;
import cn.zenbedex.smartlight.ble.service.AdvertiserService;
import cn.zenbedex.smartlight.entity.SelectorLightItem;
import cn.zenbedex.smartlight.util.Permissions;

import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the control screens: the toolbar's group and light pickers, the mode switch popup and
 * the advertiser service. The service is initialised with this screen as callback in onResume,
 * and all advertising is stopped in onPause.
 */
public abstract class BleActivity extends AppCompatActivity implements AdvertiserService.AdvertisingServiceCallback {

    /**
     * Timeout in milliseconds passed to every advertising call of the control screens.
     */
    public static final int TIMEOUT_MILLIS = 5000;

    protected TextView mToolbarTitle;
    protected TextView mGroupText;
    protected TextView mLightText;
    protected View mLightBtnView;
    protected SharedPreferences mSharedPref;
    protected SharedPreferences.Editor mEditor;

    private AdvertiserService mAdvertiserService;
    /**
     * Set when a send found Bluetooth off; the next send that finds it on prepares the service
     * again before advertising.
     */
    private boolean prepareAdvertiseNeeded = false;
    /**
     * Built lazily by getLightData and reused by the toolbar and by every picker dialog.
     */
    private List<SelectorLightItem> lightData;
    /**
     * Kept only so onPause can dismiss a mode popup that is still showing.
     */
    private AlertDialog mModeDialog;

    /**
     * Called when the group or light changes, so the screen starts from its defaults.
     */
    protected abstract void onReset();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved group and light live here; mEditor gathers the picker's writes until a single
        // apply.
        mSharedPref = getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        // The same service instance is shared by every control screen through the application.
        mAdvertiserService = SmartLightApplication.getAdvertiserService(this);
    }

    /**
     * Binds the toolbar after setContentView: the title, the mode switch button and the group and
     * light pickers, preset from the preferences.
     */
    protected void setupMenuButtons() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mGroupText = findViewById(R.id.group_btn);
        mLightText = findViewById(R.id.light_btn);
        mLightBtnView = findViewById(R.id.toolbar_light_view);
        findViewById(R.id.toolbar_menu_view).setOnClickListener(v -> buildSwitchControlDialog());

        // The tags hold the group and light as Integers; light 0 stands for all lights.
        int groupDisplay = mSharedPref.getInt("brief_display_group", 0);
        mGroupText.setText(String.valueOf(groupDisplay));
        mGroupText.setTag(groupDisplay);
        int lightDisplay = mSharedPref.getInt("brief_display_light", 0);
        // The saved light is an index into the 100-entry list, so it must be 0..99.
        mLightText.setText(getLightData().get(lightDisplay).getName());
        mLightText.setTag(lightDisplay);

        // A new dialog is built on every tap, preset from the current tags.
        findViewById(R.id.toolbar_group_view).setOnClickListener(v -> buildGroupLightControlDialog().show());
        mLightBtnView.setOnClickListener(v -> buildGroupLightControlDialog().show());
    }

    private void buildSwitchControlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ColorModeDialogTheme);
        @SuppressLint("InflateParams") View switchView =
                LayoutInflater.from(this).inflate(R.layout.popup_switch_color_mode, null);
        builder.setView(switchView);
        // Each tap replaces the kept dialog with a new one.
        mModeDialog = builder.create();

        Window window = mModeDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.TOP);
        // With top gravity, the y offset places the popup just below the toolbar, spanning the
        // full width.
        wlp.y = getResources().getDimensionPixelSize(R.dimen.brief_toolbar_height);
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.DialogAnimations);

        // The tiles open their screens the same way as on the start screen.
        MainActivity.setupModeSwitchListener(this, switchView);
        mModeDialog.show();
    }

    /**
     * 100 entries whose index equals the light number: 0 is all lights, 1..99 the numbers.
     */
    private List<SelectorLightItem> getLightData() {
        // Entry 0's label comes from resources, so the list is built on first use rather than at
        // field initialisation.
        if (lightData == null) {
            lightData = new ArrayList<>();
            lightData.add(new SelectorLightItem(0, getString(R.string.all)));
            for (int i = 1; i < 100; i++) {
                lightData.add(new SelectorLightItem(i, String.valueOf(i)));
            }
        }
        return lightData;
    }

    private AlertDialog buildGroupLightControlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.GroupSelectDialogTheme);
        @SuppressLint("InflateParams") View numPickerView =
                LayoutInflater.from(this).inflate(R.layout.popup_number_picker, null);
        NumberWheelView groupPicker = numPickerView.findViewById(R.id.group_picker);
        // A wheel position equals its group number.
        groupPicker.setRange(0, 99, 1);
        // Reading the tags as int requires setupMenuButtons to have run first.
        groupPicker.setDefaultPosition((int) mGroupText.getTag());
        NumberWheelView lightPicker = numPickerView.findViewById(R.id.light_picker);
        lightPicker.setData(getLightData(), (int) mLightText.getTag());
        // With the light button hidden, the light wheel is hidden too and keeps its preset
        // position, so the OK handler sees no light change.
        if (mLightBtnView.getVisibility() != View.VISIBLE) {
            numPickerView.findViewById(R.id.popup_light_lbl).setVisibility(View.GONE);
            lightPicker.setVisibility(View.GONE);
        }
        builder.setView(numPickerView);
        AlertDialog dialog = builder.create();

        Button okBtn = numPickerView.findViewById(R.id.picker_ok);
        okBtn.setOnClickListener(v -> {
            // The group wheel's items are Integers, so the current item is the group number
            // itself.
            int newGroup = (Integer) groupPicker.getCurrentItem();
            int oldGroup = (int) mGroupText.getTag();
            if (newGroup != oldGroup) {
                mGroupText.setTag(newGroup);
                mGroupText.setText(String.valueOf(newGroup));
                mEditor.putInt("brief_display_group", newGroup);
            }
            // The wheel position is the light number, by the layout of getLightData.
            int newLight = lightPicker.getCurrentPosition();
            int oldLight = (int) mLightText.getTag();
            if (newLight != oldLight) {
                mLightText.setTag(newLight);
                mLightText.setText(getLightData().get(newLight).getName());
                mEditor.putInt("brief_display_light", newLight);
            }
            // Both changes share one apply and one onReset. For example, group 3 to 5 with the
            // light kept writes only the group, applies once and resets once. With nothing
            // changed, nothing is written and the dialog just closes.
            if (newGroup != oldGroup || newLight != oldLight) {
                mEditor.apply();
                onReset();
            }
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * Without the advertise permission (Android 12+) it is requested and nothing is sent; with
     * Bluetooth off a toast tells the user and the service is prepared again on the next try.
     */
    protected void startAdvertising(int timeout, int advMode, byte[] content) {
        if (!Permissions.checkAdvertisePermissionGranted(this)) {
            Permissions.requestBluetoothAdvertise(this);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; that case is handled like Bluetooth
        // being off.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
            prepareAdvertiseNeeded = true;
            return;
        }
        if (prepareAdvertiseNeeded) {
            // Prepared with this screen's context, and only once until Bluetooth is found off
            // again.
            mAdvertiserService.prepareAdvService(this);
            prepareAdvertiseNeeded = false;
        }
        mAdvertiserService.startSingleAdvertising(timeout, advMode, content, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the service reports to whichever control screen is in front.
        mAdvertiserService.initializeAdvService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so the popup's window does not outlive the paused screen.
        if (mModeDialog != null) mModeDialog.dismiss();
        // Advertising stops before finishAdvService releases the service, so nothing keeps sending
        // once this screen leaves the front.
        if (mAdvertiserService.isAdvertising()) {
            mAdvertiserService.stopAllAdvertising();
        }
        mAdvertiserService.finishAdvService();
    }
}
