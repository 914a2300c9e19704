/*
 * Tests BriefDeviceFragment hosted in a bare AppCompatActivity. start writes the page type into
 * the host's preferences before adding the fragment, so the fragment opens on that page. commitNow
 * then makes its view available at once. The tests check that a gel tap followed by a power-bar
 * release sends one frame with power and gel. They also check that the mode popup stores and shows
 * the pixel page, whose black-out button reaches the group through this fragment.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.fragment.BriefDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BriefDeviceFragmentTest {

    private AppCompatActivity host;

    private View start(int displayType) {
        TestFrames.bluetoothOn();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commit writes synchronously, so the value is in place before the fragment reads it.
        host.getPreferences(Context.MODE_PRIVATE).edit().putInt("brief_display_type", displayType).commit();
        BriefDeviceFragment fragment = BriefDeviceFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    @Test
    public void gelPageShowsTheGelsAndThePowerReleaseSendsTheSelectedGelToTheGroup() {
        View view = start(BriefDeviceFragment.PAGE_GEL);
        RecyclerView gels = view.findViewById(R.id.gel_list);
        assertEquals(View.VISIBLE, gels.getVisibility());
        assertEquals(54, gels.getAdapter().getItemCount());
        gels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        gels.layout(0, 0, 1080, 1920);
        // Adapter position 8 is gel 5, because three padding cells come first. The 5 reappears in
        // the sent feature.
        gels.findViewHolderForAdapterPosition(5 + 3).itemView.performClick();

        int before = TestFrames.count();
        SeekBar power = view.findViewById(R.id.power_bar_brief_1);
        power.setProgress(40);
        // setProgress never calls onStopTrackingTouch, so the release is invoked by hand. Only the
        // release sends, which gives exactly one new frame.
        shadowOf(power).getOnSeekBarChangeListener().onStopTrackingTouch(power);
        assertEquals(before + 1, TestFrames.count());
        // The feature is {power, gel index}: {40, 5}.
        assertArrayEquals(new int[]{40, 5}, TestFrames.feature());
    }

    @Test
    public void modePopupStoresAndShowsTheChosenPage() {
        View view = start(BriefDeviceFragment.PAGE_GEL);
        view.findViewById(R.id.toolbar_menu_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_pixel).performClick();
        // Idling runs the posted page switch before the stored value and visibilities are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(BriefDeviceFragment.PAGE_PIXEL,
                host.getPreferences(Context.MODE_PRIVATE).getInt("brief_display_type", 0));
        assertEquals(View.GONE, view.findViewById(R.id.gel_list).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragment_container).getVisibility());
        assertEquals("Pixel", ((TextView) view.findViewById(R.id.toolbar_parent_title)).getText().toString());

        // The nested pixel page reports to this fragment, which sends black-out to the group.
        View root = host.getWindow().getDecorView();
        // The whole window is laid out so the nested pixel page is measured before its button is
        // clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        view.findViewById(R.id.off_btn_rainbow).performClick();
        // The control byte 0x60 | GROUP | 1 is the black-out command addressed to the group.
        assertEquals(0x60 | 0x18 | 1, TestFrames.last()[2] & 0xff);
    }
}
