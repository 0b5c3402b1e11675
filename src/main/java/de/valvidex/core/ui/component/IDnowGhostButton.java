/*
 * Styles an outlined button whose border strokes and text colours follow its enabled state. The
 * constructor obtains and at once recycles the styled attributes, then applyStyle sets the text,
 * font and padding and installs the button background. It then mutates that background and stores
 * its first two child shapes in fields. setEnabled restrokes those shapes and swaps the text
 * colour list. applyStyle ends by calling setEnabled(true), and the shape fields must already be
 * filled before setEnabled reads them.
 */
package de.valvidex.core.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.StyleableAttrs;

public class IDnowGhostButton extends AppCompatButton {

	private GradientDrawable outlineBorder;
	private GradientDrawable primaryBorder;
	/**
	 * Kept so applyStyle can convert dp to px and load the font after the constructor has stored
	 * it.
	 */
	private Context context;

	public IDnowGhostButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.buttonAttrs, 0, 0);
		ta.recycle();
		
		this.context = context;

		applyStyle();
	}

	@SuppressLint("ResourceType")
	private void applyStyle() {
		setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_TEXT));
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeColors.getTextSize(ThemeColors.TextSize.NORMAL));
		setTypeface(FontCache.loadTypeface(context, "regular"));
		setAllCaps(false);

		setBackgroundResource(DrawableIds.buttonBackground);
		setPadding(IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4),
				IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4));

		// Get the drawable, made this button's own so that its strokes leave other buttons alone
		StateListDrawable background = (StateListDrawable) getBackground().mutate();
		// The casts require the background to be a state list with at least two GradientDrawable
		// children. Child 0 becomes the outline shape and child 1 the primary shape.
		DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) background
				.getConstantState();
		Drawable[] children = state.getChildren();
		outlineBorder = (GradientDrawable) children[0];
		primaryBorder = (GradientDrawable) children[1];

		// Both shapes get the same radius: the configured dp value converted to px for this
		// context.
		if (primaryBorder != null && outlineBorder != null) {
			primaryBorder.setCornerRadius(
					IDnowCommonUtils.dpToPx(context, AppConfig.getInstance().getButtonCornerRadius()));
			outlineBorder.setCornerRadius(
					IDnowCommonUtils.dpToPx(context, AppConfig.getInstance().getButtonCornerRadius()));
		}

		// Applies the enabled strokes and text colours, so a new button starts enabled and
		// clickable.
		setEnabled(true);

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			outlineBorder.setStroke(
					3, // px
					ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_OUTLINE));

			primaryBorder.setStroke(
					3, // px
					ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_DARK));

			// A ColorStateList takes the first entry that matches. A pressed button gets
			// PRIMARY_DARK, and any other enabled button gets the outline colour.
			setTextColor(new ColorStateList(createStateList(),
					new int[] { ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_DARK),
							ThemeColors.getColor(ThemeColors.ColorRole.SECONDARY_BUTTON_OUTLINE) }));
			setClickable(true);
		} else {
			// Only the outline stroke changes here; the primary shape keeps whatever stroke it had
			// last.
			outlineBorder.setStroke(3, ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED));
			setTextColor(new ColorStateList(createStateList(),
					new int[] { ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED),
							ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED) }));
			setClickable(false);
		}

		// Makes the state-list background reselect its child for the new state.
		refreshDrawableState();

	}

	/**
	 * Pressed must come before enabled, because a pressed button is also enabled and would
	 * otherwise always match the enabled entry.
	 */
	private static int[][] createStateList() {
		return new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled } };
	}

}
