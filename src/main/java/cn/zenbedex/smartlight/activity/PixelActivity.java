/*
 * Shows pixel effects as tabs in a pager that can't be swiped, and sends each chosen effect, or a
 * blackout, as a Bluetooth control advertisement to the light or group in the toolbar. The page
 * callback tracks the selected position, onPause saves it under pixel_cur_num, and the next
 * onCreate restores it. Effects published through the shared PixelViewModel are passed on to the
 * adapter.
 */
package cn.zenbedex.smartlight.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.adapters.PixelAdapter;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelFactory;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.entity.pixels.PixelViewModel;
import cn.zenbedex.smartlight.fragment.SinglePixelFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class PixelActivity extends BleActivity
		implements SinglePixelFragment.OnPixelEffectChangeListener {

	public final static int NONE = -1;
	private PixelViewModel model;
	PixelAdapter pixelAdapter;
	ViewPager2 viewPager;

	/**
	 * Last page reported by onPageSelected; onPause saves it and onResume restores it.
	 */
	private int curDisplayPixelEfxPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pixel);
		setupMenuButtons();

		viewPager = findViewById(R.id.pixel_pager);

		mToolbarTitle.setText(R.string.pixel);
		model = new ViewModelProvider(this).get(PixelViewModel.class);

		// receive changes from any feature tab
		model.getCurrentEffect().observe(this, pixelFeature -> pixelAdapter.updateEffect(pixelFeature));
		pixelAdapter = new PixelAdapter(this, this);
		viewPager.setAdapter(pixelAdapter);

		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				curDisplayPixelEfxPos = position;
			}
		});

		// Swiping is off, so pages change only through the tabs, which the mediator links to the
		// pager.
		viewPager.setUserInputEnabled(false);
		final TabLayout tabLayout = findViewById(R.id.pixel_tab_layout);
		new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
			// Each tab's label and icon come from the default effect at that position.
			PixelFeature defaultEFX = PixelFactory.getDefaultPixelEffect(position);
			tab.setCustomView(getTabView(defaultEFX.getNameResourceId(), defaultEFX.getIconResourceId()));
		}).attach();

		// Keeps up to three pages on each side alive, so their fragments keep state across tab
		// switches.
		viewPager.setOffscreenPageLimit(3);


		// -1 when nothing has been saved; ViewPager2 clamps it to the first page.
		int savePosition = mSharedPref.getInt("pixel_cur_num", -1);
		viewPager.setCurrentItem(savePosition, true);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Puts the pager back on the last page the callback recorded when the two differ.
		if (viewPager.getCurrentItem() != curDisplayPixelEfxPos) {
			viewPager.setCurrentItem( curDisplayPixelEfxPos, false);
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		mEditor.putInt("pixel_cur_num", curDisplayPixelEfxPos);
		mEditor.apply();
	}

	public View getTabView(int nameResId, int iconResId) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_view_efx, null);
		TextView tv =  view.findViewById(R.id.efx_tab_text);
		tv.setText(nameResId);
		ImageView image = view.findViewById(R.id.efx_tab_img);
		image.setImageResource(iconResId);
		return view;
	}

	@Override
	protected void onReset() { }

	@Override
	public void onAdvertiserStartFailure(int errorCode, byte[] data) { }

	@Override
	public void onPixelEffectChange(PixelFeature feature) {
		// The toolbar tags hold the light and group numbers; light 0 addresses the whole group in
		// GROUP mode, and any other number targets that single light.
		int lightNo = Integer.parseInt(mLightText.getTag().toString());

		ControlBroadcast controlBroadcast = new ControlBroadcast(lightNo == 0 ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE, lightNo, Integer.parseInt(mGroupText.getTag().toString()), feature);
		startAdvertising(TIMEOUT_MILLIS, 2, controlBroadcast.getFullContent());
	}

	@Override
	public void onPixelBlackOut() {
		int lightNo = Integer.parseInt(mLightText.getTag().toString());

		int blackout_temp = 2800;
		// The blackout is a CCT feature whose first value is 0 and whose temperature is 2800
		// converted by trueCctToAdvCct, sent the same way as an effect.
		CctFeature blackout_feature = new CctFeature(new int[]{0, CctFeature.trueCctToAdvCct(blackout_temp)});
		ControlBroadcast controlBroadcast = new ControlBroadcast(lightNo == 0 ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE, lightNo, Integer.parseInt(mGroupText.getTag().toString()), blackout_feature);
		startAdvertising(TIMEOUT_MILLIS, 2, controlBroadcast.getFullContent());
	}
}
