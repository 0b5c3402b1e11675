package de.valvidex.render;

public final class BoolFlags {
    /**
     * Boxed Boolean, not a compile-time constant; all three share Boolean.FALSE.
     */
    public static final Boolean unsetFlag = false;
    public static final Boolean lockedFlag = false;
    public static final Boolean lockedCopyFlag = false;

    /**
     * Picks the test layout of the main screen instead of the normal one.
     */
    public static final boolean testMode = false;
}
