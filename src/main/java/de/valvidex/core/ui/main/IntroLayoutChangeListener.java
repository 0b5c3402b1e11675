/*
 * Builds the list of intro steps the first time the intro content is laid out with a positive
 * height, then starts the step sequence in IntroFragment2. Later layout passes are ignored, so the
 * list is built and the sequence started only once per listener.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.dto.SessionConfigHolder;

final class IntroLayoutChangeListener implements View.OnLayoutChangeListener {

    final de.valvidex.core.ui.main.IntroFragment2 fragment;

    boolean firstLayout;

    IntroLayoutChangeListener(de.valvidex.core.ui.main.IntroFragment2 fragment) {
        super();
        this.fragment = fragment;
        this.firstLayout = true;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // A zero-height layout is skipped without clearing the flag, so building waits until the
        // view really has height, which showNextItem needs to size its rows.
        if(firstLayout && (bottom - top) > 0) {
            firstLayout = false;
            fragment.currentIndex = 0;

            // the sign document step is moved to the end, the lighting step is skipped
            fragment.allItems = SessionConfigHolder.getInstance().introItems;
            IDnowIntroItemData specialItem = null;
            // Keys are compared ignoring case. Lighting items are dropped, and the sign document
            // item is held back and appended last; if several match, only the last one is kept.
            // Other items keep their order, so [iddoc, signdoc, lighting, selfie] becomes [iddoc,
            // selfie, signdoc].
            for (IDnowIntroItemData item : fragment.allItems) {

                if (item.getImage().equalsIgnoreCase("idnow.platform.intro.signdoc.imageUrl")) {
                    specialItem = item;
                } else if (!item.getImage().equalsIgnoreCase("idnow.platform.intro.lighting.imageUrl")) {
                    fragment.visibleItems.add(item);
                }
            }
            if (specialItem != null) {
                fragment.visibleItems.add(specialItem);
            }

            // With no visible items the count is zero, and neither a step nor the continue button
            // is ever shown.
            if (fragment.visibleItems != null) {
                fragment.itemCount = fragment.visibleItems.size();
                if (fragment.visibleItems.size() > 0) {
                    fragment.showNextItem();
                }
            }
        }
    }
}
