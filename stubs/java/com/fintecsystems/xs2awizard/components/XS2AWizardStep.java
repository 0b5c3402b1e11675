// Stand-in for the XS2A wizard (com.fintecsystems:xs2awizard), which no registry serves here.
// Only the members the project calls; no bank form is rendered.
package com.fintecsystems.xs2awizard.components;

/**
 * A step the wizard reached (login, bank, account, TAN). The project only passes it along.
 */
public class XS2AWizardStep implements java.io.Serializable {
}
