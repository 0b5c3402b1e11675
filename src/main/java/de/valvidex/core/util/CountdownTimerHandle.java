/*
 * Adapts Android's CountDownTimer to the Timer interface and forwards each tick and the final
 * callback to a TimerListener. The countdown begins only once start() is called, and start()
 * returns this so creation and start can be chained.
 */
package de.valvidex.core.util;

import android.os.CountDownTimer;

final class CountdownTimerHandle implements Timer {

    private CountDownTimer timer;

    CountdownTimerHandle(final int millisInFuture, final int countDownInterval, final TimerFactory.TimerListener listener) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public final void onTick(final long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public final void onFinish() {
                listener.onFinish();
            }
        };
    }

    @Override
    public final void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final Timer start() {
        if (timer != null) {
            timer.start();
        }
        return this;
    }
}
