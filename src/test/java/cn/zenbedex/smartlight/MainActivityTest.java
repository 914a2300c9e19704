package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.zenbedex.smartlight.PC1.Decrypt;
import cn.zenbedex.smartlight.PC1.Encrypt;
import cn.zenbedex.smartlight.activity.GelActivity;
import cn.zenbedex.smartlight.activity.MainActivity;
import cn.zenbedex.smartlight.activity.SlidersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithModeTilesWhenBluetoothIsOnAndAdvertisingAllowed() {
        TestFrames.bluetoothOn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_mode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permission_hint).getVisibility());
    }

    @Test
    public void asksForTheAdvertisePermissionWhenItIsMissing() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_hint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.popup_mode).getVisibility());
    }

    @Test
    public void modeTilesStartTheirScreensWithTheirExtras() {
        TestFrames.bluetoothOn();
        RuntimeEnvironment.getApplication().getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE)
                .edit().putInt("gel_cur_num", 5).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.popup_bi_color_2880).performClick();
        Intent sliders = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlidersActivity.class.getName(), sliders.getComponent().getClassName());
        assertEquals(MainActivity.PAGE_BI_COLOR_2880, sliders.getIntExtra("brief_display_type", 0));

        activity.findViewById(R.id.popup_gel).performClick();
        Intent gel = shadowOf(activity).getNextStartedActivity();
        assertEquals(GelActivity.class.getName(), gel.getComponent().getClassName());
        assertEquals(5, gel.getIntExtra("gel_cur_num", -1));
        assertEquals(MainActivity.PAGE_GEL, activity.getSharedPreferences("MettleSavedDevices",
                Context.MODE_PRIVATE).getInt("brief_display_type", 0));
    }

    @Test
    public void frameCipherRoundTripsAndKeepsTheLength() {
        byte[] frame = {79, 101, 0x72, 5, 3, 50, 1, 2, 3, 7, 'C', 'Z', 'M', 'T', '0', '7'};
        byte[] encrypted = new Encrypt(frame).output();
        assertEquals(frame.length, encrypted.length);
        assertFalse(java.util.Arrays.equals(frame, encrypted));
        assertArrayEquals(frame, new Decrypt(encrypted).output());
        assertEquals(0, new Decrypt(new byte[0]).output().length);
    }
}
