package de.valvidex.core.util;

/**
 * Timer wrapper.
 */
public interface Timer {

    /**
     * Stops the timer.
     */
    void cancel();

    /**
     * Starts the timer.
     */
    Timer start();
}
