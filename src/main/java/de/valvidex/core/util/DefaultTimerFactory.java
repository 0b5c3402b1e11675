package de.valvidex.core.util;

/**
 * Default implementation of our {@link TimerFactory}
 * A Factory to create a {@link Timer}
 */
public final class DefaultTimerFactory implements TimerFactory {
    /**
     * Each call builds a new timer that does not run until start() is called.
     */
    @Override
    public final Timer createTimer(final int millisInFuture, final int countDownInterval, final TimerListener listener){
        return new CountdownTimerHandle(millisInFuture, countDownInterval, listener);
    }
}
