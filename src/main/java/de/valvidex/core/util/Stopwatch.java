/*
 * Measures the time between successive tick calls and exposes it in the public minutes, seconds
 * and milliseconds fields; reset zeroes everything.
 */
package de.valvidex.core.util;

public class Stopwatch {
    public int minutes;
    public int seconds;
    public int milliseconds;
    private long timestamp;
    private long lastTimestamp;
    private long elapsedMillis;

    public final void reset() {
        timestamp = 0L;
        lastTimestamp = 0L;
        elapsedMillis = 0L;
        minutes = 0;
        seconds = 0;
        milliseconds = 0;
    }

    public final void tick() {
        timestamp = System.currentTimeMillis();
        elapsedMillis = timestamp - lastTimestamp;
        lastTimestamp = timestamp;

        // Example: 2500 ms since the last tick gives seconds 2, milliseconds 500 and minutes 0.
        long totalSeconds = elapsedMillis / 1000;
        seconds = (int) totalSeconds;
        milliseconds = (int) (elapsedMillis - seconds * 1000);
        minutes = seconds / 60;
    }
}
