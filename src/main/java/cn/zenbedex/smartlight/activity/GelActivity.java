/*
 * Shows a three-column grid of gels, and broadcasts the chosen gel together with a power level
 * from a seek bar. A gel tap sends the current power with that gel and saves the gel number under
 * the same "gel_cur_num" key that onCreate reads from the launch extras. Releasing the power bar
 * resends with the adapter's selected gel, but only once one has been chosen. onReset puts power
 * back to 100 and clears the selection.
 */
package cn.zenbedex.smartlight.activity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.zenbedex.smartlight.R;
import cn.zenbedex.smartlight.adapters.GelAdapter;
import cn.zenbedex.smartlight.broadcast.Broadcast;
import cn.zenbedex.smartlight.broadcast.ControlBroadcast;
import cn.zenbedex.smartlight.entity.GelFeature;

public class GelActivity extends BleActivity implements GelAdapter.OnGelItemClickListener {

    private static final String TAG = "GelActivity";
    private GelAdapter mGelAdapter;
    private RecyclerView mGelRecyclerView;
    private SeekBar mPowerBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gel);
        setupMenuButtons();
        mGelRecyclerView = findViewById(R.id.gel_list);

        mToolbarTitle.setText(R.string.gel);

        // Runs before initGelPage so mPowerBar exists before any gel click reads its progress.
        setupGroupFeatureListeners();
        Bundle bundle = getIntent().getExtras();
        int curSelected;
        if(bundle != null){
            // -1 stands for no gel selected, and initGelPage then leaves the adapter unselected.
            curSelected = bundle.getInt("gel_cur_num", -1);
        }else{
            curSelected = -1;
        }

        initGelPage(curSelected);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAdvertiserStartFailure(int errorCode, byte[] ex) {
    }

    @Override
    protected void onReset() {
        // 100 is the power restored on reset; the label follows through onProgressChanged.
        mPowerBar.setProgress(100);
        mGelAdapter.resetSelectedItem();
    }

    private void setupGroupFeatureListeners(){
        mPowerBar = findViewById(R.id.power_bar_brief_1);
        TextView mPowerIndicator = findViewById(R.id.power_percentage_brief);
        mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including a drag, but sending waits until the
                // touch is released below.
                mPowerIndicator.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A negative number means no gel has been chosen yet, so a toast is shown and
                // nothing is sent.
                if(mGelAdapter.getSelectedGelNum() < 0){
                    Toast.makeText(GelActivity.this, R.string.no_gel_num_error, Toast.LENGTH_LONG).show();
                    return;
                }
                int lightNo = Integer.parseInt(mLightText.getTag().toString());
                ControlBroadcast controlBroadcast = new ControlBroadcast(
                        (lightNo == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                        lightNo, Integer.parseInt(mGroupText.getTag().toString()),
                        new GelFeature(new int[]{mPowerBar.getProgress(), mGelAdapter.getSelectedGelNum()})
                );
                startAdvertising(BleActivity.TIMEOUT_MILLIS, 2, controlBroadcast.getFullContent());
            }
        });
    }

    private void initGelPage(int cur_num){
        mGelAdapter = new GelAdapter(GelActivity.this, GelActivity.this);
        mGelRecyclerView.setAdapter(mGelAdapter);

        // Only pre-selects a valid index; the -1 default passed from onCreate skips this.
        if(cur_num >= 0){
            mGelAdapter.selectedItem(cur_num);
        }

        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mGelRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onGelClick(int gel_num) {
        // A light tag of 0 sends in GROUP mode; any other value targets that single light.
        int lightNo = Integer.parseInt(mLightText.getTag().toString());
        ControlBroadcast controlBroadcast = new ControlBroadcast(
                (lightNo == 0) ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                lightNo, Integer.parseInt(mGroupText.getTag().toString()),
                new GelFeature(new int[]{mPowerBar.getProgress(), gel_num})
        );
        startAdvertising(BleActivity.TIMEOUT_MILLIS, 2, controlBroadcast.getFullContent());
        // Stored under the key onCreate reads from the launch extras, so the selection can be
        // restored when it is passed back in.
        mEditor.putInt("gel_cur_num", gel_num);
        mEditor.apply();
    }

}
