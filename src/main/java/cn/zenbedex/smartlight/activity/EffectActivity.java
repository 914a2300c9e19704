/*
 * Shows one page per lighting effect in a swipeable pager with matching icon tabs, and broadcasts
 * an effect whenever a page's fragment reports a change. The adapter receives this activity as its
 * listener, so a fragment edit arrives in onEffectChange. That method wraps the feature in a
 * ControlBroadcast aimed at the light or group taken from the toolbar tags. A shared
 * EffectViewModel pushes its current effect into the adapter. The last selected page is tracked so
 * it can be restored on resume.
 */
package cn.zenbedex.smartlight.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.adapters.EffectsAdapter;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.entity.effects.EffectFactory;
import cn.zenbedex.smartlight.entity.effects.EffectViewModel;
import cn.zenbedex.smartlight.entity.effects.EfxFeature;
import cn.zenbedex.smartlight.fragment.SingleEffectFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class EffectActivity extends BleActivity implements SingleEffectFragment.OnEffectChangeListener{

    public static final String CUR_NUM_PARA = "cur_efx_num";
    public static final String CUR_MID_PARA = "cur_efx_cent";
    public static final String CUR_RIGHT_PARA = "cur_efx_right";
    public static final String CUR_POWER_PARA = "cur_efx_power";
    public static int NONE = -1;

    private EffectViewModel model;
    EffectsAdapter effectsAdapter;
    ViewPager2 viewPager;
    /**
     * Index of the page the user last selected; it is kept in step by the page-change callback and
     * restored in onResume.
     */
    private int curDisplayEfxPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        setupMenuButtons();

        mToolbarTitle.setText(R.string.efx);

        model = new ViewModelProvider(this).get(EffectViewModel.class);

        // The activity is passed in, so fragments created by the adapter can reach onEffectChange.
        effectsAdapter = new EffectsAdapter(this, EffectActivity.this);
        viewPager = findViewById(R.id.efx_pager);
        viewPager.setAdapter(effectsAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                curDisplayEfxPos = position;
            }
        });

        TabLayout tabLayout = findViewById(R.id.efx_tab_layout);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout, viewPager, (tab, position) -> {
                    // Each tab's label and icon come from the default effect for that position,
                    // not from any effect the user has edited.
                    EfxFeature feature = EffectFactory.getDefaultEffect(position);
                    View customTabView = getTabView(feature.getEffectType().getNameResourceId(), feature.getEffectType().getIconResourceId());
                    tab.setCustomView(customTabView);
                });
        tabLayoutMediator.attach();

        // Bound to this activity's lifecycle, so updates are only delivered to the adapter while
        // the activity is active.
        model.getCurrentEffect().observe(this, (feature) -> effectsAdapter.updateEffect(feature));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Jumps back to the remembered page without animation, and skips the call when the pager
        // is already there.
        if(viewPager.getCurrentItem() != curDisplayEfxPos){
            viewPager.setCurrentItem(curDisplayEfxPos, false);
        }
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] ex) {
    }

    @Override
    protected void onReset() {
    }

    /**
     * Inflated without a parent because TabLayout attaches the returned view itself, which is why
     * the lint warning is suppressed.
     */
    public View getTabView(int titleResourceId, int iconResourceId){
        @SuppressLint("InflateParams")
        View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_view_efx, null);
        ((TextView)mView.findViewById(R.id.efx_tab_text)).setText(titleResourceId);
        ((ImageView)mView.findViewById(R.id.efx_tab_img)).setImageResource(iconResourceId);
        return mView;
    }

    @Override
    public void onEffectChange(EfxFeature feature) {
        // A light tag of 0 sends in GROUP mode; other values target that single light within the
        // group from mGroupText.
        int lightNo = Integer.parseInt(mLightText.getTag().toString());
        ControlBroadcast controlBroadcast = new ControlBroadcast(
                (lightNo == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                lightNo, Integer.parseInt(mGroupText.getTag().toString()), feature
        );
        this.startAdvertising(BleActivity.TIMEOUT_MILLIS, 2, controlBroadcast.getFullContent());
    }
}
