/*
 * Closes the soft keyboard when the country search field reports Done or an Enter key, and
 * consumes that event. Any other action, or a fragment with no context, returns false so the field
 * handles it as usual.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.valvidex.core.util.IDnowCommonUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final CountryPickerFragment fragment;
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Context context = fragment.getContext();
        if (context != null) {
            // keyEvent is null for IME actions; Enter matches on key down and key up alike.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                IDnowCommonUtils.hideSoftKeyboard(context, textView);
                return true;
            }
        }
        return false;
    }

    SearchEditorActionListener(CountryPickerFragment fragment) {
        this.fragment = fragment;
    }
}
