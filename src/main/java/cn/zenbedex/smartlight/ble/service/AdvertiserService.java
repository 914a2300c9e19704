/*
 * Sends BLE advertisements whose payload is raw bytes carried as manufacturer data under one fixed
 * ID. prepareAdvService fetches the system advertiser and creates callbackQueue, which
 * startSingleAdvertising reads, so it must run first. When the adapter lacks
 * multiple-advertisement support, a SingleAdvertiserThread event loop is started, and its
 * doOnFinish clears the reference. Single advertising keeps the live payload in data and the last
 * stopped one in preData, and stores each AdvertiseCallback in callbackQueue under its payload so
 * a stop can find it. A start failure stops that payload and passes the error code and bytes to
 * the registered AdvertisingServiceCallback.
 */
package cn.zenbedex.smartlight.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.util.Util;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;

public class AdvertiserService implements SingleAdvertiserThread.FinishCallback {
    private static final String TAG = AdvertiserService.class.getSimpleName();
    public static final String ADVERTISING_FAILED = "com.example.android.bluetoothadvertisements.advertising_failed";
    public static final int ID_ADVERTISING_TIMED_OUT = 6;
    public static int DEFAULT_TIMEOUT = 15 * 1000;

    /**
     * Company identifier under which every payload goes into the manufacturer-specific data.
     */
    private static final int MANUFACTURER_ID = 0x3A3A;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;

    /**
     * Can be forced false by forceStartSingleThreadAdv. backupMultiSupported keeps the value the
     * adapter reported so resetMultiThreadSupport can restore it.
     */
    private boolean multiAdvertiseSupported;
    private boolean backupMultiSupported;
    /**
     * True only while stopAdvertising is stopping a callback. Non-forced stops return early while
     * it is set, and startSingleAdvertising skips its stop.
     */
    private boolean stopping = false;

    private AdvertiserService() {

    }

    public static AdvertiserService newInstance() {
        return new AdvertiserService();
    }

    public interface AdvertisingServiceCallback {
        void onAdvertiserStartFailure(int errorCode, byte[] data);
    }

