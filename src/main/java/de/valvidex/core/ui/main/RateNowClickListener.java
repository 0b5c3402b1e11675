package de.valvidex.core.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;

final class RateNowClickListener implements View.OnClickListener {

    private final RatingFragment fragment;
    RateNowClickListener(RatingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The market URI asks the store app for this package's listing.
        try {
            fragment.getActivity().startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + fragment.getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No store app on the device, so nothing opens.
        }

        IDnowActivity activity = (IDnowActivity) fragment.getActivity();
        // The fragment is closed after the store has been opened, or when none could be.
        if (activity != null) {
            FragmentNavigator.removeFragment(activity, RatingFragment.class);
        }
    }
}
