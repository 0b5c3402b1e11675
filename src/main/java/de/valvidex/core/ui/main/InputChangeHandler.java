/*
 * Handles events from the user input list. After each text edit it keeps the soft keyboard open
 * and enables the continue button only when every entry has a label. When a dropdown row is
 * tapped, it builds localized option items from that field's options, sorts them by label, and
 * passes them with the row position to the fragment's result listener.
 */
package de.valvidex.core.ui.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.data.DataOption;
import de.valvidex.core.data.UserInputEntry;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.ValueChecks;

final class InputChangeHandler implements UserInputAdapter.InputListener {

  final UserInputFragment fragment;

  @Override
  public final void onItemsChanged(List<UserInputEntry> inputEntries) {
    IDnowCommonUtils.showSoftKeyboard(fragment.getContext(), fragment.recyclerView);
    // Stops at the first empty label with the button disabled. For an empty list the button keeps
    // whatever state it had.
    for (UserInputEntry e : inputEntries) {
      if (ValueChecks.isEmptyString(e.label)) {
        fragment.continueButton.setEnabled(false);
        return;
      } else {
        fragment.continueButton.setEnabled(true);
      }
    }
  }

  @Override
  public final void onFieldSelected(int position, String item) {
    List<DataOption> options = new ArrayList<>();
    for (UserInputField.Option option : fragment.fields.get(position).field.getOptions()) {
      options.add(new DataOption(Localization.getLocalizedName(option.getLabel()),option.getValue()));
    }
    Collections.sort(options, new FieldLabelComparator(this));
    fragment.resultListener.onOptionSelected(position, item, options);
  }

  InputChangeHandler(UserInputFragment userInputFragment) {
    fragment = userInputFragment;
  }
}
