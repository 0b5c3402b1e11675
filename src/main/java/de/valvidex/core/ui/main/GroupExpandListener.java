/*
 * Expand listener attached by DocumentTypeFragment; it holds the fragment but does nothing when a
 * group expands.
 */
package de.valvidex.core.ui.main;

import android.widget.ExpandableListView;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final DocumentTypeFragment fragment;

    public final void onGroupExpand(int groupPosition) {
    }

    GroupExpandListener(DocumentTypeFragment documentTypeFragment) {
        this.fragment = documentTypeFragment;
    }
}
