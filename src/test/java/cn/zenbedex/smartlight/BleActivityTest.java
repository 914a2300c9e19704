/*
 * Tests for the gel screen and the broadcast frames it relies on. Frames the screens send are read
 * back through TestFrames.last() and TestFrames.feature(). The tests cover the group and light
 * picker (stored target, reset, frame addressing), the Bluetooth-off toast, mode popup navigation,
 * the byte layout of ControlBroadcast as it leaves Decrypt, GroupAssignBroadcast parsing, and
 * SingleAdvertiserThread shutdown. tapFirstGel lays the gel list out at 1080 × 1920 so its view
 * holders exist before the click.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.PC1.Decrypt;
import cn.zenbedex.smartlight.activity.EffectActivity;
import cn.zenbedex.smartlight.activity.GelActivity;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.ble.service.AdvertiserService;
import cn.zenbedex.smartlight.ble.service.SingleAdvertiserThread;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.broadcast.GroupAssignBroadcast;
import cn.zenbedex.smartlight.entity.GelFeature;

import com.github.gzuliyujiang.wheelview.widget.NumberWheelView;

import java.security.InvalidParameterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BleActivityTest {

    private static void tapFirstGel(GelActivity activity) {
        RecyclerView list = activity.findViewById(R.id.gel_list);
        // RecyclerView creates view holders only after measure and layout, and
        // findViewHolderForAdapterPosition returns null without them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // gel 0 sits after a row of three padding cells
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
    }

    @Test
    public void pickingGroupAndLightUpdatesTargetResetsTheScreenAndAddressesTheFrame() {
        TestFrames.bluetoothOn();
        GelActivity activity = Robolectric.setupActivity(GelActivity.class);
        SeekBar power = activity.findViewById(R.id.power_bar_brief_1);
        // Power is moved off its default so that the reset after picking is visible as a return to
        // 100.
        power.setProgress(30);

        activity.findViewById(R.id.toolbar_group_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberWheelView) dialog.findViewById(R.id.group_picker)).setDefaultPosition(7);
        ((NumberWheelView) dialog.findViewById(R.id.light_picker)).setDefaultPosition(3);
        // Picking group 7 and light 3 must update the button tags, the light label and the stored
        // preferences.
        dialog.findViewById(R.id.picker_ok).performClick();

        TextView group = activity.findViewById(R.id.group_btn);
        TextView light = activity.findViewById(R.id.light_btn);
        assertEquals(7, group.getTag());
        assertEquals(3, light.getTag());
        assertEquals("3", light.getText().toString());
        // The target is stored under "MettleSavedDevices", which is what lets the new screen at
        // the end start from group 7.
        SharedPreferences prefs = activity.getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);
        assertEquals(7, prefs.getInt("brief_display_group", 0));
        assertEquals(3, prefs.getInt("brief_display_light", 0));
        assertEquals("onReset puts power back", 100, power.getProgress());

        tapFirstGel(activity);
        byte[] frame = TestFrames.last();
        // Bits 0x18 of byte 2 hold the mode. A specific light was chosen, so it is SINGLE (0x10).
        assertEquals(Broadcast.Mode.SINGLE.getValue(), frame[2] & 0x18);
        assertEquals(3, frame[4]);
        // The last six bytes are the password, "CZMT" plus the two-digit group: group 7 gives
        // "CZMT07".
        assertEquals("CZMT07", new String(frame, frame.length - 6, 6));

        // the next screen starts from the stored target
        GelActivity next = Robolectric.setupActivity(GelActivity.class);
        assertEquals(7, ((TextView) next.findViewById(R.id.group_btn)).getTag());
    }

    @Test
    public void withBluetoothOffNothingIsSentAndTheUserIsTold() {
        TestFrames.bluetoothOn();
        GelActivity activity = Robolectric.setupActivity(GelActivity.class);
        // Bluetooth is switched off after the screen is built, so only the tap sees it disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tapFirstGel(activity);
        // TestFrames recorded no frame for the tap.
        assertNull(TestFrames.last());
        assertEquals(activity.getString(R.string.error_bluetooth_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeButtonOpensTheModePopupWhoseTilesOpenTheirScreens() {
        TestFrames.bluetoothOn();
        GelActivity activity = Robolectric.setupActivity(GelActivity.class);
        activity.findViewById(R.id.toolbar_menu_view).performClick();
        // popup_efx is the effects tile in the mode dialog, and it must start EffectActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_efx).performClick();
        assertEquals(EffectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frameRules() {
        // Group 7 with no specific light, carrying gel feature bytes {50, 2}.
        ControlBroadcast broadcast = new ControlBroadcast(Broadcast.Mode.GROUP,
                ControlBroadcast.GROUP_MODE_NO_LIGHT, 7, new GelFeature(new int[]{50, 2}));
        // A five-character password is rejected, whereas "CZMT07" has six characters.
        assertThrows(InvalidParameterException.class, () -> broadcast.setPassword("CZMT7"));
        assertEquals(0x10, Broadcast.Mode.SINGLE.getValue());
        assertEquals(0x18, Broadcast.Mode.GROUP.getValue());

        // the frame goes out reversed: the password's last character comes first
        byte[] sent = new Decrypt(broadcast.getFullContent()).output();
        assertEquals('7', sent[0]);
        assertEquals(101, sent[sent.length - 2]);
        assertEquals(79, sent[sent.length - 1]);
        // Reading backwards from the head gives the control byte, the length byte, the receiver,
        // then the features. The control byte is 0x60 | GROUP | 4, where the low bits are the
        // command kind (5 for effects and 1 for black-out in the other tests). The length byte is
        // 3, that is 2 feature bytes plus the receiver. The receiver is 0xFE for
        // GROUP_MODE_NO_LIGHT.
        assertArrayEquals(new byte[]{0x60 | 0x18 | 4, 3, (byte) 0xFE, 50, 2},
                new byte[]{sent[sent.length - 3], sent[sent.length - 4], sent[sent.length - 5], sent[sent.length - 6], sent[sent.length - 7]});

        // the loop byte before the password counts 1..32 and wraps
        int previous = sent[6];
        for (int i = 0; i < 40; i++) {
            int loop = new Decrypt(broadcast.getFullContent()).output()[6];
            // Each new frame adds one, and 32 wraps to 1. Forty frames are sure to cross a wrap.
            assertEquals(previous % 32 + 1, loop);
            previous = loop;
        }

        // equal broadcasts stay equal whatever their loop bytes; another group differs
        ControlBroadcast same = new ControlBroadcast(Broadcast.Mode.GROUP,
                ControlBroadcast.GROUP_MODE_NO_LIGHT, 7, new GelFeature(new int[]{50, 2}));
        // Equality ignores the loop counter, which has advanced between the two frames.
        assertEquals(broadcast, same);
        assertNotEquals(broadcast, new ControlBroadcast(Broadcast.Mode.GROUP,
                ControlBroadcast.GROUP_MODE_NO_LIGHT, 8, new GelFeature(new int[]{50, 2})));

        // a group assignment is read only from six bytes with its SINGLE or GROUP flag
        byte single = (byte) (GroupAssignBroadcast.FLAG | 7 | Broadcast.Mode.SINGLE.getValue());
        // From {79, 101, flag byte, 2, 4, 9}, the new group is byte 5 (9) and the previous ID is
        // byte 4 (4).
        assertEquals(9, GroupAssignBroadcast.extractNewGroup(new byte[]{79, 101, single, 2, 4, 9}));
        assertEquals(4, GroupAssignBroadcast.extractPreID(new byte[]{79, 101, single, 2, 4, 9}));
        // 0x60 carries neither mode bit, so parsing returns -1. Likewise, a four-byte array is too
        // short and gives -1.
        assertEquals(-1, GroupAssignBroadcast.extractNewGroup(new byte[]{79, 101, 0x60, 2, 4, 9}));
        assertEquals(-1, GroupAssignBroadcast.extractPreID(new byte[]{79, 101, single, 2}));
    }

    @Test
    public void advertiserLoopEndsWhenBothStopsComeWhileItWaits() throws InterruptedException {
        SingleAdvertiserThread loop = new SingleAdvertiserThread(AdvertiserService.newInstance());
        loop.start();
        // The short sleep lets the loop reach its wait before both stops arrive.
        Thread.sleep(50);
        loop.forceStop();
        loop.stopAfterFinish();
        // The join is bounded, so a loop that never ends fails the assertion instead of hanging
        // the suite.
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
