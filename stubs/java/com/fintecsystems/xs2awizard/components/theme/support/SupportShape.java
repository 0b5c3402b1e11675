// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.support;

/**
 * A shape with the same corner size (dp) on all four corners.
 */
public final class SupportShape {
    private final int allDp;
    private final ShapeType type;

    public SupportShape(int allDp, ShapeType type) {
        this.allDp = allDp;
        this.type = type;
    }

    public enum ShapeType {
        ROUNDED,
        CUT
    }
}
