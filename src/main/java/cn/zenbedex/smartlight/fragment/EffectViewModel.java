/*
 * Keeps the current EfxFeature in LiveData: play stores it, and observers of getCurrentEffect
 * receive each new value.
 */
package cn.zenbedex.smartlight.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.zenbedex.smartlight.entity.effects.EfxFeature;

public class EffectViewModel extends ViewModel {

    private MutableLiveData<EfxFeature> curEffect;

    public EffectViewModel() {
        curEffect = new MutableLiveData<>();
    }

    public void play(EfxFeature efx) {
        // setValue must run on the main thread and starts with no value until the first play call.
        curEffect.setValue(efx);
    }

    public LiveData<EfxFeature> getCurrentEffect() {
        return  curEffect;
    }

}
