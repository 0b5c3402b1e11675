/*
 * Collapse listener attached by DocumentTypeFragment; it holds the fragment but does nothing when
 * a group collapses.
 */
package de.valvidex.core.ui.main;

import android.widget.ExpandableListView;

final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final DocumentTypeFragment fragment;

    public final void onGroupCollapse(int groupPosition) {
    }

    GroupCollapseListener(DocumentTypeFragment documentTypeFragment) {
        this.fragment = documentTypeFragment;
    }
}
