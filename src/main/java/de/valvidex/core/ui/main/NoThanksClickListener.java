/*
 * Closes the rating prompt when the user declines, then calls the host activity's
 * handleResumeDialogs with false.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;

final class NoThanksClickListener implements View.OnClickListener {

    final RatingFragment fragment;
    NoThanksClickListener(RatingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        IDnowActivity activity = (IDnowActivity) fragment.getActivity();
        // getActivity returns null once the fragment is detached; both steps are then skipped.
        if (activity != null) {

            FragmentNavigator.removeFragment(activity, RatingFragment.class);
            activity.handleResumeDialogs(false);
        }
    }
}
