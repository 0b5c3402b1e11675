package de.valvidex.core.util;

/**
 * A Factory to abstractly create a {@link Timer}.
 * see {@link DefaultTimerFactory} for implementation
 */
public interface TimerFactory {

    /**
     * Times are in milliseconds. The returned Timer stays idle until start() is called.
     */
    Timer createTimer(final int millisInFuture, final int countDownInterval, final TimerListener listener);

    interface TimerListener {
        /**
         * Callback fired on regular interval.
         * @param millisUntilFinished The amount of time until finished.
         */
        void onTick(final long millisUntilFinished);

        /**
         * Callback fired when the time is up.
         */
        void onFinish();
    }
}
