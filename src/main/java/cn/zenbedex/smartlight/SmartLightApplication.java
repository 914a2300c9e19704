/*
 * Creates one advertiser service and one BLE client the first time each is asked for, and keeps
 * them on the application object. Every screen, whichever of its contexts it passes, therefore
 * gets the same instances.
 */
package cn.zenbedex.smartlight;

import android.app.Application;
import android.content.Context;

import cn.zenbedex.smartlight.ble.service.AdvertiserService;

import com.polidea.rxandroidble2.RxBleClient;

/**
 * Holds the advertiser service and the BLE client that every screen shares.
 */
public class SmartLightApplication extends Application {

    private AdvertiserService mAdvertiserService;
    private RxBleClient mRxBleClient;

    public static AdvertiserService getAdvertiserService(Context context) {
        // The cast requires the application object to be this class.
        SmartLightApplication application = (SmartLightApplication) context.getApplicationContext();
        if (application.mAdvertiserService == null) {
            application.mAdvertiserService = AdvertiserService.newInstance();
            // Prepared once here with the application context; screens call prepareAdvService
            // again themselves after Bluetooth was found off.
            application.mAdvertiserService.prepareAdvService(application);
        }
        return application.mAdvertiserService;
    }

    public static RxBleClient getRxBleClient(Context context) {
        SmartLightApplication application = (SmartLightApplication) context.getApplicationContext();
        if (application.mRxBleClient == null) {
            application.mRxBleClient = RxBleClient.create(application);
        }
        return application.mRxBleClient;
    }
}
