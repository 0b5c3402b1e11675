// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components.theme.styles;

public enum LogoVariation {
    STANDARD,
    WHITE,
    BLACK
}
