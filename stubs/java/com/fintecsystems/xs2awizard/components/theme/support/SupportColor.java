// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.support;

/**
 * A colour (ARGB int) for the wizard theme.
 */
public final class SupportColor {
    private final int colorValue;

    public SupportColor(int colorValue) {
        this.colorValue = colorValue;
    }
}
