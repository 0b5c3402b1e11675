/*
 * Copies three R.dimen ids; CountrySpinnerAdapter reads idnow_spinner_item_padding for its blank
 * row.
 */
package de.valvidex.render;

/**
 * Dimension resources.
 */
public final class DimenRes {
    public static final int headerHeight = R.dimen.headerHeight;
    public static final int idnow_spinner_item_padding = R.dimen.idnow_spinner_item_padding;
    public static final int popupOffset = R.dimen.popupOffset;
}
