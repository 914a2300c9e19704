/*
 * Tests the colour picker screen. A touch on the wheel sends an HSI feature and relabels the hue
 * button. Typing a hue into the number dialog moves the wheel, keeps the saturation and closes the
 * dialog. Out-of-range or empty entries keep OK disabled, show the error and send nothing. setUp
 * turns Bluetooth on before each fresh activity, so frames are recorded through TestFrames.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenbedex.smartlight.activity.ColorPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import top.defaults.colorpicker.ColorPickerView;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    private ColorPickerActivity activity;
    private ColorPickerView wheel;

    @Before
    public void setUp() {
        TestFrames.bluetoothOn();
        activity = Robolectric.setupActivity(ColorPickerActivity.class);
        wheel = activity.findViewById(R.id.colorPicker);
    }

    /** Touches the wheel straight below its centre, half way to the rim: hue 90, saturation 0.5. */
    private float[] touchHalfWayDown() {
        float[] seen = new float[3];
        // The subscriber keeps the latest HSV the wheel reports, filled in by the touch below.
        wheel.subscribe((hsv, fromUser, propagate) -> System.arraycopy(hsv, 0, seen, 0, 3));
        float x = wheel.getWidth() / 2f;
        // The offset is a quarter of the smaller side, half of a radius that spans half that side,
        // which gives saturation 0.5.
        float y = wheel.getHeight() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 4f;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the assertions rely on the down event alone.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        return seen;
    }

    private Dialog openEditDialog(int buttonId) {
        activity.findViewById(buttonId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void wheelTouchSendsTheHsiItComputes() {
        // A zero width would put the touch at the origin, so the wheel must have been laid out.
        assertTrue(wheel.getWidth() > 0);
        float[] hsv = touchHalfWayDown();

        assertEquals(90f, hsv[0], 0.5f);
        assertEquals(0.5f, hsv[1], 0.01f);
        // Feature bytes: intensity, saturation, hue high, hue low.
        int[] feature = TestFrames.feature();
        assertEquals(100, feature[0]);
        // Saturation is sent as a truncated percentage: 0.5 gives 50.
        assertEquals((int) (hsv[1] * 100), feature[1]);
        // The hue is split over two bytes, high then low: 90 gives 0 and 90, and 300 would give 1
        // and 44.
        assertEquals((int) hsv[0], (feature[2] << 8) | feature[3]);
        assertEquals(activity.getString(R.string.hsi_h) + ":" + (int) hsv[0] + "°",
                ((Button) activity.findViewById(R.id.pan_hue)).getText().toString());
    }

    @Test
    public void typingHue200AndOkMovesTheWheelAndKeepsTheSaturation() {
        float[] touched = touchHalfWayDown();
        int sentSat = TestFrames.feature()[1];

        Dialog dialog = openEditDialog(R.id.pan_hue);
        Button ok = dialog.findViewById(R.id.popup_number_ok);
        // OK stays disabled until a valid number is entered.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.popup_number_edit)).setText("200");
        assertTrue(ok.isEnabled());
        ok.performClick();

        int[] feature = TestFrames.feature();
        assertEquals(200, (feature[2] << 8) | feature[3]);
        // A tolerance of 1 allows for rounding when the wheel recomputes saturation from its
        // colour.
        assertEquals(sentSat, feature[1], 1);
        float[] now = new float[3];
        // The wheel's colour is read back as HSV to prove the typed hue moved it.
        Color.colorToHSV(wheel.getColor(), now);
        assertEquals(200f, now[0], 1f);
        assertEquals(touched[1], now[1], 0.01f);
        // A successful OK closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void outOfRangeOrBadNumbersShowTheErrorAndKeepOkDisabled() {
        Dialog hue = openEditDialog(R.id.pan_hue);
        EditText hueEdit = hue.findViewById(R.id.popup_number_edit);
        TextView hueError = hue.findViewById(R.id.popup_number_error);
        Button hueOk = hue.findViewById(R.id.popup_number_ok);
        int sent = TestFrames.count();

        // Hue must lie in 0..359, so 400 shows the error while 359 clears it. An empty field only
        // disables OK.
        hueEdit.setText("400");
        assertEquals(View.VISIBLE, hueError.getVisibility());
        assertEquals(activity.getString(R.string.popup_invalid_hue_format), hueError.getText().toString());
        assertFalse(hueOk.isEnabled());
        hueEdit.setText("359");
        assertEquals(View.GONE, hueError.getVisibility());
        assertTrue(hueOk.isEnabled());
        hueEdit.setText("");
        assertFalse(hueOk.isEnabled());
        hue.dismiss();

        Dialog sat = openEditDialog(R.id.pan_sat);
        ((EditText) sat.findViewById(R.id.popup_number_edit)).setText("101");
        assertEquals(activity.getString(R.string.popup_invalid_sat_format),
                ((TextView) sat.findViewById(R.id.popup_number_error)).getText().toString());
        assertFalse(sat.findViewById(R.id.popup_number_ok).isEnabled());
        // No invalid entry sent a frame.
        assertEquals(sent, TestFrames.count());
    }
}