    public void prepareAdvService(Context context) {
        // Only a call made while no advertiser is held queries the adapter. Later calls start a
        // single thread only when multi-advertising is off and no thread exists, for example after
        // doOnFinish cleared it.
        if (null == mBluetoothLeAdvertiser) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null) {
                    mBluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                    multiAdvertiseSupported = bluetoothAdapter.isMultipleAdvertisementSupported();
                    backupMultiSupported = multiAdvertiseSupported;
                    // callbackQueue is created only on this branch, when an adapter was found.
                    initializeCallbackQueue();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_bt_null), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.error_bt_null), Toast.LENGTH_LONG).show();
            }
        } else {
            if (!multiAdvertiseSupported && mSingleThread == null) {
                mSingleThread = new SingleAdvertiserThread(this);
                mSingleThread.start();
            }
        }
    }

    /**
     * Any exception from clearing the map is logged, and cleanup goes on, so the failure callback
     * is still dropped. Because the advertiser is nulled, the next prepareAdvService queries the
     * adapter and creates the map again.
     */
    public void cleanUpAdvService() {
        mBluetoothLeAdvertiser = null;
        try {
            clearCallbackQueue();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        mAdvertiseServiceCallback = null;
    }

    private AdvertisingServiceCallback mAdvertiseServiceCallback;
    private SingleAdvertiserThread mSingleThread;
    private Disposable timer;

    /**
     * Registers the failure callback. Without multiple-advertisement support, it also starts a new
     * SingleAdvertiserThread event loop.
     */
    public void initializeAdvService(AdvertisingServiceCallback advertisingServiceCallback) {
        if (!multiAdvertiseSupported) {
            mSingleThread = new SingleAdvertiserThread(this);
            mSingleThread.start();
        }
        mAdvertiseServiceCallback = advertisingServiceCallback;
    }

    /**
     * The stop request is posted as an event, so it runs on the thread after any earlier queued
     * events. With multi support, a thread may still exist from forceStartSingleThreadAdv, and
     * that thread is asked to stop after finishing.
     */
    public void finishAdvService() {
        if (!multiAdvertiseSupported) {
            mSingleThread.postEvent(() -> mSingleThread.forceStop());
        } else {
            if (mSingleThread != null) {
                mSingleThread.postEvent(() -> mSingleThread.stopAfterFinish());
            }
        }
    }

    /**
     * Has the side effect of running prepareAdvService.
     */
    public boolean isAdvertingSupported(Context context) {
        prepareAdvService(context);
        return mBluetoothLeAdvertiser != null;
    }


    /**
     * With ignoreSame set, a payload equal to the one advertising is ignored. When idle, a payload
     * equal to the one last stopped is also ignored. Otherwise the current payload is stopped
     * before the new one starts.
     */
    public synchronized void startSingleAdvertising(int timeout, int mode, byte[] data, boolean ignoreSame) {
        // Example: idle with preData {1,2}, and {1,2} arrives, so it returns. {3} is advertising
        // and {3} arrives, so it returns. {4} arrives while {3} runs, so {3} is stopped and {4}
        // started.
        if (ignoreSame) {
            if (this.data == null && Arrays.equals(data, preData)) return;
            if (this.data != null && Arrays.equals(data, this.data)) return;
        }
        // Only the callback stored for the current payload is stopped, and only if one is stored
        // and no stop is in progress.
        if (callbackQueue.size() != 0 && !stopping) stopSingleAdvertising(this.data);

        startAdvertising(mode, data, timeout, false);
    }

    /**
     * Payload currently advertised, null when idle. preData holds the payload that was current at
     * the last stop.
     */
    private byte[] data;
    private byte[] preData;

    private void startAdvertising(int mode, byte[] data, int timeout, boolean isSingle) {

        // Recorded as the current payload; a non-forced stopAdvertising acts only on an array
        // equal to this one.
        this.data = data;

        AdvertiseSettings settings = buildAdvertiseSettings(mode);
        AdvertiseData advertiseData = buildAdvertiseData(data);

        if (mBluetoothLeAdvertiser != null) {
            AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    Log.d(TAG, "Advertising successfully started. " + Util.byteArrayToStr(data));
                    super.onStartSuccess(settingsInEffect);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    Log.d(TAG, "Advertising failed");
                    // The payload is stopped and removed from callbackQueue, if it is still the
                    // current one, before the caller is told of the failure.
                    stopSingleAdvertising(data);
                    if (mAdvertiseServiceCallback != null) {
                        mAdvertiseServiceCallback.onAdvertiserStartFailure(errorCode, data);
                    }
                }
            };
            // byte[] uses identity equals and hashCode, so stopAdvertising finds this callback
            // only through this same array instance, as startSingleAdvertising passes it via
            // this.data.
            callbackQueue.put(data, advertiseCallback);
            Log.d(TAG, "Advertising successfully starting... ");
            mBluetoothLeAdvertiser.startAdvertising(settings, advertiseData, advertiseCallback);
        }
    }

    private synchronized void stopSingleAdvertising(byte[] data) {
        stopAdvertising(data, false);
    }

    /**
     * A non-forced stop acts only on the current payload and not while a stop is running. A forced
     * stop acts on any stored payload. After stopping, the current payload moves to preData and
     * data becomes null.
     */
    private synchronized void stopAdvertising(byte[] data, boolean isForce) {
        if (callbackQueue == null) return;
        AdvertiseCallback currentAdvertiseCallback = callbackQueue.get(data);

        if (!isForce && (stopping || !Arrays.equals(this.data, data))) return;

        if (currentAdvertiseCallback != null && mBluetoothLeAdvertiser != null) {
            stopping = true;

            if (timer != null) {
                timer.dispose();
            }

            mBluetoothLeAdvertiser.stopAdvertising(currentAdvertiseCallback);

            callbackQueue.remove(data);

            preData = this.data;
            this.data = null;
            stopping = false;
        }
    }

    /**
     * Forces a stop of each stored payload, then empties the map.
     */
    public void stopAllAdvertising() {
        if (callbackQueue != null) {
            for (byte[] data : callbackQueue.keySet()) {
                stopAdvertising(data, true);
            }

            callbackQueue.clear();
        }
    }

    private ArrayMap<byte[], AdvertiseCallback> callbackQueue;

    private void initializeCallbackQueue() {
        if (this.callbackQueue == null) {
            this.callbackQueue = new ArrayMap<>();
        }
    }

    /**
     * An empty map is simply dropped; otherwise every advertisement is stopped first. The map is
     * null afterwards in both cases.
     */
    private void clearCallbackQueue() throws Exception {
        if (callbackQueue.isEmpty()) {
            callbackQueue = null;
            return;
        }
        Log.d(TAG, "Callback queue is not empty. Cleaning adv queue...");
        stopAllAdvertising();
        callbackQueue = null;
        Log.d(TAG, "Callback queue is clear");
    }

    /**
     * Blocks the calling thread for durationMillis milliseconds, then stops this advertisement, so it
     * belongs off the main thread. An interrupt only shortens the wait.
     */
    private void startMultiAdvertisingInQueue(int mode, byte[] data, int durationMillis) {
        // The advertisement is not put in callbackQueue, so isAdvertising and stopAllAdvertising
        // do not see it. Its failure handler stops only if data equals the current single payload.
        if (mBluetoothLeAdvertiser != null) {
            AdvertiseSettings settings = buildAdvertiseSettings(mode);

            AdvertiseData advData = buildAdvertiseData(data);

            AdvertiseCallback advCallback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings advertiseSettings) {
                    super.onStartSuccess(advertiseSettings);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    Log.d(TAG, "Advertising failed");
                    stopSingleAdvertising(data);
                    if (mAdvertiseServiceCallback != null) {
                        mAdvertiseServiceCallback.onAdvertiserStartFailure(errorCode, data);
                    }
                }
            };
            mBluetoothLeAdvertiser.startAdvertising(settings, advData, advCallback);
            try {
                Thread.sleep(durationMillis);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
            mBluetoothLeAdvertiser.stopAdvertising(advCallback);
        }
    }

    /**
     * True while any callback is stored; successful stops remove their entries.
     */
    public boolean isAdvertising() {
        return callbackQueue != null && callbackQueue.size() != 0;
    }

    /**
     * Switches to single-thread mode. A thread is started here only when the adapter reported
     * multiple-advertisement support, because without it prepareAdvService and
     * initializeAdvService start one.
     */
    public void forceStartSingleThreadAdv() {
        multiAdvertiseSupported = false;
        if (backupMultiSupported) {
            initializeCallbackQueue();
            mSingleThread = new SingleAdvertiserThread(this);
            mSingleThread.start();
        }
    }

    public void resetMultiThreadSupport() {
        multiAdvertiseSupported = backupMultiSupported;
    }

    /**
     * Returns an AdvertiseData object which carries the given bytes as manufacturer data,
     * without device name or TX power level.
     */
    private AdvertiseData buildAdvertiseData(byte[] data) {

        /**
         * Note: There is a strict limit of 31 Bytes on packets sent over BLE Advertisements.
         *  This includes everything put into AdvertiseData including UUIDs, device info, &
         *  arbitrary service or manufacturer data.
         *  Attempting to send packets over this limit will result in a failure with error code
         *  AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE. Catch this error in the
         *  onStartFailure() method of an AdvertiseCallback.
         */
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addManufacturerData(MANUFACTURER_ID, data);
        dataBuilder.setIncludeDeviceName(false);
        dataBuilder.setIncludeTxPowerLevel(false);
        return dataBuilder.build();
    }

    /**
     * Returns an AdvertiseSettings object with the given advertise mode, high TX power
     * and a 5 second timeout.
     */
    private AdvertiseSettings buildAdvertiseSettings(int advMode) {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(advMode);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        settingsBuilder.setTimeout(5000);

        return settingsBuilder.build();
    }

    /**
     * Uses the caller's timeout and sets no TX power, so the platform default level applies.
     */
    private AdvertiseSettings buildAdvertiseSettings(int advMode, int timeout) {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(advMode);
        settingsBuilder.setTimeout(timeout);

        return settingsBuilder.build();
    }


    /**
     * Called on the SingleAdvertiserThread when its loop ends. Clearing the field lets
     * prepareAdvService start a new thread.
     */
    @Override
    public void doOnFinish() {
        mSingleThread = null;
    }
}
