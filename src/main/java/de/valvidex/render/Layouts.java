/*
 * Holds the R.layout id of emirates_card_input, whose input views are listed in ViewIds.
 */
package de.valvidex.render;

/**
 * Layout of the Emirates card input screen.
 */
public final class Layouts {
    public static final int emiratesCardInput = R.layout.emirates_card_input;
}
