/*
 * Holds the currently playing pixel effect and a total length as LiveData, so observers are
 * notified whenever play or setTotalLength is called. setValue must run on the main thread, and
 * play publishes the given object itself.
 */
package cn.zenbedex.smartlight.entity.pixels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PixelViewModel extends ViewModel {
    private MutableLiveData<PixelFeature> curEffect = new MutableLiveData<>();

    private MutableLiveData<Integer> totalLength = new MutableLiveData<>();

    public void play(PixelFeature feature) {
        curEffect.setValue(feature);
    }

    public void setTotalLength(int length) {
        totalLength.setValue(length);
    }
    public LiveData<PixelFeature> getCurrentEffect() {
        return curEffect;
    }

    public LiveData<Integer> getTotalLength() {
        return totalLength;
    }
}
