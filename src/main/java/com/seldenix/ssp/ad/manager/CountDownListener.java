package com.seldenix.ssp.ad.manager;

/**
 * Hears an AdAllianceCountDownTimer on the main thread.
 */
public interface CountDownListener {
    /**
     * Gets the time left in milliseconds, as CountDownTimer passes it.
     */
    void onTick(long millisUntilFinished);

    void onFinish();
}
