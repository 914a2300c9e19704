/*
 * Robolectric tests for the about screen. They check that it opens from the main screen's about
 * tile, shows the installed version and finishes when the equip tab is chosen. They also check
 * that each legal or contact link opens WebActivity on a bundled asset page, and that the update
 * check shows the right dialog. The update test runs a local UpdateServer on PORT, clicks check
 * update and idles the main looper until Util's worker thread posts its dialog. clickAndReadDialog
 * then collects all visible dialog text through the recursive collectTexts walk.
 */
package cn.zenbedex.smartlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cn.zenbedex.smartlight.activity.AboutActivity;
import cn.zenbedex.smartlight.activity.MainActivity;
import cn.zenbedex.smartlight.activity.WebActivity;
import cn.zenbedex.smartlight.stub.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static final int PORT = 8765; // the port of string update_server_url

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutTileOpensAboutShowingVersionAndEquipTabCloses() throws Exception {
        // The Bluetooth shadow state and the advertise permission are set before MainActivity is
        // built, so the activity starts with them in place.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.popup_about).performClick();
        // The intent recorded by the click is passed on to buildActivity, so AboutActivity gets
        // the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The label must equal versionName exactly, without the "v" prefix that the update
        // comparison adds.
        assertEquals(versionName, ((TextView) about.findViewById(R.id.version_number)).getText().toString());

        ((BottomNavigationView) about.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_equip);
        // Idling runs the work the navigation selection posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
    }

    @Test
    public void eachLinkOpensWebActivityWithItsPage() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // links and pages are parallel arrays: index i pairs a view id with the asset it must
        // load.
        int[] links = {R.id.privacy_declaration, R.id.user_agreement, R.id.contact_us};
        String[] pages = {"privacy.html", "user_agreement.html", "contact_us.html"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            // Each click's intent is consumed before the next click, so the component checked is
            // always the latest one.
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            WebView webView = web.findViewById(R.id.web_view);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(webView).getLastLoadedUrl());
            try (InputStream page = app.getAssets().open(pages[i])) {
                // open throws if the asset is missing, and reading one byte proves it is not
                // empty.
                assertTrue(page.read() >= 0);
            }
        }
    }

    @Test
    public void checkUpdateShowsTheServersAnswer() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        View checkUpdate = about.findViewById(R.id.check_update);

        // Round one: the server offers a far higher version, so the dialog must show
        // ask_for_update with version, info and link formatted into new_version_found.
        UpdateServer server = new UpdateServer(PORT, "v99.0.0", "https://example.com/app.apk", "Fixes");
        server.start();
        String shown;
        try {
            shown = clickAndReadDialog(checkUpdate);
        } finally {
            server.stop();
        }
        assertTrue(shown, shown.contains(app.getString(R.string.ask_for_update)));
        assertTrue(shown, shown.contains(app.getString(R.string.new_version_found,
                "v99.0.0", "Fixes", "https://example.com/app.apk")));

        // Round two: the server reports the installed version with a "v" prefix, so no later
        // version exists.
        server = new UpdateServer(PORT, "v" + versionName, "https://example.com/app.apk", "");
        server.start();
        try {
            shown = clickAndReadDialog(checkUpdate);
        } finally {
            server.stop();
        }
        assertTrue(shown, shown.contains(app.getString(R.string.no_later_version)));
        assertFalse(shown, shown.contains(app.getString(R.string.ask_for_update)));

        // Round three: nothing listens on the port, the connection fails, and the worker's null
        // result gives network_error.
        shown = clickAndReadDialog(checkUpdate);
        assertTrue(shown, shown.contains(app.getString(R.string.network_error)));
    }

    /** Clicks, waits (bounded) for the background check to post its dialog, returns the dialog's texts. */
    private static String clickAndReadDialog(View button) throws InterruptedException {
        int before = ShadowDialog.getShownDialogs().size();
        button.performClick();
        // Polls up to 400 × 25 ms, about 10 s. The looper is idled on each pass because the
        // worker's post only runs when the test idles the main looper.
        for (int i = 0; i < 400 && ShadowDialog.getShownDialogs().size() == before; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Exactly one new dialog must appear, so a timeout fails here.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        assertNotNull(dialog);
        StringBuilder texts = new StringBuilder();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Only visible TextViews count, and because Button extends TextView, button labels are
        // collected too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
