/*
 * Wraps the 1-4 byte CCT broadcast payload (power, advertised CCT, optional ratio) and converts
 * between three CCT scales: slider progress, kelvin, and the advertised byte. Progress takes two
 * steps per 50K above the range minimum, and the advertised byte is (K - 2000) / 50 + 77.
 * getTrueCct and trueCctToAdvCct invert each other on that scale. The min/max lists are filled
 * lazily on the first getMinCCT or getMaxCCT call. getters and setters index the array directly,
 * so a payload must be long enough for the byte it touches.
 */
package cn.zenbedex.smartlight.entity;

import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.util.Util;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * The adv content of this feature type:
 *
 * 0  Power
 *
 * 1  CCT
 *
 * 2  Ratio (optional)
 *
 */

public class CctFeature extends Feature {
    /**
     * 3200K-5600K
     */
    public static final int BI_COLOR_RANGE_3256 = 0;
    /**
     * 2800K-8000K
     */
    public static final int BI_COLOR_RANGE_2880 = 1;

    /**
     * 最小的CCT值, 0为3200K, 1为2800K。
     */
    public static ArrayList<Integer> MINIMUM_CCT_LIST = new ArrayList<Integer>();
    /**
     * 最大的CCT值, 0为5600K, 1为8000K。
     */
    public static ArrayList<Integer> MAXIMUM_CCT_LIST = new ArrayList<Integer>();

    /**
     * Accepts 1 to 4 values, and intToHex keeps only the low byte of each, so 300 is stored as 44.
     */
    public CctFeature(int... args) {
        super(args);
        // feature的形式：亮度及ca值、亮度及色温及GM值。
        if (args == null || args.length > 4 || args.length < 1) {
            throw new InvalidParameterException("CCT mode must contain only power" +
                    " data or both power and cct or all power, cct and ratio.");
        } else {
            mFeatureData = new byte[args.length];
            int i = 0;
            for (int arg : args) {
                mFeatureData[i] = intToHex(arg);
                i++;
            }
        }
    }

    public CctFeature(byte... data) {
        super(data);
        // feature的形式：亮度及ca值、亮度及色温及GM值。
        if (data == null || data.length > 4 || data.length < 1) {
            throw new InvalidParameterException("CCT mode must contain only power" +
                    " data or both power and cct or all power, cct and ratio.");
        } else {
            // The caller's array is kept, not copied, so later setPower, setAdvCct or setRatio
            // calls write into that same array.
            mFeatureData = data;
        }
    }

    public CctFeature(Byte... data) {
        // The no-argument super constructor already calls setBroadcastType, so this assignment
        // sets the same value again.
        super();
        mType = Type.CCT;
        // feature的形式：亮度及ca值、亮度及色温及GM值。
        if (data == null || data.length > 4 || data.length < 1) {
            throw new InvalidParameterException("CCT mode must contain only power" +
                    " data or both power and cct or all power, cct and ratio.");
        } else {
            mFeatureData = Util.BytesTobytes(data);
        }
    }

    /**
     * note: 0~100
     */
    public int getPower() {
        if (mType == Type.CCT) {
            int power = Util.byteToIntDecimal(mFeatureData[0]);
            if (power == Broadcast.ZERO) {
                return 0;
            }
            return power;
        }
        return 0;
    }

    // 由广播中的色温值换算出的开尔文色温
    public int getTrueCct() {
        // Needs at least two payload bytes. For example, a byte value of 101 gives (101 - 77) * 50
        // + 2000 = 3200K.
        int intCT = Util.byteToIntDecimal(mFeatureData[1]);
        return (intCT - 77) * 50 + 2000;
    }

    // 没有映射，未作减法的增量式色温
    public int getAdvCct() {
        return Util.byteToIntDecimal(mFeatureData[1]);
    }

    public void setPower(int power) {
        if (mType == Type.CCT) {
            mFeatureData[0] = (byte) power;
        }
    }

    public void setAdvCct(int advCct) {
        mFeatureData[1] = (byte) advCct;
    }

