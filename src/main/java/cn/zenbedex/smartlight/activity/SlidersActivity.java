/*
 * Presents sliders that set lights either as a whole group or one device at a time, turning each
 * finished slider gesture into a ControlBroadcast whose full content is handed to
 * startAdvertising. onCreate reads the display type from the intent, fills the adapter with
 * placeholder products, then setupUIByType picks the title, the CCT scale and which group bars are
 * visible. Releasing a group bar sends a GROUP broadcast and pushes mGroupProduct into every list
 * item. Releasing a bar in a list row calls back into onBarsStopTouch, which sends a SINGLE
 * broadcast for that row's index. Every broadcast takes its group number from the integer text
 * held in mGroupText's tag.
 */
package cn.zenbedex.smartlight.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.adapters.BriefDeviceRecyclerViewAdapter;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.entity.BriefProduct;
import cn.zenbedex.smartlight.entity.CctFeature;
import cn.zenbedex.smartlight.entity.HSIFeature;
import cn.zenbedex.smartlight.views.GradientSeekBar;
import cn.zenbedex.smartlight.views.HSISeekBar;

import java.util.ArrayList;

/**
 * Acts as the adapter's row listener, so per-device bar releases arrive in onBarsStopTouch.
 */
public class SlidersActivity extends BleActivity implements BriefDeviceRecyclerViewAdapter.OnBarsInRecyclerViewListener{
    private GradientSeekBar mPowerBar, mCctBar;
    private LinearLayout mPowerLayout, mCctLayout, mHueLayout;
    private HSISeekBar mHSIBar;
    private BriefDeviceRecyclerViewAdapter mBriefAdapter;
    private RecyclerView mSliderRecyclerView;
    private ArrayList<BriefProduct> mList;
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;
    /**
     * Group state that the group bar callbacks write and updateItemsOnGroupBroadcast copies into
     * the list items.
     */
    private BriefProduct mGroupProduct;
    private Handler mHander;
    private ModeViewModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cct);
        setupMenuButtons();
        mLightBtnView.setVisibility(View.GONE);
        mLightText.setVisibility(View.GONE);
        mGroupProduct = new BriefProduct();
        mHander = new Handler();
        mSharedPref = getSharedPreferences("MettleSavedDevices", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        mModel = new ViewModelProvider(this).get(ModeViewModel.class);

        // find slider relative views
        mSliderRecyclerView = findViewById(R.id.list_cct_3256);
        mPowerLayout = findViewById(R.id.brief_power_layout_cct);
        mCctLayout = findViewById(R.id.brief_cct_layout_cct);
        mHueLayout = findViewById(R.id.brief_hue_layout_cct);
        // Must run before setupUIByType and onReset, which use mCctBar, mPowerBar and mHSIBar, the
        // fields this call assigns.
        setupGroupFeatureListeners();

        // setup recycler view
        mSliderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Falls back to type 3, bi-color 2880, when there are no extras or the key is missing.
        int type = 3;
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null)
            type = bundle.getInt("brief_display_type", 3);

        // summon items to show on recycler view
        mList = new ArrayList<>();
        // The list always holds 99 fresh default products, one row per device index.
        for (int i=0; i<99;i++){
            BriefProduct product = new BriefProduct();
            mList.add(product);
        }
        // initiate adapter
        mBriefAdapter = new BriefDeviceRecyclerViewAdapter(this,mList,this,type);
        mSliderRecyclerView.setAdapter(mBriefAdapter);
        // setup UI based on intent data
        setupUIByType(type);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    protected void onReset(){
        // Restores defaults: items and group state cleared, power at 100, the CCT bar at the top
        // of the current bi-color range's scale.
        mBriefAdapter.resetItems();
        mGroupProduct.reset();
        mPowerBar.setProgress(100);
        mCctBar.setMax(CctFeature.getMaxProgress(mBriefAdapter.getBiColorRange()));
        mCctBar.setProgress(mCctBar.getMax());
        mHSIBar.resetProgress();
    }

    // type: 1 single color, 2 bi-color 3256, 3 bi-color 2880, 4 HSI
    private void setupUIByType(int type){
        // The adapter type must be set before getBiColorRange is read below. Types 1 and 4 leave
        // the bi-color range as the adapter already has it. An unknown type keeps the adapter's
        // constructor type and the current title.
        switch (type){
            case 1:
                mBriefAdapter.setType(1);
                mToolbarTitle.setText(R.string.single_color);
                break;

            case 2:
                mBriefAdapter.setType(2);
                mBriefAdapter.setBiColorRange(0);
                mToolbarTitle.setText(R.string.bi_color);
                mCctBar.setCctStyle3256();
                break;

            case 3:
                mBriefAdapter.setType(3);
                mBriefAdapter.setBiColorRange(1);
                mToolbarTitle.setText(R.string.bi_color_2880);
                mCctBar.setCctStyle2880();
                break;

            case 4:
                mBriefAdapter.setType(4);
                mToolbarTitle.setText(R.string.hsi);
                break;
        }

        showToolbarByType(type);

        mSliderRecyclerView.setVisibility(View.VISIBLE);
        // Max is set before progress because a SeekBar clamps progress to its current max.
        // Starting at the maximum puts the bar at the top of the range's scale.
        mCctBar.setMax(CctFeature.getMaxProgress(mBriefAdapter.getBiColorRange()));
        mCctBar.setProgress(CctFeature.getMaxProgress(mBriefAdapter.getBiColorRange()));
    }

    private void showToolbarByType(int type){
        // All three layouts are hidden first, so each case only has to show its own bars; an
        // unknown type shows none.
        mCctLayout.setVisibility(View.GONE);
        mPowerLayout.setVisibility(View.GONE);
        mHueLayout.setVisibility(View.GONE);
        switch (type){
            case 1:
                mPowerLayout.setVisibility(View.VISIBLE);
                break;

            case 2:
            case 3:
                mCctBar.setMax(CctFeature.getMaxProgress(mBriefAdapter.getBiColorRange()));
                mCctBar.setProgress(CctFeature.getMaxProgress(mBriefAdapter.getBiColorRange()));
                mCctLayout.setVisibility(View.VISIBLE);
                mPowerLayout.setVisibility(View.VISIBLE);
                break;

            case 4:
                mHueLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void setupGroupFeatureListeners(){
        // power bar
        mPowerBar = findViewById(R.id.power_bar_brief_1);
        TextView powerValueView = findViewById(R.id.power_percentage_brief);
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live, but nothing is sent until the touch ends.
                powerValueView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setPower(seekBar.getProgress());
                // Power and CCT go out together, so the CCT bar's current position is converted to
                // its advertised value and sent alongside the new power. parseInt throws if the
                // group tag is not integer text.
                ControlBroadcast broadcast = new ControlBroadcast(Broadcast.Mode.GROUP, ControlBroadcast.GROUP_MODE_NO_LIGHT, Integer.parseInt(mGroupText.getTag().toString()), new CctFeature(new int[]{seekBar.getProgress(),  CctFeature.progressToAdvCct(mCctBar.getProgress(), mBriefAdapter.getBiColorRange())}));
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                // The rows are updated only after the broadcast has been started, so the list
                // mirrors what was just sent.
                mBriefAdapter.updateItemsOnGroupBroadcast(mGroupProduct);
            }
        });

        // color temperature bar
        mCctBar = findViewById(R.id.cct_bar_brief);
        TextView cctValueView = findViewById(R.id.cct_percentage_brief);
        mCctBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the real Kelvin value for the current range, not the raw bar
                // position.
                cctValueView.setText(CctFeature.progressToTrueCct(progress, mBriefAdapter.getBiColorRange()) + "K");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The group keeps the true CCT together with its range, while the broadcast below
                // carries the advertised form of the same position.
                mGroupProduct.setCct(CctFeature.progressToTrueCct(seekBar.getProgress(), mBriefAdapter.getBiColorRange()), mBriefAdapter.getBiColorRange());
                ControlBroadcast broadcast = new ControlBroadcast(Broadcast.Mode.GROUP, ControlBroadcast.GROUP_MODE_NO_LIGHT, Integer.valueOf(mGroupText.getTag().toString()), new CctFeature(new int[]{mPowerBar.getProgress(), CctFeature.progressToAdvCct(seekBar.getProgress(), mBriefAdapter.getBiColorRange())}));
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                mBriefAdapter.updateItemsOnGroupBroadcast(mGroupProduct);
            }
        });

        // HSI bar
        mHSIBar = findViewById(R.id.hue_bar_brief);
        TextView intensityView = findViewById(R.id.intensity_percentage_brief);
        TextView hueView = findViewById(R.id.hue_percentage_brief);
        TextView saturationView = findViewById(R.id.saturation_percentage_brief);
        mHSIBar.setHueLabel(hueView);
        mHSIBar.setIntenLabel(intensityView);
        mHSIBar.setSaturationLabel(saturationView);
        mHSIBar.setBarChangeListener(new HSISeekBar.OnHSISeekbarChangeListener() {
            @Override
            public void onAnyStopTrackingTouch(SeekBar seekBar) {
                // HSIFeature takes intensity, saturation and hue in that order, and all three are
                // read from the bar at send time.
                ControlBroadcast broadcast = new ControlBroadcast(Broadcast.Mode.GROUP, ControlBroadcast.GROUP_MODE_NO_LIGHT, Integer.valueOf(mGroupText.getTag().toString()), new HSIFeature(mHSIBar.getProgress(HSISeekBar.INTENSITY_BAR), mHSIBar.getProgress(HSISeekBar.SATURATION_BAR), mHSIBar.getProgress(HSISeekBar.HUE_BAR)));
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                // mGroupProduct holds whatever the per-bar callbacks below have recorded.
                mBriefAdapter.updateItemsOnGroupBroadcast(mGroupProduct);
            }

            @Override
            public void onIntensityStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setIntensity(seekBar.getProgress());
            }

            @Override
            public void onHueStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setHue(seekBar.getProgress());
            }

            @Override
            public void onSaturationStopTrackingTouch(SeekBar seekBar) {
                mGroupProduct.setSaturation(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onBarsStopTouch(BriefProduct mProduct, int index) {
        ControlBroadcast broadcast;
        switch (mBriefAdapter.getType()){
            case 2:
            case 3:
                int advCct = CctFeature.trueCctToAdvCct(mProduct.getCct(mBriefAdapter.getBiColorRange()));
                broadcast = new ControlBroadcast(Broadcast.Mode.SINGLE, index, Integer.parseInt(mGroupText.getTag().toString()), new CctFeature(new int[]{mProduct.getPower(), advCct}));
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                break;

            default:
                broadcast = new ControlBroadcast(Broadcast.Mode.SINGLE, index, Integer.parseInt(mGroupText.getTag().toString()), new CctFeature(new int[]{mProduct.getPower()}));
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                break;

            case 4:
                broadcast = new ControlBroadcast(Broadcast.Mode.SINGLE, index, Integer.parseInt(mGroupText.getTag().toString()), new HSIFeature(mProduct.getIntensity(), mProduct.getSaturation(), mProduct.getHue()));
                startAdvertising(TIMEOUT_MILLIS, 2, broadcast.getFullContent());
                break;
        }
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] content){

    }


}
