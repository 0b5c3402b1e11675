// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.styles;

/**
 * The same padding or margin (dp) on all four sides.
 */
public final class PaddingMarginConfiguration {
    private final int allDp;

    public PaddingMarginConfiguration(int allDp) {
        this.allDp = allDp;
    }
}
