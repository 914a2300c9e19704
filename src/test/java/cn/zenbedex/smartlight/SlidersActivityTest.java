/*
 * Robolectric tests of the sliders screen for bi-colour and HSI types. The group bars at the top
 * send to the whole group with receiver 0xFE and every list row follows their values; a row's own
 * bars send SINGLE frames to that row's light. start stores the group in the preferences and
 * passes the type as an extra, and assertFrame checks head, type, receiver, feature and password
 * tail. Two further tests cover CctFeature and Product conversions and Product equality.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.activity.SlidersActivity;
import cn.zenbedex.smartlight.adapters.BriefDeviceRecyclerViewAdapter.BicolorViewHolder;
import cn.zenbedex.smartlight.adapters.BriefDeviceRecyclerViewAdapter.HueViewHolder;
import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.entity.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SlidersActivityTest {

    /**
     * Type byte: 0x60 flag, 0x18 for group or 0x10 for single, low bits 1 for CCT and 2 for HSI;
     * GROUP_HSI is 0x7A.
     */
    private static final int GROUP_CCT = 0x60 | 0x18 | 1, SINGLE_CCT = 0x60 | 0x10 | 1, GROUP_HSI = 0x60 | 0x18 | 2,
            SINGLE_HSI = 0x60 | 0x10 | 2;

    private static SlidersActivity start(int type, int group) {
        TestFrames.bluetoothOn();
        Context app = RuntimeEnvironment.getApplication();
        // The group sets the password tail of every frame: group 5 gives "CZMT05".
        app.getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE).edit()
                .putInt("brief_display_group", group).commit();
        Intent intent = new Intent(app, SlidersActivity.class).putExtra("brief_display_type", type);
        return Robolectric.buildActivity(SlidersActivity.class, intent).setup().get();
    }

    /** Moves the bar and lifts the finger, as a drag ending at progress would. */
    private static void release(View bar, int progress) {
        SeekBar seekBar = (SeekBar) bar;
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Head, type, receiver and feature of the last frame, and its password tail. */
    private static void assertFrame(int type, int receiver, int[] feature, String password) {
        byte[] frame = TestFrames.last();
        // The two fixed head bytes every frame starts with.
        assertEquals(79, frame[0]);
        assertEquals(101, frame[1]);
        assertEquals(type, frame[2] & 0xff);
        // 0xFE as receiver means every light of the group.
        assertEquals(receiver, frame[4] & 0xff);
        assertArrayEquals(feature, TestFrames.feature());
        // The password is the last six bytes, read as ASCII.
        assertEquals(password, new String(frame, frame.length - 6, 6, StandardCharsets.US_ASCII));
    }

    @Test
    public void groupBarsOnBiColor3256SendToTheGroupAndEveryRowFollows() {
        // Type 2 starts at 5600K on the group CCT bar.
        SlidersActivity activity = start(2, 5);
        assertEquals("5600K", ((TextView) activity.findViewById(R.id.cct_percentage_brief)).getText().toString());
        RecyclerView list = laidOut(activity.findViewById(R.id.list_cct_3256));
        list.scrollToPosition(100); // the bottom padding row, so light 99 is on screen
        // Laid out again so the scroll takes effect and rows near the bottom are bound.
        laidOut(list);

        // Each progress unit is 25 K above the range minimum, so progress 6 is 150 K, shown in the
        // rows as 3350K.
        release(activity.findViewById(R.id.cct_bar_brief), 6); // 3200 K + 3 * 50 K
        assertFrame(GROUP_CCT, 0xFE, new int[]{100, 104}, "CZMT05");
        laidOut(list); // one frame between two releases
        release(activity.findViewById(R.id.power_bar_brief_1), 60);
        assertFrame(GROUP_CCT, 0xFE, new int[]{60, 104}, "CZMT05");

        laidOut(list);
        // Adapter position 99 holds light 99, as its label shows.
        BicolorViewHolder last = (BicolorViewHolder) list.findViewHolderForAdapterPosition(99);
        assertNotNull(last);
        assertEquals("99", last.mLightView.getText().toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Padding rows are not bicolor holders and carry no bars.
            if (!(holder instanceof BicolorViewHolder)) continue;
            BicolorViewHolder row = (BicolorViewHolder) holder;
            assertEquals("60%", row.mPowerValueView.getText().toString());
            assertEquals(60, row.mPowerBar.getProgress());
            assertEquals("3350K", row.mCctValueView.getText().toString());
            assertEquals(6, row.mCctBar.getProgress());
        }
    }

    @Test
    public void aRowReleaseSendsSingleToItsLight() {
        // Type 3 uses the 2800 to 8000 K range; the row at position 4 is light 4, which becomes
        // the receiver.
        SlidersActivity activity = start(3, 7);
        RecyclerView list = laidOut(activity.findViewById(R.id.list_cct_3256));
        BicolorViewHolder row = (BicolorViewHolder) list.findViewHolderForAdapterPosition(4);

        // 7 × 25 K = 175 K over 2800 K would be 2975 K, kept on the 50 K grid as 2950 K; power
        // stays at its default 100.
        release(row.mCctBar, 7); // 2800-8000 K range: odd progress rounds down to 2950 K
        assertEquals("2950K", row.mCctValueView.getText().toString());
        assertFrame(SINGLE_CCT, 4, new int[]{100, 96}, "CZMT07");
        // The power release keeps the row's CCT byte from the previous release.
        release(row.mPowerBar, 40);
        assertFrame(SINGLE_CCT, 4, new int[]{40, 96}, "CZMT07");
    }

    @Test
    public void hsiBarsSendHsiToTheGroupAndRowsSendItToTheirLight() {
        SlidersActivity activity = start(4, 2);
        View group = activity.findViewById(R.id.hue_bar_brief);
        release(group.findViewById(R.id.power_bar_hsi), 50);
        release(group.findViewById(R.id.saturation_bar_hsi), 80);
        release(group.findViewById(R.id.hue_bar_hsi), 200);
        // Feature is power, saturation, then hue as high and low byte: 200 fits the low byte
        // alone.
        assertFrame(GROUP_HSI, 0xFE, new int[]{50, 80, 0, 200}, "CZMT02");

        RecyclerView list = laidOut(activity.findViewById(R.id.list_cct_3256));
        HueViewHolder row = (HueViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("50%", row.mIntensityValueView.getText().toString());
        assertEquals("200°", row.mHueValueView.getText().toString());
        assertEquals("80%", row.mSaturationValueView.getText().toString());
        // The row starts with the group's 50% and 80%; hue 300 = 1 × 256 + 44 gives bytes 1 and
        // 44.
        release(row.mHsiBar.findViewById(R.id.hue_bar_hsi), 300);
        assertFrame(SINGLE_HSI, 2, new int[]{50, 80, 1, 44}, "CZMT02");
    }

    @Test
    public void cctConversionsRoundTripOnThe50KStepsOfBothRanges() {
        // Only range 0 is checked for Product's own conversions.
        Product product = new Product("L", "", "", 1, null);
        for (int range = 0; range <= 1; range++) {
            int min = CctFeature.getMinCCT(range);
            // The top progress must map exactly to the range maximum.
            assertEquals(CctFeature.getMaxCCT(range), CctFeature.progressToTrueCct(CctFeature.getMaxProgress(range), range));
            for (int cct = min; cct <= CctFeature.getMaxCCT(range); cct += 50) {
                int progress = CctFeature.trueCctToProgress(cct, range);
                // Example with a 2800 K minimum: 3350 K gives (3350 − 2800) / 25 = 22.
                assertEquals((cct - min) / 25, progress);
                assertEquals(cct, CctFeature.progressToTrueCct(progress, range));
                // Converting to the advertised form and back through CctFeature recovers the same
                // kelvin value.
                assertEquals(cct, new CctFeature(100, CctFeature.trueCctToAdvCct(cct)).getTrueCct());
                if (range == 0) assertEquals(cct, product.progressToTrueCct(product.trueCctToProgress(cct)));
            }
        }
    }

    @Test
    public void productsWithTheSameLastThreeOctetsAreOneProduct() {
        Product a = new Product("L", "", "AA:BB:CC:01:02:03", 1, null);
        Product b = new Product("L", "", "DD:EE:FF:01:02:03", 1, null);
        // The addresses differ only in their first three octets, so equals and hashCode must treat
        // them as one product and the set keeps one.
        assertEquals(a, b);
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(a, b)).size());
    }
}
