package de.valvidex.core.util;

/**
 * Timer wrapper.
 */
public interface Timer2 {

    /**
     * Stops the timer.
     */
    void cancel();

    /**
     * Starts the timer.
     */
    Timer2 start();
}