    public void setRatio(int ratio) {
        // Needs a payload of at least three bytes; otherwise the array write throws
        // ArrayIndexOutOfBoundsException.
        mFeatureData[2] = (byte) ratio;
    }

    @Override
    public String getFullStringWithLabel() {
        //示例： "Power: 100%\nCCT: 5600K\n"
        return "Power: " + getPower() + "%\n" + "CCT: " + getTrueCct() + "K\n";
    }

    @Override
    public void setBroadcastType() {
        mType = Type.CCT;
    }

    /**
     * 返回该色温范围的minimum cct，无效的范围按BI_COLOR_RANGE_3256处理。
     */

    public static int getMinCCT(int type) {
        // The lazy fill is triggered by MINIMUM_CCT_LIST being empty, and getMaxCCT checks that
        // same list, so both lists are always filled together.
        if (MINIMUM_CCT_LIST.isEmpty()) {
            initMinMaxCCT();
        }
        if (type < 0 || type > 1) {
            return MINIMUM_CCT_LIST.get(BI_COLOR_RANGE_3256);
        }
        return MINIMUM_CCT_LIST.get(type);
    }

    public static int getMaxCCT(int type) {
        if (MINIMUM_CCT_LIST.isEmpty()) {
            initMinMaxCCT();
        }
        if (type < 0 || type > 1) {
            return MAXIMUM_CCT_LIST.get(BI_COLOR_RANGE_3256);
        }
        return MAXIMUM_CCT_LIST.get(type);
    }

    private static void initMinMaxCCT() {
        // List index 0 matches BI_COLOR_RANGE_3256 and index 1 matches BI_COLOR_RANGE_2880, so the
        // order of the adds is what maps range constants to bounds.
        MINIMUM_CCT_LIST.add(3200);
        MINIMUM_CCT_LIST.add(2800);
        MAXIMUM_CCT_LIST.add(5600);
        MAXIMUM_CCT_LIST.add(8000);
    }

    public static int progressToIncreasedCct(int progress) {
        // Integer division drops odd steps: progress 5 gives 2 * 50 = 100K.
        return (progress / 2) * 50;
    }

    public static int progressToTrueCct(int progress, int type) {
        int min = 3200;
        if (type == BI_COLOR_RANGE_2880) {
            min = 2800;
        }
        // For example, progress 10 in range 2880 gives 5 * 50 + 2800 = 3050K. Any type other than
        // BI_COLOR_RANGE_2880 uses the 3200K minimum.
        return (progress / 2) * 50 + min;
    }

    public static int progressToAdvCct(int progress, int type) {
        // Progress 0 in range 3256 gives 3200K, which gives (1200 / 50) + 77 = 101.
        return trueCctToAdvCct(progressToTrueCct(progress, type));
    }

    /**
     * Two progress steps per 50K, the inverse of progressToTrueCct. For example, 3250K gives 2.
     */
    public static int trueCctToProgress(int trueCct, int type) {
        int min = 3200;
        if (type == BI_COLOR_RANGE_2880) {
            min = 2800;
        }
        // Kelvin between steps truncates: 3275K in range 3256 gives 75 / 50 * 2 = 2, the same as
        // 3250K.
        return ((trueCct - min) / 50 * 2);
    }

    public static int trueCctToAdvCct(int trueCct) {
        // 8000K gives 6000 / 50 + 77 = 197.
        return (trueCct - 2000) / 50 + 77;
    }

    public static int getMaxProgress(int type) {
        // 96 is (5600 - 3200) / 50 * 2 and 208 is (8000 - 2800) / 50 * 2, so the maximum progress
        // maps exactly to each range's top kelvin.
        if (type != BI_COLOR_RANGE_2880) {
            return 96;
        }
        return 208;
    }

    /**
     * Returns 2400 for any type other than BI_COLOR_RANGE_2880, and 5200 for that range.
     */
    public static int getRangeOfColorTemperature(int type) {
        int min = 3200;
        int max = 5600;
        if (type != BI_COLOR_RANGE_2880) {
            return max - min;

        }
        min = 2800;
        max = 8000;

        return max - min;
    }

}
