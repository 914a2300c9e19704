/*
 * Gives ViewPager2 one SingleEffectFragment page per effect, built from a default effect list
 * loaded in the constructor. It also tracks which effect is playing, so that updateEffect can turn
 * the previously playing effect off when another one arrives turned on.
 */
package cn.zenbedex.smartlight.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.zenbedex.smartlight.entity.effects.EffectFactory;
import cn.zenbedex.smartlight.entity.effects.EfxFeature;
import cn.zenbedex.smartlight.fragment.EffectsFragment;
import cn.zenbedex.smartlight.fragment.SingleEffectFragment;

import java.util.ArrayList;

/**
 * 特效设置列表的Adapter
 */
public class EffectsAdapter extends FragmentStateAdapter {

    /**
     * Indexed by effect number; updateEffect relies on getEfxNum() being a valid index into it.
     */
    private ArrayList<EfxFeature> mEffects; // Efx特征列表
    private SingleEffectFragment.OnEffectChangeListener mListener; // Efx控制监听器
    /**
     * Holds EffectsFragment.NONE while nothing is playing.
     */
    private int playingEffectNum;   // 正在播放的Efx号

    public EffectsAdapter (@NonNull Fragment fragment, SingleEffectFragment.OnEffectChangeListener listener) {
        super(fragment);
        mListener = listener;
        mEffects = EffectFactory.getDefaultEffectList();
        playingEffectNum = EffectsFragment.NONE;
    }

    public EffectsAdapter (@NonNull FragmentActivity fragmentActivity,
                           SingleEffectFragment.OnEffectChangeListener listener) {
        super(fragmentActivity);
        mListener = listener;
        mEffects = EffectFactory.getDefaultEffectList();
        playingEffectNum = EffectsFragment.NONE;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        SingleEffectFragment fragment = SingleEffectFragment.newInstance(mEffects.get(position));
        // The listener is optional; when it is null, no listener is set on the page here.
        if(mListener != null)
            fragment.setOnEffectChangeListener(mListener);
        return fragment;
    }

    /**
     * 更新给定特性对应的Efx
     * 在同一时刻只有一个Efx处于ON状态。
     * 检查当前播放的Efx号，并将其设置为off。然后，新的就会被转为ON。
     * @param feature 新的Efx特征
     */
    public void updateEffect(EfxFeature feature) {
        // Example: effect 2 is playing and effect 5 arrives on, so effect 2 is set off and
        // playingEffectNum becomes 5. A feature that arrives off only updates its own entry, and
        // playingEffectNum stays as it was.
        mEffects.get(feature.getEfxNum()).copy(feature);
        if(feature.isOn()) {
            if(feature.getEfxNum() != playingEffectNum && playingEffectNum != EffectsFragment.NONE)
                mEffects.get(playingEffectNum).setOff();
            playingEffectNum = feature.getEfxNum();
        }
    }

    @Override
    public int getItemCount() {
        // The page count comes from this constant, not from the list size, so the default list
        // needs at least that many entries for createFragment.
        return EffectFactory.NUMBER_OF_EFFECT;
    }
}
