package cn.zenbedex.smartlight.ble.service;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Runs posted Runnables one at a time, in order, on one thread.
 */
public class SingleAdvertiserThread extends Thread {
    private final String TAG = SingleAdvertiserThread.class.getSimpleName();

    private boolean bMustStop;
    private boolean stopAfterFinish;
    private FinishCallback mFinishCallback;

    public SingleAdvertiserThread(FinishCallback finishCallback) {
        super("MultiAdvInOneQueue");
        bMustStop = false;
        stopAfterFinish = false;
        mFinishCallback = finishCallback;
    }

    LinkedBlockingDeque<Runnable> eventLoopQueue = new LinkedBlockingDeque<>();

    @Override
    public void run() {


        while (true) {
            // Checked before each take. The loop exits only when both flags are set and no events
            // remain; otherwise it blocks in take() until the next event.
            if (bMustStop && stopAfterFinish && eventLoopQueue.isEmpty()) break;
            try {

                eventLoopQueue.take().run();

            } catch (InterruptedException e) {
                // An interrupt is logged and the loop keeps running.
                Log.e(TAG, e.getMessage());
            }
        }
        mFinishCallback.doOnFinish();
    }

    public void postEvent(Runnable runnable) {
        eventLoopQueue.offer(runnable);
    }

    /**
     * Both stops post an empty event, so a loop blocked in take() wakes and checks the flags.
     */
    public void forceStop() {
        bMustStop = true;
        postEvent(() -> { });
    }

    public void stopAfterFinish() {
        stopAfterFinish = true;
        postEvent(() -> { });
    }

    interface FinishCallback {
        void doOnFinish();
    }
}
