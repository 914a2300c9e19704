/*
 * Defines the file names and key strings used to store devices, favourites, settings and product
 * fields, and holds a context plus its private files directory. The constructor reads the
 * directory once, so every later path is resolved under that one folder. The public constants can
 * be used by other classes, while the favourite and product keys are private to this class.
 */
package cn.zenbedex.smartlight.datamanagement;

import android.content.Context;

import java.io.File;

/**
 * 用于管理内部存储空间(Internal Storage)数据的类。
 * 应用被卸载后，该类保存的数据会被删除。
 *
 */

public class InternalStorage {

    public static final String PIXEL_CUR_NUM = "pixel_cur_num";
    public static final String GEL_CUR_NUM = "gel_cur_num";

    /**
     * File-name constants (DEVICES_FILENAME, FAV_FILENAME, SETTING_FILENAME) name whole stores,
     * while the keys near them name entries inside a store.
     */
    public static final String DEVICES_FILENAME = "MettleSavedDevices";

    private static final String FAV_FILENAME = "MettleSavedFavourites";
    private static final String FAV_NAME = "fav_name";
    private static final String FAV_TYPE = "fav_type";
    private static final String FAV_CCT = "fav_cct";
    private static final String FAV_POWER = "fav_power";

    public static final String SETTING_FILENAME = "MettleSetting";
    public static final String SETTING_MODE = "display_mode";
    public static final String SETTING_BRIEF_GROUP = "brief_display_group";
    public static final String SETTING_BRIEF_LIGHT = "brief_display_light";
    public static final String SETTING_BRIEF_TYPE = "brief_display_type";

    private static final String PRODUCT_TITLE = "name";
    private static final String PRODUCT_DESCRIPTION = "description";
    private static final String PRODUCT_GROUP_SELECTED = "selected";
    private static final String PRODUCT_GROUP_LIST = "list";
    private static final String PRODUCT_CONNECTED = "connected";
    private static final String PRODUCT_BATTERY = "battery";
    private static final String PRODUCT_IDA = "ida";
    private static final String PRODUCT_IDB = "idb";
    private static final String PRODUCT_POWER = "power";
    private static final String PRODUCT_CCT = "cct";

    private static final String PRODUCT_MAC_ADDRESS = "macAddress";
    private static final String PRODUCT_FEATURE_TYPE = "featureType";
    private static final String PRODUCT_GROUP = "group";
    private static final String PRODUCT_LIGHT = "light";

    private Context mContext;

    private File mDir;

    public InternalStorage(Context context) {
        this.mContext = context;
        // getFilesDir gives the app-private files directory of this context; caching it here means
        // the directory is fetched only once per instance.
        mDir = context.getFilesDir();
    }
}
