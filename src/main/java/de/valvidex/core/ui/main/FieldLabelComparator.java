/*
 * Sorts option items by label, ignoring case, so "apple" comes before "Banana". Dropdown choices
 * are sorted this way before they are handed on.
 */
package de.valvidex.core.ui.main;

import java.util.Comparator;

import de.valvidex.core.data.DataOption;

final class FieldLabelComparator implements Comparator {

  @Override
  public final int compare(Object first, Object second) {
    DataOption firstItem = (DataOption)first;
    DataOption secondItem = (DataOption)second;
    return firstItem.label.compareToIgnoreCase(secondItem.label);
  }

  FieldLabelComparator(InputChangeHandler inputChangeHandler) {
    handler = inputChangeHandler;
  }

  final InputChangeHandler handler;

}
