/*
 * Base fragment that sends BLE advertisements through a shared AdvertiserService and receives its
 * callbacks. The service is fetched from the application in onAttach and cleared in onDetach;
 * onResume registers this fragment with it and onPause stops any advertising before finishing the
 * service, so the service is set up only between onResume and onPause. Before sending,
 * startAdvertising checks the Android 12+ advertise permission and that Bluetooth is on, and
 * re-prepares the service once after a send was refused with Bluetooth off. getErrorMessage and
 * the restart dialog turn advertising failures into text for the user.
 */
package cn.zenbedex.smartlight.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.SmartLightApplication;
import cn.zenbedex.smartlight.ble.service.AdvertiserService;
import cn.zenbedex.smartlight.broadcast.RegisterBroadcast;
import cn.zenbedex.smartlight.util.Permissions;

public abstract class BleFragment extends Fragment implements AdvertiserService.AdvertisingServiceCallback {

    private static String TAG = "BleFragment";
    private AdvertiserService mAdvertiserService;
    /**
     * Set when a send is refused because Bluetooth is off, so the next send with Bluetooth on
     * first calls prepareAdvService, once.
     */
    private boolean prepareAdvertiseNeeded = false;

    protected String getErrorMessage(int errorCode) {
        // Builds the prefix, a space and a specific reason, e.g. ADVERTISE_FAILED_DATA_TOO_LARGE
        // gives the prefix followed by the too-large text; unlisted codes get the unknown-error
        // text after the prefix.
        String errorMessage = getString(R.string.start_error_prefix);
        switch (errorCode) {
            case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                errorMessage += " " + getString(R.string.start_error_already_started);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                errorMessage += " " + getString(R.string.start_error_too_large);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                errorMessage += " " + getString(R.string.start_error_unsupported);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                errorMessage += " " + getString(R.string.start_error_internal);
                break;
            case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                errorMessage += " " + getString(R.string.start_error_too_many);
                break;
            case 6:
                // no prefix for this code
                errorMessage = " " + getString(R.string.start_error_unknown);
                break;
            default:
                errorMessage += " " + getString(R.string.start_error_unknown);
        }
        return errorMessage;
    }

    protected void buildBluetoothRestartDialog() {
        // The dialog cannot be dismissed by back or outside taps; its only button opens the system
        // Bluetooth settings screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(),R.style.NormalDialogTheme);
        dialog.setTitle(getText(R.string.adv_fail));
        dialog.setMessage(R.string.restarting_bt);

        dialog.setPositiveButton(R.string.go_to_restart, (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
        dialog.setCancelable(false);
        dialog.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void startScanAdvertising() {
        try {
            // Sends a MobileHello register broadcast without the permission and Bluetooth checks
            // of startAdvertising; any failure is logged and shown as a toast instead of being
            // thrown.
            byte[] content = new RegisterBroadcast(RegisterBroadcast.RegisterType.MobileHello).getFullContent();
            mAdvertiserService.startSingleAdvertising(AdvertiserService.DEFAULT_TIMEOUT, 0, content, false);
        } catch (Exception e) {
            Log.wtf("ScanAdv", e.getMessage());
            Toast.makeText(getContext(), "An error occured when start scan.", Toast.LENGTH_LONG).show();
        }
    }


    protected void forceSingleThreadAdv() {
        mAdvertiserService.forceStartSingleThreadAdv();
    }

    protected void resetMultiThreadAdv() {
        mAdvertiserService.resetMultiThreadSupport();
    }

    protected void startAdvertising(int timeout, int advMode, byte[] content) {
        // From Android 12, advertising needs the runtime BLUETOOTH_ADVERTISE permission; when it
        // is missing, the permission is requested and this payload is dropped, not kept for after
        // the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                Permissions.requestBluetoothAdvertise(requireActivity());
                return;
            }
        }

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (prepareAdvertiseNeeded) {
                mAdvertiserService.prepareAdvService(getContext());
                prepareAdvertiseNeeded = false;
            }
        } else {
            Toast.makeText(getContext(), R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
            prepareAdvertiseNeeded = true;
            return;
        }
        mAdvertiserService.startSingleAdvertising(timeout, advMode, content, true);
    }

    protected void startMultiAdvertising(int timeout, int advMode, byte[] content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
                Permissions.requestBluetoothAdvertise(requireActivity());
                return;
            }
        }

        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (prepareAdvertiseNeeded) {
                mAdvertiserService.prepareAdvService(getContext());
                prepareAdvertiseNeeded = false;
            }
        } else {
            Toast.makeText(getContext(), R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
            prepareAdvertiseNeeded = true;
            return;
        }
        mAdvertiserService.startSingleAdvertising(timeout, advMode, content, true);
    }

    protected void stopAdvertising() {
        if (mAdvertiserService.isAdvertising()) {
            mAdvertiserService.stopAllAdvertising();
        }
    }

    @Override
    public void onResume() {
       super.onResume();
        mAdvertiserService.initializeAdvService(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Advertising is stopped before the service is finished, so nothing keeps sending once the
        // fragment leaves the foreground.
        stopAdvertising();
        mAdvertiserService.finishAdvService();
    }




    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onResume, so the service is available there; after onDetach it is
        // null, and every helper in this class would fail.
        mAdvertiserService = SmartLightApplication.getAdvertiserService(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdvertiserService = null;
    }
}
