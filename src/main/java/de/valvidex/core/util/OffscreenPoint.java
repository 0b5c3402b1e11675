/*
 * Holds one mutable x,y position that starts at (-200, -200).
 */
package de.valvidex.core.util;

public final class OffscreenPoint {
    public float[] position = {-200.0F, -200.0F};
}
