/*
 * Holds the R.font id of wizard_font, for loading through the resources.
 */
package de.valvidex.render;

/**
 * Font resources.
 */
public final class FontIds {
    public static final int wizard_font = R.font.wizard_font;
}
