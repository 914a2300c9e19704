/*
 * Publishes the effect being played to observers through LiveData; play must run on the main
 * thread, since MutableLiveData.setValue requires it.
 */
package cn.zenbedex.smartlight.entity.effects;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EffectViewModel extends ViewModel {

    private MutableLiveData<EfxFeature> curEffect = new MutableLiveData<>();

    public void play(EfxFeature effect) {
        curEffect.setValue(effect);
    }

    public LiveData<EfxFeature> getCurrentEffect() {
        return curEffect;
    }
}
