package de.valvidex.render;

/**
 * Styleable attribute sets read by the custom views.
 */
public final class StyleableAttrs {
    /**
     * The same array object as R.styleable.buttonAttrs, not a copy.
     */
    public static final int[] buttonAttrs = R.styleable.buttonAttrs;
}
