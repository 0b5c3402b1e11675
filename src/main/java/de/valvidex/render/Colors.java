/*
 * Holds the R.color ids for the button background and its border.
 */
package de.valvidex.render;

/**
 * Colours of the rounded button backgrounds.
 */
public final class Colors {
    public static final int buttonBackground = R.color.buttonBackground;
    public static final int buttonBorder = R.color.buttonBorder;
}
