/*
 * Shared by the activity tests: bluetoothOn must run before an activity is built, and last reads
 * the shadow advertiser's most recent data, so each check sees the frame of the latest send.
 * feature slices that frame using the length nibble in byte 3.
 */
package cn.zenbedex.smartlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;

import cn.zenbedex.smartlight.PC1.Decrypt;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: Bluetooth on with the advertise permission, and the last advertised frame read back
 * from Robolectric's advertiser, decrypted and turned back into sending order.
 */
public final class TestFrames {

    private TestFrames() {
    }

    public static void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        // Without this grant MainActivity shows its permission hint instead of the mode tiles.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
    }

    /** How many advertisements were started so far. */
    public static int count() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
    }

    /** The last frame advertised, in the order it was built (head first), or null if none. */
    public static byte[] last() {
        AdvertiseData data = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData();
        // Before any advertisement this returns null, and feature would then throw a
        // NullPointerException.
        if (data == null) return null;
        // The frame travels as manufacturer-specific data under id 0x3A3A, and the decrypted bytes
        // come out in reverse.
        byte[] plain = new Decrypt(data.getManufacturerSpecificData().get(0x3A3A)).output();
        byte[] frame = new byte[plain.length];
        // Reverses the bytes: the last decrypted byte becomes frame[0], the head.
        for (int i = 0; i < plain.length; i++) frame[i] = plain[plain.length - 1 - i];
        return frame;
    }

    /** The feature bytes of the last frame: after head, type, length and receiver. */
    public static int[] feature() {
        byte[] frame = last();
        // The low nibble of byte 3 counts the receiver plus the feature bytes, so a gel frame with
        // nibble 3 has 2 feature bytes, power and gel.
        int[] feature = new int[(frame[3] & 0x0f) - 1];
        // The feature starts at index 5, after the receiver at 4; masking with 0xff gives values 0
        // to 255.
        for (int i = 0; i < feature.length; i++) feature[i] = frame[5 + i] & 0xff;
        return feature;
    }
}
