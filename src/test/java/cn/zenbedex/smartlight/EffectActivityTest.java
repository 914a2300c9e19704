/*
 * Tests the effects screen, whose pages are SingleEffectFragments in a ViewPager2 indexed by
 * effect number. page switches to a position and fetches its fragment by its "f" tag. play presses
 * the page's button and drains the main looper. tap sends a down and an up at a quarter of a seek
 * bar's width. The tests check the play and stop toggle and its frame, that only one effect is on
 * at a time, that parameter changes send only while an effect is on, and which effect numbers are
 * valid.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.viewpager2.widget.ViewPager2;

import cn.zenbedex.smartlight.activity.EffectActivity;
import cn.zenbedex.smartlight.entity.effects.EffectFactory;
import cn.zenbedex.smartlight.entity.effects.EfxFeature;
import cn.zenbedex.smartlight.fragment.SingleEffectFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityTest {

    private EffectActivity activity;

    @Before
    public void setUp() {
        TestFrames.bluetoothOn();
        // the default effects are a shared static list that the screen writes into: start fresh
        EffectFactory.getDefaultEffectList().clear();
        activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        // Idling lets ViewPager2 attach its first fragments before any test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SingleEffectFragment page(int position) {
        ((ViewPager2) activity.findViewById(R.id.efx_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's fragment adapter tags each fragment "f" plus its item id, which here equals
        // the position.
        return (SingleEffectFragment) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private Button play(SingleEffectFragment page) {
        Button btn = page.requireView().findViewById(R.id.play_btn_efx);
        btn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return btn;
    }

    /** A tap on the bar at a quarter of its width: start, move and stop tracking. */
    private void tap(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // The down and up events land at the same point, so the bar sees one short press.
        float x = bar.getWidth() / 4f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playSendsEfxFrameWithPowerNumberParametersAndOn() {
        // COLOR_CHASING serves as both the pager position and the effect number.
        Button btn = play(page(EffectFactory.COLOR_CHASING));

        byte[] frame = TestFrames.last();
        // head "Oe", control flag | GROUP (light 0) | EFX, 5 feature bytes + receiver, receiver 0
        assertArrayEquals(new byte[]{79, 101, 0x60 | 0x18 | 5, 6, 0}, Arrays.copyOf(frame, 5));
        // The feature is {power 100, effect number, two effect parameters, on flag 1}.
        assertArrayEquals(new int[]{100, EffectFactory.COLOR_CHASING, 7, 5, 1}, TestFrames.feature());
        // Nothing picked a group, so the password carries group 00.
        assertEquals("CZMT00", new String(frame, frame.length - 6, 6));
        assertEquals(activity.getString(R.string.stop), btn.getText().toString());

        play(page(EffectFactory.COLOR_CHASING));
        // A second press stops the effect, sending the same frame with the on flag 0.
        assertArrayEquals(new int[]{100, EffectFactory.COLOR_CHASING, 7, 5, 0}, TestFrames.feature());
    }

    @Test
    public void playOnSecondEffectTurnsFirstOff() {
        play(page(EffectFactory.COLOR_CHASING));
        play(page(EffectFactory.LIGHTNING));
        // Lightning starts with its own default parameters.
        assertArrayEquals(new int[]{100, EffectFactory.LIGHTNING, 1, 5, 1}, TestFrames.feature());

        // the first one is off again: its button offers play and a press turns it on, not off
        Button first = play(page(EffectFactory.COLOR_CHASING));
        assertArrayEquals(new int[]{100, EffectFactory.COLOR_CHASING, 7, 5, 1}, TestFrames.feature());
        assertEquals(activity.getString(R.string.stop), first.getText().toString());
        Button second = page(EffectFactory.LIGHTNING).requireView().findViewById(R.id.play_btn_efx);
        assertEquals(activity.getString(R.string.play), second.getText().toString());
    }

    @Test
    public void parameterChangeSendsOnlyWhileOn() {
        SingleEffectFragment lightning = page(EffectFactory.LIGHTNING);
        RadioGroup style = lightning.requireView().findViewById(R.id.cent_radio_group_efx);
        style.check(2);                       // third style: value min 1 + 2 = 3, while off
        tap(lightning.requireView().findViewById(R.id.right_bar_efx));
        // A style change and a bar tap while the effect is off send nothing at all.
        assertNull(TestFrames.last());

        play(lightning);
        int[] on = TestFrames.feature();
        // The style chosen while the effect was off is carried into the play frame: index 2 gives
        // 3.
        assertEquals(3, on[2]);
        style.check(1);
        // Style index 1 sends value 2 at once, because the effect is now on.
        assertArrayEquals(new int[]{100, EffectFactory.LIGHTNING, 2, on[3], 1}, TestFrames.feature());

        // seek bars work in tenths above the minimum: the sent value matches the snapped thumb
        byte[] before = TestFrames.last();
        SeekBar speed = lightning.requireView().findViewById(R.id.right_bar_efx);
        tap(speed);
        // The loop byte sits just before the six-byte password. A changed loop byte proves a new
        // frame went out, even if the value happened to repeat.
        assertNotEquals(before[before.length - 7], TestFrames.last()[before.length - 7]); // loop byte: sent again
        // Progress p maps to value (p + 10) / 10, so progress 30 sends 4. Multiplying back checks
        // that the thumb snapped to a multiple of ten.
        assertEquals(speed.getProgress() + 10, TestFrames.feature()[3] * 10);
    }

    @Test
    public void onlyTheTenEffectNumbersAreValid() {
        assertTrue(EffectFactory.getDefaultEffect(EffectFactory.FIRE).isValid());
        // Effect number 12 is rejected, unlike the built-in FIRE effect.
        assertFalse(new EfxFeature(new int[]{100, 12, 1, 5, 0}).isValid());
    }
}
