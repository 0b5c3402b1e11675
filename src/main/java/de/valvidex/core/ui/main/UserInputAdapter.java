/*
 * Lists the user input entries as rows of two kinds: text rows, and dropdown rows for entries
 * whose field is a dropdown with at least one option. The entries list is shared with its owner,
 * and typing writes the trimmed text straight into the matching entry before telling the change
 * listener. One row at a time is highlighted: taps, touches and the keyboard's next action set
 * selectedPosition and refresh the previous and new rows. Binding then colors the label and
 * underline, and for text rows also moves focus and the keyboard there. A tap on a dropdown row is
 * reported to the listener instead of taking text.
 */
package de.valvidex.core.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.UserInputEntry;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.ColorResources;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.List;

public class UserInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final Context context;
  private final LayoutInflater inflater;
  /**
   * -1 means no row is highlighted; each change rebinds both the old row and the new one, so only
   * one stays highlighted.
   */
  private int selectedPosition = -1;
  /**
   * Holds the row highlighted before the last change; it starts at -1 so nothing is refreshed on
   * the first selection.
   */
  private int previousPosition = -1;
  /**
   * Set by the owner and used by reference, so edits made here change the owner's entries.
   */
  public List<UserInputEntry> items;
  public UserInputAdapter.InputListener changeListener;

  public interface InputListener {

    void onItemsChanged(List<UserInputEntry> entries);

    void onFieldSelected(int position, String item);
  }

  @Override
  public int getItemViewType(int position) {
    // Type 1 is a dropdown row and type 0 a text row; a dropdown field with no options falls back
    // to a text row.
    return !ValueChecks.isEmptyCollection(items) && items.get(position).field.isDropdown()
        && !ValueChecks.isEmptyCollection(items.get(position).field.getOptions()) ? 1 : 0;
  }

  public UserInputAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    UserInputEntry entry = items.get(position);
    if (holder instanceof EditFieldHolder) {
      EditFieldHolder editFieldHolder = (EditFieldHolder) holder;
      editFieldHolder.labelView.setText(Localization.getLocalizedName(entry.field.getFieldLabel()));
      editFieldHolder.inputView.setText(entry.label);
      // The selected text row takes focus, puts the cursor after the last character (for "Berlin"
      // at index 6) and opens the keyboard.
      if (selectedPosition == position) {
        editFieldHolder.labelView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        editFieldHolder.rowView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        editFieldHolder.inputView.requestFocus();
        editFieldHolder.inputView.setSelection(editFieldHolder.inputView.getText().length());
        IDnowCommonUtils.showSoftKeyboard(context, editFieldHolder.inputView);
      } else {
        editFieldHolder.labelView.setTextColor(context.getResources().getColor(ColorResources.labelText));
        editFieldHolder.rowView.setBackgroundColor(
            ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));
      }

      // Done is used on the last row and on any row before a dropdown, so next only appears when
      // the following row is a text field. For the rows text, text, dropdown: row 0 shows next and
      // row 1 shows done.
      if (position == getItemCount() - 1 || getItemViewType(position + 1) == 1) {
        editFieldHolder.inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
      } else {
        editFieldHolder.inputView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      }
    } else if (holder instanceof DropdownFieldHolder) {
      DropdownFieldHolder dropdownFieldHolder = (DropdownFieldHolder) holder;
      dropdownFieldHolder.labelView.setText(Localization.getLocalizedName(entry.field.getFieldLabel()));
      dropdownFieldHolder.valueView.setText(entry.label);

      if (selectedPosition == position) {
        dropdownFieldHolder.labelView.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        dropdownFieldHolder.rowView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
      } else {
        dropdownFieldHolder.labelView.setTextColor(context.getResources().getColor(ColorResources.labelText));
        dropdownFieldHolder.rowView.setBackgroundColor(
            ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView;
    if (viewType == 1) {
      itemView = inflater.inflate(LayoutIds.dropdownFieldItem, parent, false);
      return new DropdownFieldHolder(itemView);
    } else {
      itemView = inflater.inflate(LayoutIds.editFieldItem, parent, false);
      return new EditFieldHolder(itemView);
    }
  }

  @Override
  public int getItemCount() {
    return ValueChecks.sizeOf(items);
  }

  final class DropdownFieldHolder extends RecyclerView.ViewHolder {

    TextView labelView;
    TextView valueView;
    View rowView;
    ImageView iconView;

    @SuppressLint("ClickableViewAccessibility")
    DropdownFieldHolder(View itemView) {
      super(itemView);
      labelView = itemView.findViewById(ResourceIds.fieldLabel);
      valueView = itemView.findViewById(ResourceIds.fieldValue);
      rowView = itemView.findViewById(ResourceIds.fieldUnderline);
      iconView = itemView.findViewById(ResourceIds.dropdownIcon);
      labelView.setTextColor(context.getResources().getColor(ColorResources.labelText));
      valueView.setTextColor(context.getResources().getColor(ColorResources.dropdownText));
      iconView.setColorFilter(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_2));

      itemView.setOnClickListener(
          v -> {
            // Records the tapped row and redraws the old one before reporting, then redraws the
            // new one highlighted.
            selectedPosition = getAdapterPosition();
            if (previousPosition >= 0) {
              notifyItemChanged(previousPosition);
            }
            // The keyboard is hidden because a dropdown takes no typing.
            IDnowCommonUtils.hideSoftKeyboard(context, itemView);
            // The string passed is the row's field label text, not a chosen value.
            changeListener.onFieldSelected(selectedPosition, labelView.getText().toString());
            notifyItemChanged(selectedPosition);
            previousPosition = selectedPosition;
          });
      IDnowCommonUtils.applyTypeface(context, labelView, "regular");
      IDnowCommonUtils.applyTypeface(context, valueView, "regular");
    }
  }

  final class EditFieldHolder extends RecyclerView.ViewHolder {

    TextView labelView;
    EditText inputView;
    View rowView;

    @SuppressLint("ClickableViewAccessibility")
    EditFieldHolder(View view) {
      super(view);
      labelView = view.findViewById(ResourceIds.fieldLabel);
      inputView = view.findViewById(ResourceIds.fieldInput);
      rowView = view.findViewById(ResourceIds.fieldUnderline);
      IDnowCommonUtils.applyTypeface(context, inputView, "regular");
      labelView.setTextColor(context.getResources().getColor(ColorResources.labelText));
      inputView.setTextColor(context.getResources().getColor(ColorResources.primaryText));
      inputView.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // The trimmed text is stored as both label and value, e.g. " Berlin " is stored as
          // "Berlin". The setText in onBindViewHolder also triggers this, so each bind reports
          // inputs to the listener.
          String text = inputView.getText().toString().trim();
          int pos = getAdapterPosition();
          // There is no position while the holder is detached or being rebound, so the update is
          // skipped.
          if (pos != RecyclerView.NO_POSITION) {
            items.get(pos).label = text;
            items.get(pos).value = text;
            changeListener.onItemsChanged(items);
          }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });

      inputView.setOnTouchListener(
          (v, event) -> {
            // Only the finger lift selects the row; returning false lets the text field still
            // handle the touch, for example to place the cursor.
            if (MotionEvent.ACTION_UP == event.getAction()) {
              inputView.requestFocus();
              IDnowCommonUtils.showSoftKeyboard(context, inputView);
              selectedPosition = getAdapterPosition();
              if (previousPosition >= 0) {
                notifyItemChanged(previousPosition);
              }
              notifyItemChanged(selectedPosition);
              previousPosition = selectedPosition;
            }
            return false;
          });

      inputView.setOnEditorActionListener(
          (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
              // The next row becomes selected, and binding it moves focus and the keyboard there.
              // Next is only offered when the following row is a text field, so this index stays
              // inside the list.
              selectedPosition = getAdapterPosition() + 1;
              if (previousPosition >= 0) {
                notifyItemChanged(previousPosition);
              }
              notifyItemChanged(selectedPosition);
              previousPosition = selectedPosition;
            }
            // Returning false lets the default editor action run as well.
            return false;
          });

      // Tapping anywhere on the row acts like touching the text field.
      view.setOnClickListener(
          v -> {
            inputView.requestFocus();
            IDnowCommonUtils.showSoftKeyboard(context, inputView);
            selectedPosition = getAdapterPosition();
            if (previousPosition >= 0) {
              notifyItemChanged(previousPosition);
            }
            notifyItemChanged(selectedPosition);
            previousPosition = selectedPosition;
          });
      IDnowCommonUtils.applyTypeface(context, labelView, "regular");
    }
  }
}
