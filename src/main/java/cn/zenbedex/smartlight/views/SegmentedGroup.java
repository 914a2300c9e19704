/*
 * Subclasses the library's info.hoang8f.android.segmented.SegmentedGroup without changes, passing
 * both constructors straight through so layouts can refer to it under this package.
 */
package cn.zenbedex.smartlight.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's segmented radio group: the served android-segmented one, which reads the styleable
 * SegmentedGroup (sc_border_width, sc_corner_radius) and draws the buttons in updateBackground().
 */
public class SegmentedGroup extends info.hoang8f.android.segmented.SegmentedGroup {

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
