/*
 * Exposes one compile-time integer constant, popupAnimationStyle, for other code to reference.
 */
package de.valvidex.render;

public final class ThemeIds {
    public static final int popupAnimationStyle = 2131951901;
}
