/*
 * Robolectric tests of the start screen: the agreement dialog on a first start, the permission
 * hint when BLUETOOTH_ADVERTISE is not granted, the mode tiles starting SlidersActivity or
 * GelActivity with their extras, and a round trip of the frame cipher. State passes through the
 * "MettleSavedDevices" preferences: is_first_time 0 marks the agreement as accepted, gel_cur_num
 * is forwarded by the gel tile, and brief_display_type is written there for the gel page.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A user who accepted the agreement on an earlier start. */
    private static void agreed() {
        // commit writes synchronously, so the value is in place before setupActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE)
                .edit().putInt("is_first_time", 0).commit();
    }

    @Test
    public void startsWithModeTilesWhenBluetoothIsOnAndAdvertisingAllowed() {
        // No agreed() call here, so this is a first start.
        TestFrames.bluetoothOn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first start asks for the agreement before Bluetooth is set up.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // The hint stays hidden while the dialog is up, because Bluetooth is set up only after the
        // agreement.
        assertEquals(View.GONE, activity.findViewById(R.id.permission_hint).getVisibility());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted to the main looper before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_mode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permission_hint).getVisibility());
        // Default 1 makes a missing key fail; accepting must have written 0.
        assertEquals(0, activity.getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE)
                .getInt("is_first_time", 1));
    }

    @Test
    public void asksForTheAdvertisePermissionWhenItIsMissing() {
        // The same adapter setup as TestFrames.bluetoothOn, minus the permission grant.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        agreed();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With the agreement already accepted no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_hint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.popup_mode).getVisibility());
    }

    @Test
    public void modeTilesStartTheirScreensWithTheirExtras() {
        TestFrames.bluetoothOn();
        // A stored gel the gel tile is expected to forward as the gel_cur_num extra.
        RuntimeEnvironment.getApplication().getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE)
                .edit().putInt("gel_cur_num", 5).commit();
        agreed();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.popup_bi_color_2880).performClick();
        Intent sliders = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlidersActivity.class.getName(), sliders.getComponent().getClassName());
        assertEquals(MainActivity.PAGE_BI_COLOR_2880, sliders.getIntExtra("brief_display_type", 0));

        activity.findViewById(R.id.popup_gel).performClick();
        Intent gel = shadowOf(activity).getNextStartedActivity();
        assertEquals(GelActivity.class.getName(), gel.getComponent().getClassName());
        assertEquals(5, gel.getIntExtra("gel_cur_num", -1));
        // The gel page type goes into the preferences rather than into the Intent.
        assertEquals(MainActivity.PAGE_GEL, activity.getSharedPreferences("MettleSavedDevices",
                Context.MODE_PRIVATE).getInt("brief_display_type", 0));
    }

    @Test
    public void frameCipherRoundTripsAndKeepsTheLength() {
        // Shaped like a sent frame: head bytes 79 and 101, type, length, receiver, feature and a
        // six-byte password tail.
        byte[] frame = {79, 101, 0x72, 5, 3, 50, 1, 2, 3, 7, 'C', 'Z', 'M', 'T', '0', '7'};
        byte[] encrypted = new Encrypt(frame).output();
        assertEquals(frame.length, encrypted.length);
        // Encryption keeps the length but must change the bytes.
        assertFalse(java.util.Arrays.equals(frame, encrypted));
        assertArrayEquals(frame, new Decrypt(encrypted).output());
        // Empty input yields an empty output rather than an exception.
        assertEquals(0, new Decrypt(new byte[0]).output().length);
    }
}
