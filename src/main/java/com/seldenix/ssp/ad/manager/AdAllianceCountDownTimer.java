package com.seldenix.ssp.ad.manager;

import android.os.CountDownTimer;

/**
 * A time-out for a download: it starts counting when its listener is set, ticks on the thread
 * that created it (create it on the main thread) and finishes unless it was cancelled first.
 */
public class AdAllianceCountDownTimer extends CountDownTimer {
    private CountDownListener listener;
    /**
     * Volatile because onFinish writes it on the timer's thread while other threads may read it.
     */
    private volatile boolean finish;

    public AdAllianceCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
        // Setting the listener starts the count, so set it once; every tick and the finish then
        // have a listener.
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        finish = true;
        listener.onFinish();
    }

    /**
     * True once the time ran out.
     */
    public boolean isFinish() {
        return finish;
    }
}
