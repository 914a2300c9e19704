/*
 * Supplies labels for a number wheel picker with indices 0 to 99; a LIGHT wheel shows the
 * localized "all" string at index 0, and indexOf maps labels back to indices.
 */
package cn.zenbedex.smartlight.adapters;

import android.content.Context;

import cn.zenbedex.smartlight.R;

import com.contrarywind.adapter.WheelAdapter;

public class NumberAdapter implements WheelAdapter<String> {

    public static final int GROUP = 0;
    public static final int LIGHT = 1;

    private Context context;
    /**
     * Any value other than LIGHT behaves like GROUP.
     */
    private int type;

    public NumberAdapter(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public String getItem(int index) {
        // For lights, the first entry stands for "all"
        if (index == 0 && type == LIGHT) {
            return context.getString(R.string.all);
        }
        return String.valueOf(index);
    }

    @Override
    public int indexOf(String item) {
        if (context.getString(R.string.all).equals(item)) {
            return 0;
        }
        // A label like "42" maps to index 42; non-numeric text throws NumberFormatException.
        return Integer.valueOf(item);
    }

    @Override
    public int getItemsCount() {
        return 100;
    }
}
