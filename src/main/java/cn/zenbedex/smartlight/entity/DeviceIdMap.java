/*
 * Maps a pair of 1-based ids to Model constants. deviceIdA selects a series list and deviceIdB
 * selects a model within it, and both are offset by SERIES_START_NUMBER. The static blocks build
 * each series list first and then SERIES, so the order of the add calls is the id encoding.
 * isValidDeviceId checks both bounds; getModel does not, and throws on bad input.
 */
package cn.zenbedex.smartlight.entity;

import cn.zenbedex.smartlight.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 *via a deviceIdA and a deviceIdB, returns the model of a device.
 */

public class DeviceIdMap {
    private static final int SERIES_START_NUMBER = 1;

    // ML series.
    public static final Model ML1000D = new Model("ML-1000D", R.drawable.ml1000d);
    public static final Model ML2000D = new Model("ML-2000D", R.drawable.ml1000d);
    private static ArrayList<Model> ML_SERIES = new ArrayList<>();
    static {
        ML_SERIES.add(ML1000D);
        ML_SERIES.add(ML2000D);
    }

    // ST series.
    public static final Model ST800 = new Model("ST-800B", R.drawable.st800b);
    private static ArrayList<Model> ST_SERIES = new ArrayList<>();
    static {
        ST_SERIES.add(ST800);
    }

    // RPAD series.
    public static final Model RPAD450 = new Model("RPAD-450B", R.drawable.rpad450);
    public static final Model RPAD330 = new Model("RPAD-330B", R.drawable.rpad330);
    private static ArrayList<Model> RPAD_SERIES = new ArrayList<>();
    static {
        // Order sets deviceIdB: 1 is RPAD-330B and 2 is RPAD-450B.
        RPAD_SERIES.add(RPAD330);
        RPAD_SERIES.add(RPAD450);
    }

    // SPL series.
    public static final Model SPL210 = new Model("SPL-210B", R.drawable.spl210);
    public static final Model SPL420 = new Model("SPL-420B", R.drawable.spl420);
    private static ArrayList<Model> SPL_SERIES = new ArrayList<>();
    static {
        SPL_SERIES.add(SPL210);
        SPL_SERIES.add(SPL420);
    }

    // deviceIdA: 1 RPAD, 2 SPL, 3 ST, 4 ML
    private static ArrayList<ArrayList<Model>> SERIES = new ArrayList<>();
    static {
        // Reordering these adds changes which deviceIdA decodes to which series.
        SERIES.add(RPAD_SERIES);
        SERIES.add(SPL_SERIES);
        SERIES.add(ST_SERIES);
        SERIES.add(ML_SERIES);
    }

    /**
     * get a model via its deviceIdA and deviceIdB.
     */

    public static Model getModel(int deviceIdA, int deviceIdB) {
        // For example, (2, 2) gives series index 1, which is SPL_SERIES, then item 1, which is
        // SPL-420B. A bad deviceIdA throws InvalidParameterException, and a bad deviceIdB throws
        // IndexOutOfBoundsException from ArrayList.get.
        return SERIES.get(idAToSeriesIndex(deviceIdA)).get(deviceIdB - SERIES_START_NUMBER);
    }

    public static boolean isValidIdA(int deviceIdA) {
        // With four series, the valid ids are 1 to 4 inclusive.
        return SERIES_START_NUMBER <= deviceIdA && deviceIdA < SERIES_START_NUMBER + SERIES.size();
    }

    public static boolean isValidDeviceId(int deviceIdA, int deviceIdB) {
        // Because && short-circuits, idAToSeriesIndex is reached only for a valid idA, so this
        // check returns false instead of throwing.
        return isValidIdA(deviceIdA)&& deviceIdB <= SERIES.get(idAToSeriesIndex(deviceIdA)).size() &&
                deviceIdB > 0;
    }

    public static int getSeriesSizeByIdA(int deviceIdA) {
        return SERIES.get(idAToSeriesIndex(deviceIdA)).size();
    }

    private static int idAToSeriesIndex(int deviceIdA) throws InvalidParameterException {
        if (!isValidIdA(deviceIdA)) {
            throw new InvalidParameterException("deviceIdA must greater or equal to SERIES_START_NUMBER:" +
                    SERIES_START_NUMBER + " or smaller than SERIES_START_NUMBER + size of SERIES: " +
                    (SERIES.size() + SERIES_START_NUMBER));
        }
        return deviceIdA - SERIES_START_NUMBER;
    }
}
