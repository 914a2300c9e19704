/*
 * Robolectric tests of the pixel-effect screen, a ViewPager2 whose pages 0 to 6 are rainbow, hue
 * transition, cycle, running, flow, flame and CCT transition. Each test shows a page, moves a bar
 * or clicks a button, then rebuilds the effect's feature class from the last advertised frame with
 * sent(). Cycle, running and flow send their settings in two frames, one on change and one on
 * play, and sent places each half at its offset. Sync updates the effects held by PixelFactory,
 * and the current page is kept in pixel_cur_num.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager2.widget.ViewPager2;

import cn.zenbedex.smartlight.activity.PixelActivity;
import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.entity.pixels.CctTransitionFeature;
import cn.zenbedex.smartlight.entity.pixels.CycleFeature;
import cn.zenbedex.smartlight.entity.pixels.FlameFeature;
import cn.zenbedex.smartlight.entity.pixels.FlowFeature;
import cn.zenbedex.smartlight.entity.pixels.HueTransitionFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFactory;
import cn.zenbedex.smartlight.entity.pixels.RainbowFeature;
import cn.zenbedex.smartlight.entity.pixels.RunningFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PixelActivityTest {

    /** Byte 2 of a frame to all lights of the group: flag, GROUP mode, PIXEL type. */
    private static final int GROUP_PIXEL = 0x60 | 0x18 | 6;

    /**
     * Kept so tests can recreate or pause the same activity.
     */
    private ActivityController<PixelActivity> controller;
    private PixelActivity activity;

    @Before
    public void setUp() {
        TestFrames.bluetoothOn();
        controller = Robolectric.buildActivity(PixelActivity.class).setup();
        activity = controller.get();
    }

    private void showPage(int position) {
        ViewPager2 pager = activity.findViewById(R.id.pixel_pager);
        // No smooth scroll; idling the main looper lets the pager attach the page, and laying out
        // the whole window makes its views findable and clickable.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A bar moved from code and released, as the pages send on release. */
    private void release(int barId, int progress) {
        SeekBar bar = activity.findViewById(barId);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** The last frame's feature bytes placed at offset in an array of the feature's full size. */
    private static byte[] sent(int offset, int size) {
        // Every pixel effect frame here goes to the whole group.
        assertEquals(GROUP_PIXEL, TestFrames.last()[2] & 0xff);
        int[] feature = TestFrames.feature();
        byte[] bytes = new byte[size];
        // Cycle's setting half, for example, lands at indices 8 to 15 of a 16-byte array, leaving
        // the first 8 zero; the cast keeps the low 8 bits.
        for (int i = 0; i < feature.length; i++) bytes[offset + i] = (byte) feature[i];
        return bytes;
    }

    @Test
    public void rainbowSyncSendsItsValuesAndKeepsThemInTheRainbowSlot() {
        showPage(0);
        ((SeekBar) activity.findViewById(R.id.power_bar_rainbow)).setProgress(40);
        click(R.id.play_btn_rainbow);

        RainbowFeature sent = new RainbowFeature(sent(0, 8));
        assertEquals(1, sent.getPixelAdvNum());
        assertEquals(40, sent.getPower());
        assertTrue(sent.isOn());
        // Rainbow's adv number is 1 (hue transition's), but its slot in the list is 0.
        assertTrue(PixelFactory.getDefaultPixelEffect(0).isOn());
        // The sync also stored the new power in the rainbow's default effect.
        assertEquals(40, ((RainbowFeature) PixelFactory.getDefaultPixelEffect(0)).getPower());
    }

    @Test
    public void hueTransitionSyncSendsItsValues() {
        showPage(1);
        ((SeekBar) activity.findViewById(R.id.sat_bar_transition)).setProgress(70);
        click(R.id.play_btn_transition);

        HueTransitionFeature sent = new HueTransitionFeature(sent(0, 8));
        assertEquals(70, sent.getSat());
        assertTrue(sent.isOn());
    }

    @Test
    public void cycleSendsTheFadeHalfOnChangeAndTheSettingHalfOnSync() {
        showPage(2);
        // Releasing the fade bar sends the first half of the cycle feature.
        release(R.id.percentage_bar_cycle, 45);
        assertEquals(45, new CycleFeature(sent(0, 16)).getFadePercentage());

        click(R.id.play_btn_cycle);
        byte[] setting = sent(8, 16);
        // The high nibble of the setting half's first byte must be 0xF.
        assertEquals(0xF, (setting[8] & 0xff) >>> 4);
        assertTrue(new CycleFeature(setting).isOn());
    }

    @Test
    public void runningSendsItsMainHalfOnChangeAndItsOnHalfOnSync() {
        showPage(3);
        // Gradient is switched on before the release, so the frame sent on release carries it.
        click(R.id.gradient_on_btn_running);
        release(R.id.spd_bar_running, 9);
        RunningFeature main = new RunningFeature(sent(0, 11));
        assertEquals(3, main.getPixelAdvNum());
        assertTrue(main.isGradient());
        assertEquals(9, main.getSpeed());

        click(R.id.play_btn_running);
        assertArrayEquals(new int[]{0xE4, 0, 0}, TestFrames.feature());   // adv 14, on, no extra effect
    }

    @Test
    public void runningCctModeSendsTheOffsetCctWithNeutralGm() {
        showPage(3);
        // Picks the background colour before switching it to CCT mode, so the CCT lands in
        // BACKGROUND_COLOR and ACCENT_COLOR stays 0.
        click(R.id.color_bg_indicator_running);
        click(R.id.mode_cct_btn_running);

        RunningFeature sent = new RunningFeature(sent(0, 11));
        assertEquals(361, sent.getColor(RunningFeature.BACKGROUND_COLOR));   // 2800K
        assertEquals("0.00", sent.getSatGMValueString(RunningFeature.BACKGROUND_COLOR));
        assertEquals(0, sent.getColor(RunningFeature.ACCENT_COLOR));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sat_mid_running).getVisibility());
    }

    @Test
    public void flowSyncSendsItsValues() {
        showPage(4);
        // The symmetry switch sends the first half; play sends the second at offset 8.
        click(R.id.sym_on_btn_flow);
        assertTrue(new FlowFeature(sent(0, 15)).isSymmetrical());

        click(R.id.play_btn_flow);
        assertTrue(new FlowFeature(sent(8, 15)).isOn());
    }

    @Test
    public void flameSyncSendsItsValues() {
        showPage(5);
        ((SeekBar) activity.findViewById(R.id.frq_bar_flame)).setProgress(3);
        click(R.id.play_btn_flame);

        FlameFeature sent = new FlameFeature(sent(0, 8));
        assertEquals(5, sent.getPixelAdvNum());
        assertEquals(3, sent.getFreq());
        assertTrue(sent.isOn());
    }

    @Test
    public void cctTransitionSyncSendsItsValues() {
        showPage(6);
        ((SeekBar) activity.findViewById(R.id.power2_bar_cct)).setProgress(60);
        click(R.id.play_btn_cct);

        CctTransitionFeature sent = new CctTransitionFeature(sent(0, 8));
        assertEquals(6, sent.getPixelAdvNum());
        assertEquals(60, sent.getPower2());
        assertTrue(sent.isOn());
    }

    @Test
    public void offSendsTheBlackOutCctFrame() {
        showPage(5);
        // Off sends a CCT-type frame (type 1) with power 0 and 2800 K in advertised form, not a
        // pixel frame.
        click(R.id.off_btn_flame);

        assertEquals(0x60 | 0x18 | 1, TestFrames.last()[2] & 0xff);
        assertArrayEquals(new int[]{0, CctFeature.trueCctToAdvCct(2800)}, TestFrames.feature());
    }

    @Test
    public void flashSecondParameterKeepsEveryValueFromZeroToEight() {
        // An all-zero feature has no FLASH effect, so the second parameter is ignored and reads
        // back as 0.
        HueTransitionFeature feature = new HueTransitionFeature(new byte[8]);
        feature.setAdditionalEfxPara2(5);
        assertEquals(0, feature.getAdditionalEfxPara2()); // only FLASH has a second parameter
        // The 0x10 in byte 5 selects FLASH; each value from 0 to 8 must then read back unchanged.
        feature = new HueTransitionFeature(new byte[]{0, 0, 0, 0, 0, 0x10, 0, 0}); // FLASH
        for (int para2 = 0; para2 <= 8; para2++) {
            feature.setAdditionalEfxPara2(para2);
            assertEquals(para2, feature.getAdditionalEfxPara2());
        }
    }

    @Test
    public void pageButtonsWorkAfterTheScreenIsRebuilt() {
        controller.recreate();
        // The field must point at the rebuilt activity, or findViewById would search the old one.
        activity = controller.get();
        showPage(0);
        // Off first, so isOn afterwards proves the rebuilt play button's listener ran.
        click(R.id.off_btn_rainbow);
        click(R.id.play_btn_rainbow);
        assertTrue(PixelFactory.getDefaultPixelEffect(0).isOn());
    }

    @Test
    public void thePageIsRememberedInPixelCurNum() {
        showPage(4);
        // Pausing is what writes the page to the preferences.
        controller.pause();
        assertEquals(4, RuntimeEnvironment.getApplication()
                .getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE).getInt("pixel_cur_num", -1));

        // A fresh activity reopens on the stored page.
        PixelActivity again = Robolectric.buildActivity(PixelActivity.class).setup().get();
        assertEquals(4, ((ViewPager2) again.findViewById(R.id.pixel_pager)).getCurrentItem());
    }
}
