/*
 * Robolectric tests of the gel screen: tapping a gel cell, or releasing the power bar, must
 * advertise a GEL frame and store the chosen gel in the "MettleSavedDevices" preferences. setUp
 * turns Bluetooth on with the advertise permission before any activity is built, so sends reach
 * the shadow advertiser, and TestFrames reads them back. gelCell forces a fixed layout so a cell
 * exists before it is clicked. The assertions check byte 2 (flag, mode, type), byte 4 (receiver)
 * and the feature bytes, where the feature is power followed by gel number.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.activity.GelActivity;
import cn.zenbedex.smartlight.activity.MainActivity;
import cn.zenbedex.smartlight.entity.GelFeature;
import cn.zenbedex.smartlight.entity.GelList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GelActivityTest {

    /**
     * Tint a selected gel cell carries; compared against the default colour of the cell's
     * background tint list.
     */
    private static final int SELECTED_TINT = Color.rgb(52, 152, 222);
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestFrames.bluetoothOn();
        // The same preferences file the activities write gel_cur_num to and read group and light
        // from.
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);
    }

    /** The cell of gel n sits at adapter position n + 3 (a row of padding cells comes first). */
    private static View gelCell(GelActivity activity, int gelNum) {
        RecyclerView list = activity.findViewById(R.id.gel_list);
        // Scrolling first makes the adapter bind that position; without the measure and layout
        // pass the RecyclerView creates no holders and findViewHolderForAdapterPosition would
        // return null.
        list.scrollToPosition(gelNum + 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(gelNum + 3).itemView;
    }

    private static void releasePower(GelActivity activity, int progress) {
        SeekBar power = activity.findViewById(R.id.power_bar_brief_1);
        power.setProgress(progress);
        // setProgress alone does not send; calling the registered listener's onStopTrackingTouch
        // imitates a lifted finger, which is when the screen sends.
        shadowOf(power).getOnSeekBarChangeListener().onStopTrackingTouch(power);
    }

    @Test
    public void tappingGelSendsGelFrameToGroupAndStoresIt() {
        GelActivity activity = Robolectric.buildActivity(GelActivity.class).setup().get();
        SeekBar power = activity.findViewById(R.id.power_bar_brief_1);
        // Set before the tap so the gel frame carries 60 as its power byte.
        power.setProgress(60);
        View cell = gelCell(activity, GelList.CYAN_07);
        assertEquals("Cyan 07", ((TextView) cell.findViewById(R.id.gel_name)).getText().toString());

        cell.performClick();

        byte[] frame = TestFrames.last();
        // 0x60 | 0x18 | 4 = 0x7C; masking with 0xff turns the signed byte into 124 for the
        // comparison.
        assertEquals(0x60 | 0x18 | 4, frame[2] & 0xff);   // GROUP mode, GEL type
        assertEquals(0, frame[4]);                         // light 0 = all lights of the group
        assertArrayEquals(new int[]{60, GelList.CYAN_07}, TestFrames.feature());
        assertEquals(GelList.CYAN_07, prefs.getInt("gel_cur_num", -1));
        // The cell is fetched again after the click, so the tint read is that of the view bound
        // now.
        assertEquals(SELECTED_TINT,
                gelCell(activity, GelList.CYAN_07).getBackgroundTintList().getDefaultColor());
        assertEquals("60%", ((TextView) activity.findViewById(R.id.power_percentage_brief)).getText().toString());

        // 48 gels, each with its own colour, in the order of the GelList constants.
        GelList gels = new GelList(activity);
        assertEquals(48, gels.getGelItemCount());
        assertEquals("Lavender 90", gels.getGelName(GelList.LAVENDER_90));
        HashSet<Integer> colours = new HashSet<>();
        // A set keeps one entry per distinct colour, so a size of 48 means no two gels share a
        // colour.
        for (int i = 0; i < 48; i++) colours.add(gels.getGelColorInt(i));
        assertEquals(48, colours.size());
    }

    @Test
    public void mainGelTileReopensStoredGelAndPowerSendsItToChosenLight() {
        // is_first_time 0 keeps MainActivity from showing its agreement dialog; group 12 and light
        // 3 pick the receiver and password of the frame sent later.
        prefs.edit().putInt("gel_cur_num", GelList.RED_60).putInt("brief_display_group", 12)
                .putInt("brief_display_light", 3).putInt("is_first_time", 0).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.popup_gel).performClick();
        // The exact Intent MainActivity started is handed to the gel activity, so it receives the
        // same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GelActivity.class.getName(), next.getComponent().getClassName());

        GelActivity activity = Robolectric.buildActivity(GelActivity.class, next).setup().get();
        assertEquals(SELECTED_TINT,
                gelCell(activity, GelList.RED_60).getBackgroundTintList().getDefaultColor());
        releasePower(activity, 40);

        byte[] frame = TestFrames.last();
        // 0x60 | 0x10 | 4 = 0x74; SINGLE differs from GROUP only in the 0x08 bit.
        assertEquals(0x60 | 0x10 | 4, frame[2] & 0xff);   // SINGLE mode, GEL type
        assertEquals(3, frame[4]);
        assertArrayEquals(new int[]{40, GelList.RED_60}, TestFrames.feature());
        // The last six bytes are "CZMT" plus the group as two digits: group 12 gives "CZMT12".
        assertEquals("CZMT12", new String(Arrays.copyOfRange(frame, frame.length - 6, frame.length)));
    }

    @Test
    public void powerWithoutSelectedGelShowsErrorAndSendsNothing() throws Exception {
        GelActivity activity = Robolectric.buildActivity(GelActivity.class).setup().get();
        String error = activity.getString(R.string.no_gel_num_error);

        releasePower(activity, 30);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A count of 0 means no advertisement was started at all, not just that none matched.
        assertEquals(0, TestFrames.count());

        // A group/light change resets the screen: full power and no gel selected again.
        gelCell(activity, GelList.BLUE_1_2).performClick();
        // Counted after the gel click's own frame, so the final check sees only what the reset and
        // release add.
        int sent = TestFrames.count();
        // onReset is private, so it is reached through reflection.
        Method onReset = GelActivity.class.getDeclaredMethod("onReset");
        onReset.setAccessible(true);
        onReset.invoke(activity);
        // Clears recorded toasts, so the later toast check can only match one raised by the next
        // release.
        ShadowToast.reset();
        SeekBar power = activity.findViewById(R.id.power_bar_brief_1);
        assertEquals(100, power.getProgress());
        // Released at the reset value of 100 without moving the bar.
        shadowOf(power).getOnSeekBarChangeListener().onStopTrackingTouch(power);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestFrames.count());
    }

    @Test
    public void testGelsRunFromTheFirstGel() {
        // Successive calls step through the gels in order: the first gives gel 0, the next gel 1.
        assertEquals(0, GelFeature.nextTestGel().getGelNum());
        assertEquals(1, GelFeature.nextTestGel().getGelNum());
    }
}
