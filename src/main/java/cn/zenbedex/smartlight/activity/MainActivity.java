/*
 * Serves as the launch screen: it shows the grid of mode tiles, asks for the user's agreement on
 * first run, then works through Bluetooth setup. Accepting the agreement leads to setupBluetooth,
 * which either checks advertising support at once or first asks for the Android 12+ advertise
 * permission or for Bluetooth to be switched on. The system's answers come back through
 * onRequestPermissionsResult and onActivityResult, which continue the chain. The
 * MettleSavedDevices preferences hold the first-run flag and the last chosen mode, which other
 * screens read too.
 */
package cn.zenbedex.smartlight.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.zenbedex.smartlight.PC1.Decrypt;
import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.SmartLightApplication;
import cn.zenbedex.smartlight.util.Permissions;
import cn.zenbedex.smartlight.util.Util;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

	/**
	 * Mode numbers written to the brief_display_type preference and extra; the control screens
	 * read them back, so each value must stay distinct.
	 */
	public static final int PAGE_SINGLE_COLOR = 1;
	public static final int PAGE_BI_COLOR_3256 = 2;
	public static final int PAGE_BI_COLOR_2880 = 3;
	public static final int PAGE_HSI_SLIDER = 4;
	public static final int PAGE_HSI_PAN = 5;
	public static final int PAGE_GEL = 6;
	public static final int PAGE_EFX = 7;
	public static final int PAGE_PIXEL = 8;
	public static final int PAGE_ABOUT = 9;

	/**
	 * Request codes that route the system's answers back to onActivityResult and
	 * onRequestPermissionsResult; only their equality matters.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 100;
	private static final int REQUEST_LOCATION_BLUETOOTH_PERMS = 9359;
	private static final int REQUEST_BLUETOOTH_ADVERTISE_PERMISSION = 9360;

	/**
	 * Null when the device has no Bluetooth adapter; set once in onCreate and read by onResume and
	 * the setup chain.
	 */
	private BluetoothAdapter bluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brief);

		Log.d("Decrypt X2 1", Util.byteArrayToStr( new Decrypt(new byte[] {}).output() ));
		Log.d("Decrypt X2 1", Util.byteArrayToStr( new Decrypt(new byte[] {}).output() ));
		Log.d("Decrypt X4 1", Util.byteArrayToStr( new Decrypt(new byte[] {}).output() ));
		Log.d("Decrypt X4 1", Util.byteArrayToStr( new Decrypt(new byte[] {}).output() ));

		// Wires the mode tiles of this layout to the same launcher that the control screens use.
		setupModeSwitchListener(this, getWindow().getDecorView());

		SharedPreferences sharedPref = getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// Defaults to 1, so a fresh install counts as a first run until the agreement is accepted.
		int isFirstTime = sharedPref.getInt("is_first_time", 1);
		// Runs only on a fresh start, not on recreation such as after rotation, so the dialog and
		// the Bluetooth prompts are not raised twice.
		if (savedInstanceState == null) {
			String language = Locale.getDefault().getLanguage();
			// The agreement shows only while the first-run flag is still 1 and the locale reports
			// a language; otherwise setup starts at once.
			if (isFirstTime == 1 && !language.equals("")) {
				popAgreementWindow();
			} else {
				setupBluetooth();
			}
		}
	}

	/**
	 * Each mode tile under root opens its screen; the control screens' mode popup uses it too.
	 */
	static void setupModeSwitchListener(Activity activity, View root) {
		SharedPreferences sharedPref = activity.getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sharedPref.edit();
		// One listener serves every tile and branches on the clicked view's id; an id that matches
		// none of the checks, such as popup_single_color, falls through to the single-colour
		// slider page.
		View.OnClickListener clickListener = view -> {
			int id = view.getId();
			Bundle nextBundle = new Bundle();

			Intent intent;
			int modeType;
			// Slider pages also get the mode in their extras, because one SlidersActivity serves
			// several modes.
			if (id == R.id.popup_bi_color_2880) {
				modeType = PAGE_BI_COLOR_2880;
				nextBundle.putInt("brief_display_type", PAGE_BI_COLOR_2880);
				intent = new Intent(activity, SlidersActivity.class);
			} else if (id == R.id.popup_bi_color_3256) {
				modeType = PAGE_BI_COLOR_3256;
				nextBundle.putInt("brief_display_type", PAGE_BI_COLOR_3256);
				intent = new Intent(activity, SlidersActivity.class);
			} else if (id == R.id.popup_hsi) {
				modeType = PAGE_HSI_PAN;
				intent = new Intent(activity, ColorPickerActivity.class);
			} else if (id == R.id.popup_hsi_slide_bar) {
				modeType = PAGE_HSI_SLIDER;
				nextBundle.putInt("brief_display_type", PAGE_HSI_SLIDER);
				intent = new Intent(activity, SlidersActivity.class);
			} else if (id == R.id.popup_gel) {
				modeType = PAGE_GEL;
				// Passes the last saved gel position, or -1 if none has been saved.
				nextBundle.putInt("gel_cur_num", sharedPref.getInt("gel_cur_num", -1));
				intent = new Intent(activity, GelActivity.class);
			} else if (id == R.id.popup_efx) {
				modeType = PAGE_EFX;
				intent = new Intent(activity, EffectActivity.class);
			} else if (id == R.id.popup_pixel) {
				modeType = PAGE_PIXEL;
				intent = new Intent(activity, PixelActivity.class);
			} else if (id == R.id.popup_about) {
				modeType = PAGE_ABOUT;
				intent = new Intent(activity, AboutActivity.class);
			} else {
				modeType = PAGE_SINGLE_COLOR;
				nextBundle.putInt("brief_display_type", PAGE_SINGLE_COLOR);
				intent = new Intent(activity, SlidersActivity.class);
			}

			// apply writes to disk in the background but updates the in-memory preferences at
			// once, so the screen being opened already sees the new mode.
			mEditor.putInt("brief_display_type", modeType);
			mEditor.apply();
			intent.putExtras(nextBundle);
			//clear activity stack
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		};

		// findViewById returns null for an id that isn't under root, so any layout passed in must
		// contain all nine tiles, or this call throws.
		root.findViewById(R.id.popup_single_color).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_bi_color_3256).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_bi_color_2880).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_hsi).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_hsi_slide_bar).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_gel).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_efx).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_pixel).setOnClickListener(clickListener);
		root.findViewById(R.id.popup_about).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// warn user when Bluetooth is turned off
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			Toast.makeText(this, R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
		}
	}

	public void popAgreementWindow() {
		// Accepting clears the first-run flag and starts Bluetooth setup; rejecting does nothing,
		// so the flag stays 1 and the dialog returns on the next fresh launch.
		DialogInterface.OnClickListener agreementClickListener = (dialog, which) -> {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					SharedPreferences sharedPref = getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);//指定文件名, 和读写方式
					SharedPreferences.Editor mEditor = sharedPref.edit();
					mEditor.putInt("is_first_time", 0);
					mEditor.apply();
					setupBluetooth();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				default:
					break;
			}
		};

		final WebView webView = new WebView(this);
		webView.loadUrl(getString(R.string.agreement_url));
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NormalDialogTheme);
		TextView msg = new TextView(this);
		msg.setText(R.string.agreement_popup);
		msg.setClickable(false);
		// Setting a movement method makes the TextView keep its text as a Spannable, which the
		// instanceof check below relies on.
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = msg.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) msg.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans drops every span from the copy, so only the links re-added below keep any
			// styling.
			style.clearSpans();
			for (URLSpan url : urls) {
				ActivitySpan ts = new ActivitySpan(url.getURL());
				// Each link keeps its original range but now opens WebActivity inside the app with
				// its URL, instead of acting as the URLSpan.
				style.setSpan(ts, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			msg.setText(style);
		}
		int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		int thinMargin = getResources().getDimensionPixelSize(R.dimen.thin_margin);
		msg.setPadding(horizontalMargin, thinMargin, horizontalMargin, thinMargin);
		// Not cancelable, so back or a touch outside can't dismiss it; the user has to pick agree
		// or reject.
		builder.setView(msg)
				.setTitle(R.string.user_agreement_privacy)
				.setNegativeButton(R.string.reject, agreementClickListener)
				.setPositiveButton(R.string.agree, agreementClickListener)
				.setCancelable(false)
				.create().show();
	}

	/**
	 * Clickable span that opens its URL in WebActivity through the "url" extra.
	 */
	private class ActivitySpan extends ClickableSpan {
		private String mUrl;

		ActivitySpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(@NonNull View widget) {
			Intent intent = new Intent(MainActivity.this, WebActivity.class);
			intent.putExtra("url", mUrl);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The hint is hidden and the mode grid shown for any answer, before the request code is
		// examined.
		findViewById(R.id.permission_hint).setVisibility(View.GONE);
		findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
		if (requestCode == REQUEST_LOCATION_BLUETOOTH_PERMS) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On M and later a missing Bluetooth or Bluetooth-admin grant ends the chain with
				// a message; otherwise, if Bluetooth is off, the enable request is raised and
				// onActivityResult carries on.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
						!= PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN)
						!= PackageManager.PERMISSION_GRANTED ) {
					buildMsgDialog(getString(R.string.error_bluetooth_permission));
					return;
				}

				if (!bluetoothAdapter.isEnabled()) {
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
							REQUEST_ENABLE_BLUETOOTH);
				}
			} else {
				if (!bluetoothAdapter.isEnabled()) {
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
							REQUEST_ENABLE_BLUETOOTH);
				}
			}
		} else if (requestCode == REQUEST_BLUETOOTH_ADVERTISE_PERMISSION) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// On Android 12+ a denied advertise permission ends with a message; if it is
				// granted but Bluetooth is off, only a toast appears and no enable request is
				// raised.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE)
						!= PackageManager.PERMISSION_GRANTED) {
					buildMsgDialog(getString(R.string.error_bluetooth_adv_permission));
					return;
				}
				if (!bluetoothAdapter.isEnabled()) {
					Toast.makeText(this, R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
					findViewById(R.id.permission_hint).setVisibility(View.GONE);
					findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
				}

			} else {
				// Below Android 12 the enable request is raised only when Bluetooth is off.
				if (!bluetoothAdapter.isEnabled()) {
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
							REQUEST_ENABLE_BLUETOOTH);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the enable-Bluetooth answer is handled: RESULT_OK moves on to the advertising
		// check, and any other result shows the message dialog.
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			if (resultCode == Activity.RESULT_OK) {
				setupAdvertiserAndPermission(bluetoothAdapter);
			} else {
				buildMsgDialog(getString(R.string.error_bluetooth_disabled));
			}
		}
	}

	/**
	 * Hardware without advertising support ends the chain in a message dialog; otherwise the
	 * advertise permission is checked.
	 */
	private void setupAdvertiserAndPermission(BluetoothAdapter bluetoothAdapter) {
		if (SmartLightApplication.getAdvertiserService(this).isAdvertingSupported(this)) {
			setupAdvertisePermission();
		} else {
			buildMsgDialog(getString(R.string.error_bluetooth_adv_not_available));
		}
	}

	/**
	 * Returns true when advertising may go ahead: always below Android 12, and on 12+ only if the
	 * advertise permission is already held. When it is missing, the hint replaces the mode grid
	 * and the request is sent, with its answer arriving in onRequestPermissionsResult.
	 */
	private boolean setupAdvertisePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!Permissions.checkAdvertisePermissionGranted(this)) {
				findViewById(R.id.permission_hint).setVisibility(View.VISIBLE);
				findViewById(R.id.popup_mode).setVisibility(View.GONE);
				((TextView) findViewById(R.id.permission_hint)).setText(R.string.adv_hint);
				Permissions.requestBluetoothAdvertise(this);
				return false;
			} else {
				findViewById(R.id.permission_hint).setVisibility(View.GONE);
				findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
				return true;
			}
		} else {
			findViewById(R.id.permission_hint).setVisibility(View.GONE);
			findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
			return true;
		}
	}

	/**
	 * Starts the setup chain. For example, on Android 11 with Bluetooth off,
	 * setupAdvertisePermission returns true and the enable dialog opens; on OK, onActivityResult
	 * calls setupAdvertiserAndPermission.
	 */
	private void setupBluetooth() {
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				setupAdvertiserAndPermission(bluetoothAdapter);
			} else {
				// With Bluetooth off on Android 12+, the advertise permission is asked for first;
				// if it is already granted, only a toast is shown and the user must turn Bluetooth
				// on themselves.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					//on Android 12+ the advertise permission has to be checked at runtime
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) !=
							PackageManager.PERMISSION_GRANTED) {
						((TextView) findViewById(R.id.permission_hint)).setText(R.string.adv_hint);
						findViewById(R.id.permission_hint).setVisibility(View.VISIBLE);
						findViewById(R.id.popup_mode).setVisibility(View.GONE);
						Permissions.requestBluetoothAdvertise(this);
					}  else {
						Toast.makeText(this, R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
						findViewById(R.id.permission_hint).setVisibility(View.GONE);
						findViewById(R.id.popup_mode).setVisibility(View.VISIBLE);
					}

				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// SDK_INT lies between M and R here, so this call always returns true and
					// shows the mode grid before the enable request.
					boolean permission = setupAdvertisePermission();

					if (permission) {
						//show open bluetooth dialog
						startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
								REQUEST_ENABLE_BLUETOOTH);
					}
				} else {
					//show open bluetooth dialog
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
							REQUEST_ENABLE_BLUETOOTH);
				}
			}
		} else {
			buildMsgDialog(getString(R.string.error_bluetooth_not_available));
		}
	}

	/**
	 * The dialog can be closed only through OK, and the OK listener is empty, so closing it leaves
	 * this activity open.
	 */
	private void buildMsgDialog(String message) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, R.style.NormalDialogTheme);
		builder.setTitle(getText(R.string.exiting_app));
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
		});
		AlertDialog stateDlg = builder.create();
		stateDlg.setCancelable(false);
		stateDlg.show();
	}
}
