// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.styles;

/**
 * Colours of one wizard button (ARGB ints).
 */
public final class ButtonStyle {
    private final int backgroundColor;
    private final int textColor;

    public ButtonStyle(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }
}
