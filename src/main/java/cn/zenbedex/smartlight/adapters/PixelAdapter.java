/*
 * Pages through the pixel effect screens with ViewPager2, one fragment per position. Each fragment
 * is built from the PixelFeature at the same index of a default list from PixelFactory. The
 * adapter owns that list and the index of the effect last switched on. updateEffect writes a
 * changed feature into its list entry in place and switches the previously playing entry off, so
 * fragments created later by createFragment are handed the updated entries. Each fragment is given
 * the shared listener when one was supplied.
 */
package cn.zenbedex.smartlight.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.zenbedex.smartlight.entity.pixels.PixelFactory;
import cn.zenbedex.smartlight.entity.pixels.PixelFeature;
import cn.zenbedex.smartlight.fragment.CctTransitionFragment;
import cn.zenbedex.smartlight.fragment.CycleFragment;
import cn.zenbedex.smartlight.fragment.EffectsFragment;
import cn.zenbedex.smartlight.fragment.FlameFragment;
import cn.zenbedex.smartlight.fragment.FlowFragment;
import cn.zenbedex.smartlight.fragment.HueTransitionFragment;
import cn.zenbedex.smartlight.fragment.RainbowFragment;
import cn.zenbedex.smartlight.fragment.RunningFragment;
import cn.zenbedex.smartlight.fragment.SinglePixelFragment;

import java.util.ArrayList;

public class PixelAdapter extends FragmentStateAdapter {
    private SinglePixelFragment.OnPixelEffectChangeListener mListener;
    private ArrayList<PixelFeature> mPixelEffects;
    /**
     * Index into mPixelEffects of the effect last switched on, or EffectsFragment.NONE until one
     * has been. updateEffect reads it to know which entry to turn off when another effect starts.
     */
    private int mPlayingPixelPosition;

    public PixelAdapter(Fragment fragment, SinglePixelFragment.OnPixelEffectChangeListener listener) {
        super(fragment);
        mListener = listener;
        // createFragment reads indices 0 to 6 of this list, and updateEffect indexes it by pixel
        // type number.
        this.mPixelEffects = PixelFactory.getDefaultPixelFeatureList();
        mPlayingPixelPosition = EffectsFragment.NONE;
    }

    public PixelAdapter(@NonNull FragmentActivity fragmentActivity, SinglePixelFragment.OnPixelEffectChangeListener listener) {
        super(fragmentActivity);
        mListener = listener;
        this.mPixelEffects = PixelFactory.getDefaultPixelFeatureList();
        mPlayingPixelPosition = EffectsFragment.NONE;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // Picks the screen by position, and each one receives the list entry with its own index: 1
        // HueTransitionFragment, 2 CycleFragment, 3 RunningFragment, 4 FlowFragment, 5
        // FlameFragment, 6 CctTransitionFragment.
        if (position == 3) {
            SinglePixelFragment fragment = RunningFragment.newInstance(mPixelEffects.get(3));
            if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
            return fragment;
        } else if (position == 1) {
            SinglePixelFragment fragment = HueTransitionFragment.newInstance(mPixelEffects.get(1));
            if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
            return fragment;
        } else if (position == 2) {
            SinglePixelFragment fragment = CycleFragment.newInstance(mPixelEffects.get(2));
            if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
            return fragment;
        } else if (position == 4) {
            SinglePixelFragment fragment = FlowFragment.newInstance(mPixelEffects.get(4));
            if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
            return fragment;
        } else if (position == 5) {
            SinglePixelFragment fragment = FlameFragment.newInstance(mPixelEffects.get(5));
            if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
            return fragment;
        } else if (position == 6) {
            SinglePixelFragment fragment = CctTransitionFragment.newInstance(mPixelEffects.get(6));
            if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
            return fragment;
        }
        // Any other position, including 0, falls through to RainbowFragment with entry 0.
        SinglePixelFragment fragment = RainbowFragment.newInstance(mPixelEffects.get(0));
        if (mListener != null) fragment.setOnPixelEffectChangeListener(mListener);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The page count comes from PixelFactory, not from the size of mPixelEffects.
        return PixelFactory.MAX_PIXEL_NUM;
    }

    /**
     * getPixelTypeNum() is used as a list index, so it must lie in 0..6. Turning an effect on marks
     * the previously playing one off, so at most one stored feature stays on. Turning an effect
     * off leaves mPlayingPixelPosition unchanged.
     */
    public void updateEffect(PixelFeature pixelFeature) {
        // Update feature set
        mPixelEffects.get(pixelFeature.getPixelTypeNum()).copy(pixelFeature);
        // Example: entry 2 is playing and a feature of type 5 arrives switched on, so entry 2 is
        // set off and the playing position becomes 5. A feature of type 2 arriving on only records
        // position 2 again.
        if (pixelFeature.isOn()) {
            if (pixelFeature.getPixelTypeNum() != mPlayingPixelPosition && mPlayingPixelPosition != EffectsFragment.NONE) {
                mPixelEffects.get(mPlayingPixelPosition).setOff();
                mPlayingPixelPosition = pixelFeature.getPixelTypeNum();
            } else {
                // Reached when nothing was playing or the same effect is sent again, so no entry
                // is turned off.
                mPlayingPixelPosition = pixelFeature.getPixelTypeNum();
            }
        }
    }
}
