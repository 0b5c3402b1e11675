package de.valvidex.core.ui.main;

import java.util.Comparator;

import de.valvidex.core.data.DataOption;

/**
 * Orders DataOption by label, ignoring case, e.g. "apple" before "Banana".
 */
final class FieldLabelComparator implements Comparator {

  @Override
  public final int compare(Object o, Object o1) {
    DataOption firstItem = (DataOption)o;
    DataOption secondItem = (DataOption)o1;
    return firstItem.label.compareToIgnoreCase(secondItem.label);
  }

  FieldLabelComparator(InputChangeHandler inputChangeHandler) {
    handler = inputChangeHandler;
  }

  final InputChangeHandler handler;

}
