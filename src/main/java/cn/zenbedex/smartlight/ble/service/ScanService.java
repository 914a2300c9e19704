/*
 * Runs one BLE scan at a time through the RxAndroidBle client held by the application, and passes
 * each result that clears the interaction's filter to the interaction on the main thread.
 * setRxBleClient must be called before scanning, or scanForResult throws. The interaction must be
 * set before a scan, since filter, succeed and fail call it directly. scanDisposable serves as the
 * scanning flag: it is set when a scan is subscribed and cleared in doFinally.
 */
package cn.zenbedex.smartlight.ble.service;

import android.content.Context;
import android.util.Log;

import cn.zenbedex.smartlight.SmartLightApplication;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ScanService {
    private static final String TAG = ScanService.class.getSimpleName();
    private ScanServiceInteraction interaction;

    private RxBleClient rxBleClient;
    private Disposable scanDisposable;

    /**
     * Number of scans started, used only in log messages.
     */
    private int count = 0;

    private ScanService() {

    }

    public static ScanService newInstance() {
        return new ScanService();
    }

    public void setRxBleClient(Context context) {
        if (null == rxBleClient) {
            rxBleClient = SmartLightApplication.getRxBleClient(context);
        }
    }

    public interface ScanServiceInteraction {
        void onScanSucceed(ScanResult scanResult);

        void onScanFailure(Throwable throwable);

        boolean scanResultFilter(ScanResult scanResult);
    }

    public void setInteraction(ScanServiceInteraction interaction) {
        this.interaction = interaction;
    }

    public void clearInteraction() {
        interaction = null;
    }


    /**
     * Starting a new scan disposes of the one running. The scan window is timeout plus 2000 ms, so
     * a timeout of 10000 ends the stream after 12000 ms.
     */
    public void scanForResult(long timeout, boolean ignorig) {
        if (null == rxBleClient) {
            throw new NullPointerException("RxBleClient object null");
        }
        if (isScanning()) scanDisposable.dispose();
        Log.d(TAG, "Scan Started! " + (++count));
        // doFinally runs release on completion, error or disposal, so isScanning turns false
        // however the scan ends.
        scanDisposable = rxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .build()
        )
                .take(timeout + 2000, TimeUnit.MILLISECONDS)
                .filter(this::filter)
                .subscribeOn(Schedulers.io())
                .doFinally(this::release)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::succeed, this::fail);

    }

    public boolean isScanning() {
        return scanDisposable != null;
    }

    /**
     * Needs a running scan; the doFinally step then clears scanDisposable.
     */
    public void dispose() {
        scanDisposable.dispose();
    }

    /**
     * Only clears the flag; the subscription has already ended when this runs.
     */
    private void release() {
        scanDisposable = null;
        Log.d(TAG, "Scan Stopped! " + count);
    }

    private boolean filter(ScanResult scanResult) {
        return interaction.scanResultFilter(scanResult);
    }

    private void succeed(ScanResult scanResult) {
        interaction.onScanSucceed(scanResult);
    }

    private void fail(Throwable throwable) {
        interaction.onScanFailure(throwable);
    }
}
