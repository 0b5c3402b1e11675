/*
 * Turns the entries on the user input screen into results when the continue button is tapped. It
 * makes one result per entry, in list order, with the field type and the entered value. The
 * results go to the fragment's result listener, and then the loading overlay is shown with its
 * animation.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.data.UserInputEntry;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.RawResources;

import java.util.ArrayList;

final class ContinueClickListener implements View.OnClickListener {

  final UserInputFragment fragment;

  @Override
  public final void onClick(View v) {
    // A new list for each tap, so a second tap passes each field once.
    fragment.results = new ArrayList<>();
    for (UserInputEntry entry : fragment.fields) {
      fragment.results.add(new UserInputResult(entry.field.getFieldType(), entry.value));
    }
    fragment.resultListener.onResults(fragment.results);
    fragment.container.setVisibility(View.VISIBLE);
    LottieHelper.loadAnimation(fragment.loadingAnimation, "animation_loading.json",
            RawResources.loading);
    Analytics.logEvent("User_Input_Continue button");
  }

  ContinueClickListener(UserInputFragment userInputFragment) {
    fragment = userInputFragment;
  }

}
