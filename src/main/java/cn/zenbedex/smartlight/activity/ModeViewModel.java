/*
 * Holds the current mode number as LiveData, so lifecycle-bound observers see each value set on
 * the main thread.
 */
package cn.zenbedex.smartlight.activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ModeViewModel extends ViewModel {

	private MutableLiveData<Integer> curMode = new MutableLiveData<Integer>();

	public void setCurrentMode(int mode) {
		curMode.setValue(mode);
	}

	public LiveData<Integer> getCurrentMode() {
		return curMode;
	}
}
