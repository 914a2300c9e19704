/*
 * Loads gel names and colours from the gel_color_name and gel_colors resource arrays at
 * construction, then serves them by position. The constants name positions 0-47 in that order. An
 * out-of-range position returns "Invalid gel" or -1 instead of throwing.
 */
package cn.zenbedex.smartlight.entity;

import android.content.Context;

import cn.zenbedex.smartlight.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gel lighting effect的名称与颜色，编号0-47。
 */

public class GelList {
    /**
     * Blue and orange entries use fractional strengths, straw follows, and the later colour
     * families each step through 15, 30, 60 and 90, with cyan adding 07.
     */
    public static final int FULL_BLUE = 0;
    public static final int BLUE_3_4 = 1;
    public static final int BLUE_1_2 = 2;
    public static final int BLUE_1_3 = 3;
    public static final int BLUE_1_4 = 4;
    public static final int BLUE_1_8 = 5;
    public static final int FULL_ORANGE = 6;
    public static final int ORANGE_3_4 = 7;
    public static final int ORANGE_1_2 = 8;
    public static final int ORANGE_1_4 = 9;
    public static final int ORANGE_1_8 = 10;

    public static final int FULL_STRAW = 11;
    public static final int STRAW_1_2 = 12;
    public static final int STRAW_1_4 = 13;
    public static final int STRAW_1_8 = 14;

    public static final int BLUE_15 = 15;
    public static final int BLUE_30 = 16;
    public static final int BLUE_60 = 17;
    public static final int BLUE_90 = 18;

    public static final int CYAN_07 = 19;
    public static final int CYAN_15 = 20;
    public static final int CYAN_30 = 21;
    public static final int CYAN_60 = 22;
    public static final int CYAN_90 = 23;

    public static final int GREEN_15 = 24;
    public static final int GREEN_30 = 25;
    public static final int GREEN_60 = 26;
    public static final int GREEN_90 = 27;

    public static final int YELLOW_15 = 28;
    public static final int YELLOW_30 = 29;
    public static final int YELLOW_60 = 30;
    public static final int YELLOW_90 = 31;

    public static final int RED_15 = 32;
    public static final int RED_30 = 33;
    public static final int RED_60 = 34;
    public static final int RED_90 = 35;

    public static final int MAGENTA_15 = 36;
    public static final int MAGENTA_30 = 37;
    public static final int MAGENTA_60 = 38;
    public static final int MAGENTA_90 = 39;

    public static final int PINK_15 = 40;
    public static final int PINK_30 = 41;
    public static final int PINK_60 = 42;
    public static final int PINK_90 = 43;

    public static final int LAVENDER_15 = 44;
    public static final int LAVENDER_30 = 45;
    public static final int LAVENDER_60 = 46;
    public static final int LAVENDER_90 = 47;

    private List<String> nameStrList;

    private List<Integer> colorIntList;

    public GelList(Context context) {
        // Arrays.asList returns a fixed-size list backed by the resource array.
        nameStrList = Arrays.asList(context.getResources().getStringArray(R.array.gel_color_name));

        int[] colorIntArray = context.getResources().getIntArray(R.array.gel_colors);

        colorIntList = new ArrayList<Integer>();

        // Boxes each colour int so the colours can be read by position like the names.
        for (int i : colorIntArray) {
            colorIntList.add(Integer.valueOf(i));
        }
    }

    public String getGelName(int position) {
        // Bounds are fixed at 0-47, not taken from the list, so both resource arrays need at least
        // 48 entries or get will throw.
        if (position < 0 || position > 47) {
            return "Invalid gel";
        }
        return nameStrList.get(position);
    }

    public int getGelColorInt(int position) {
        if (position < 0 || position > 47) {
            // -1 as an ARGB colour int is 0xFFFFFFFF.
            return -1;
        }
        return colorIntList.get(position);
    }

    public int getGelItemCount() {
        // The count comes from the name array only.
        return nameStrList.size();
    }
}
