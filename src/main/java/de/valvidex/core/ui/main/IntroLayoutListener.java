/*
 * Does its setup only once. The first layout pass with a positive height copies the session's
 * intro items into the fragment, resets the fragment's index and count, and calls showItem if
 * there is at least one item. Later layout changes are ignored because initialLayout has been
 * cleared.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.data.rest.IDnowIntroItemData;

import java.util.List;

// Starts showing the intro items once the content view has been laid out with a height.
final class IntroLayoutListener implements View.OnLayoutChangeListener {

    boolean initialLayout;

    final IntroFragment fragment;

    IntroLayoutListener(IntroFragment introFragment) {
        this.fragment = introFragment;
        this.initialLayout = true;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.initialLayout) {
            // Only the vertical size is checked; a pass with zero height keeps waiting for a later
            // layout.
            int height = bottom - top;
            if (height > 0) {
                this.initialLayout = false;
                this.fragment.introItems = SessionConfigHolder.getInstance().introItems;
                this.fragment.currentIndex = 0;
                List<IDnowIntroItemData> list = this.fragment.introItems;
                // A null list leaves itemCount unchanged and shows nothing. An empty list sets
                // itemCount to 0 and also shows nothing.
                if (list != null) {
                    this.fragment.itemCount = list.size();
                    if (this.fragment.introItems.size() > 0) {
                        this.fragment.showItem();
                    }
                }
            }
        }
    }
}
