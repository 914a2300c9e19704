/*
 * Static helpers used across the screens: conversions between primitive and boxed byte arrays, hex
 * and MAC text, an approximate RGB tint for a colour-temperature bar step, soft-keyboard show and
 * hide, and an update check. The update check is the only multi-step path. checkLatestVersion
 * reads the server address on the caller's thread, then fetches and parses JSON on a new worker
 * thread. It posts the result to a main-looper Handler, so showVersionDialog builds the dialog on
 * the UI thread and uses versionName for the installed version. The class keeps no fields.
 */
package cn.zenbedex.smartlight.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.entity.NewVersionInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Byte, colour, keyboard and update helpers shared by the screens.
 */
public class Util {

    /** Unsigned value 0..255 of a byte. */
    public static int byteToIntDecimal(byte b) {
        // Masking drops the sign extension, so (byte) 0xFE, which is -2, becomes 254.
        return b & 0xff;
    }

    public static String toTwoDigits(int number) {
        // Locale.US keeps ASCII digits on any device locale: 5 gives "05", 123 stays "123" and -5
        // gives "-5".
        return String.format(Locale.US, "%02d", number);
    }

    public static byte[] BytesTobytes(Byte[] bytes) {
        byte[] result = new byte[bytes.length];
        // Unboxing each element means a null element throws NullPointerException.
        for (int i = 0; i < bytes.length; i++) result[i] = bytes[i];
        return result;
    }

    public static Byte[] bytesToBytes(byte[] bytes) {
        Byte[] result = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) result[i] = bytes[i];
        return result;
    }

    public static boolean isSameByteArray(byte[] a, Byte[] b) {
        // A null array or a length mismatch gives false instead of throwing, and two empty arrays
        // count as equal.
        if (a == null || b == null || a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            // b[i] is unboxed for the comparison, so a null element throws.
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    public static String macAddressByteToStr(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // A colon goes before every byte except the first, so {0x0A, (byte) 0xFF} gives
            // "0A:FF" and an empty array gives "".
            if (sb.length() > 0) sb.append(':');
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String macAddressByteToStr(Byte[] mac) {
        // Unboxes first, so a null element throws before any formatting.
        return macAddressByteToStr(BytesTobytes(mac));
    }

    /** Hex bytes separated by spaces, for logs. */
    public static String byteArrayToStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X ", b & 0xff));
        // The trim removes the trailing space, so {1, (byte) 0xAB} gives "01 AB".
        return sb.toString().trim();
    }

    /**
     * Colour of the temperature at a CCT bar step: 2800 K plus 50 K a step. The bar's max is not
     * needed for that.
     */
    public static int calculateColorTemperatureTintByProgress(int progress, int max) {
        // The integer sum is divided by 100, giving temperature in hundreds of kelvin: progress 0
        // gives 28.0 (2800 K) and progress 100 gives 78.0 (7800 K).
        double temp = (2800 + progress * 50) / 100.0;
        double red, green, blue;
        // At or below 66 (6600 K), red is full while green and blue rise with the logarithm.
        // Progress 0 gives temp 28, green 99.47 × ln 28 − 161.12 ≈ 170.3 and blue 138.52 × ln 18 −
        // 305.04 ≈ 95.3, so rgb(255, 170, 95).
        if (temp <= 66) {
            red = 255;
            green = 99.4708025861 * Math.log(temp) - 161.1195681661;
            // Temperature reaches 19 or below only for progress -18 or lower, since progress 0
            // already gives 28.
            blue = temp <= 19 ? 0 : 138.5177312231 * Math.log(temp - 10) - 305.0447927307;
        } else {
            // Above 66, red and green fall by a power law and blue is full. Progress 100 gives
            // temp 78, red 329.70 × 18^-0.1332 ≈ 224.3 and green 288.12 × 18^-0.0755 ≈ 231.6, so
            // rgb(224, 231, 255).
            red = 329.698727446 * Math.pow(temp - 60, -0.1332047592);
            green = 288.1221695283 * Math.pow(temp - 60, -0.0755148492);
            blue = 255;
        }
        return Color.rgb(clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(double value) {
        // The value is bounded to 0..255 and then truncated, so 170.34 gives 170, negatives give 0
        // and anything above 255 gives 255.
        return (int) Math.max(0, Math.min(255, value));
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already up can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only an Activity can supply a focused view whose window token hides the keyboard
        // directly. Other contexts, or an activity with nothing focused, fall back to the
        // HIDE_IMPLICIT_ONLY toggle.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } else {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Asks the update server (string update_server_url) for the latest version off the main
     * thread and shows the answer in a dialog: the new version with its download link, no later
     * version, or a network error.
     */
    public static void checkLatestVersion(Context context) {
        // The Handler is tied to the main looper and the address is read before the thread starts,
        // so the worker touches no UI and only posts back.
        Handler handler = new Handler(Looper.getMainLooper());
        String address = context.getString(R.string.update_server_url);
        // Network I/O runs on its own thread because Android rejects network calls on the main
        // thread.
        new Thread(() -> {
            NewVersionInfo info = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                // Both timeouts are 5 s, so an unreachable or silent server ends in the error
                // dialog instead of a hang.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    // "version" and "url" are required: getString throws when either is missing,
                    // which lands in the catch. "info" is optional, and optString gives an empty
                    // string when it is absent.
                    JSONObject json = new JSONObject(out.toString("UTF-8"));
                    info = new NewVersionInfo(json.getString("version"), json.getString("url"),
                            json.optString("info"));
                } finally {
                    // The disconnect runs whether reading and parsing succeeded or threw.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Every failure collapses to null, which the dialog shows as network_error: a bad
                // URL, a refused connection, a timeout, an error status thrown by getInputStream,
                // or malformed JSON.
                info = null;
            }
            // The lambda can only capture an effectively final local, and info is reassigned
            // above.
            NewVersionInfo latest = info;
            handler.post(() -> showVersionDialog(context, latest));
        }).start();
    }

    private static void showVersionDialog(Context context, NewVersionInfo latest) {
        // Every outcome gets an OK button with no listener, which only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NormalDialogTheme)
                .setPositiveButton(android.R.string.ok, null);
        if (latest == null) {
            builder.setMessage(R.string.network_error);
        } else if (latest.isLaterThan("v" + versionName(context))) {
            // A custom TextView is used instead of setMessage so the download link is clickable
            // through WEB_URLS auto-linking plus LinkMovementMethod. It has margin padding on
            // three sides and none at the bottom.
            TextView message = new TextView(context);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            message.setPadding(margin, margin, margin, 0);
            message.setAutoLinkMask(android.text.util.Linkify.WEB_URLS);
            message.setText(context.getString(R.string.new_version_found, latest.getVersionStr(),
                    latest.getInfo(), latest.getDownloadUrl()));
            message.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setTitle(R.string.ask_for_update).setView(message);
        } else {
            builder.setMessage(R.string.no_later_version);
        }
        builder.show();
    }

    private static String versionName(Context context) {
        try {
            // When the package lookup fails, the result is an empty string instead of an
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
