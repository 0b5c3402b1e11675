/*
 * Lets the user enter an Emirates ID card number, birth date and expiry date, prefilled from the
 * SessionConfigHolder singleton, and writes the non-empty entries back to it on submit before
 * closing. Dates appear on screen as dd/MM/yyyy text set by a DatePickerFragment dialog, which
 * opens when a date field is tapped, and they are stored in the holder as compact yyMMdd strings.
 * Each picker writes into whichever EditText its targetField refers to, so onCreate reattaches any
 * restored picker after the fields are looked up.
 */
package de.valvidex.core.ui.emirates;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.render.Layouts;
import de.valvidex.render.ViewIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IDnowEmiratesCardInputActivity extends AppCompatActivity {
    private EditText emiratesIdField;
    private EditText birthDateField;
    private EditText expiryDateField;
    private Button submitButton;

    public static final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Must be set before a date is chosen, because onDateSet calls setText on it without a
         * null check.
         */
        EditText targetField = null;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today's date, not on the date already shown in the target field.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this.requireActivity(), this, year, month,
                    day);
        }

        @Override
        public final void onDateSet(DatePicker picker, int year, int month, int day) {
            // Calendar.MONTH starts with 0, not 1.
            month++;
            // Only the month is zero-padded, so 5 March 2024 arrives as month 2, becomes 3 and
            // gives "5/03/2024"; the dd pattern in toCompactDate still parses the single-digit
            // day, giving "240305".
            String text = day + "/";
            StringBuilder monthBuilder = new StringBuilder();
            String padding = month < 10 ? "0" : "";
            StringBuilder paddedMonth = monthBuilder.append(padding).append(month);
            text = text + paddedMonth + "/" + year;
            // Set text to field
            targetField.setText(text);
        }
    }

    // Converts a dd/MM/yyyy date into yyMMdd, or returns "" if it cannot be parsed.
    @SuppressLint("SimpleDateFormat")
    private static String toCompactDate(String text) {
        try {
            // A parse error, or any other exception, is swallowed and produces "".
            DateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
            DateFormat toFormat = new SimpleDateFormat("yyMMdd");
            Date date = fromFormat.parse(text);
            if (date != null) {
                return toFormat.format(date);
            }
        } catch (Exception ignored) {
        }
        // saveAndFinish stores this "" as the new value when a non-empty field fails to parse.
        return "";
    }

    private void showExpiryDatePicker(View view) {
        // The tag passed to show is the one onCreate looks up after recreation to find this picker
        // again.
        DatePickerFragment expDatePicker = new DatePickerFragment();
        expDatePicker.targetField = this.expiryDateField;
        expDatePicker.show(this.getSupportFragmentManager(), "expDatePicker");
    }

    // Converts a yyMMdd date into dd/MM/yyyy, or returns "" if it cannot be parsed.
    @SuppressLint("SimpleDateFormat")
    private static String toDisplayDate(String text) {
        try {
            DateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The two-digit yy year is read within a window from 80 years before to 20 years after
            // this formatter's creation, so an expiry year more than 20 years ahead resolves to
            // the previous century.
            DateFormat fromFormat = new SimpleDateFormat("yyMMdd");
            Date date = fromFormat.parse(text);
            if (date != null) {
                return toFormat.format(date);
            }
        } catch (Exception ignored) {
        }
        // A null holder value makes parse throw, which lands here and leaves the field empty.
        return "";
    }

    private void showBirthDatePicker(View view) {
        DatePickerFragment birthdatePicker = new DatePickerFragment();
        birthdatePicker.targetField = this.birthDateField;
        birthdatePicker.show(this.getSupportFragmentManager(), "birthDatePicker");
    }

    private void saveAndFinish(View view) {
        // Empty fields are skipped, so clearing a field keeps the holder's earlier value instead
        // of erasing it.
        if (!this.emiratesIdField.getText().toString().isEmpty()) {
            SessionConfigHolder.getInstance().setCardNumber(this.emiratesIdField.getText().toString());
        }
        if (!this.birthDateField.getText().toString().isEmpty()) {
            SessionConfigHolder.getInstance().setBirthday(toCompactDate(this.birthDateField.getText().toString()));
        }
        if (!this.expiryDateField.getText().toString().isEmpty()) {
            SessionConfigHolder.getInstance().setExpiryDate(toCompactDate(this.expiryDateField.getText().toString()));
        }
        // Closes the screen even when a date could not be converted; no check blocks submission.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById lookups below, or they return null.
        this.setContentView(Layouts.emiratesCardInput);
        this.emiratesIdField = this.findViewById(ViewIds.emiratesIdInput);
        this.birthDateField = this.findViewById(ViewIds.birthDateInput);
        this.expiryDateField = this.findViewById(ViewIds.expiryDateInput);
        this.submitButton = this.findViewById(ViewIds.submitButton);
        // A picker restored after recreation writes into this screen's fields, not the old ones.
        DatePickerFragment birthDatePicker = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("birthDatePicker");
        if (birthDatePicker != null) {
            birthDatePicker.targetField = this.birthDateField;
        }
        DatePickerFragment expDatePicker = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("expDatePicker");
        if (expDatePicker != null) {
            expDatePicker.targetField = this.expiryDateField;
        }
        // Prefill happens before the listeners are attached, and stored yyMMdd dates are converted
        // back to dd/MM/yyyy for display.
        this.emiratesIdField.setText(SessionConfigHolder.getInstance().emiratesCardNumber);
        this.birthDateField.setText(toDisplayDate(SessionConfigHolder.getInstance().emiratesBirthday));
        this.expiryDateField.setText(toDisplayDate(SessionConfigHolder.getInstance().emiratesExpiryDate));
        this.submitButton.
                setOnClickListener(this::saveAndFinish);

        this.birthDateField.
                setOnClickListener(this::showBirthDatePicker);

        this.expiryDateField.
                setOnClickListener(this::showExpiryDatePicker);

    }
}
