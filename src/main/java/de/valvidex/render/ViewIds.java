/*
 * Holds the R.id values of the three inputs and the submit button, for findViewById on the layout
 * in Layouts.
 */
package de.valvidex.render;

/**
 * View ids of the Emirates card input screen.
 */
public final class ViewIds {
    public static final int birthDateInput = R.id.birthDateInput;
    public static final int emiratesIdInput = R.id.emiratesIdInput;
    public static final int expiryDateInput = R.id.expiryDateInput;
    public static final int submitButton = R.id.submitButton;
}
