/*
 * Shows a millisecond interval preference as a spinner with four labelled choices: 12 hours,
 * daily, two days and weekly. Positions 0 to 3 are mapped to values in two separate places. The
 * list order here, in getPosition and in onItemSelected must therefore stay in step. Loading the
 * stored value moves the selection, and later selections are written through setValueFromSubclass.
 */
package com.telnolin.android.guicomponents.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telnolin.android.guicomponents.R;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

public final class TorrilixIntervalSpinnerPreference extends TorrilixPreference<Long> {

    /**
     * Checked exception without a message. It is used only to tell
     * adaptViewAccordingToCurrentValue that a stored value has no spinner position.
     */
    private static final class UnknownIntervalValueException extends Exception {

        private static final long serialVersionUID = -4955019578460513578L;

    }

    public TorrilixIntervalSpinnerPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.layout.torrilix_interval_spinner_preference, long.class);
        final List<String> items = new ArrayList<String>();
        items.add(context.getString(R.string.enum_prefs_12hours));
        items.add(context.getString(R.string.enum_prefs_daily));
        items.add(context.getString(R.string.enum_prefs_twoDays));
        items.add(context.getString(R.string.enum_prefs_weekly));
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getSpinner().setAdapter(arrayAdapter);
        getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Ignores the first selection event, which comes from the initial setup.
            int check = 0;

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The counter only grows, so every selection event after the first is passed on,
                // whether made by the user or by setSelection.
                check++;
                if (check > 1) 
                    TorrilixIntervalSpinnerPreference.this.onItemSelected();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }

        });
    }

    private Spinner getSpinner() {
        return (Spinner) ((ViewGroup) getChildAt(0)).getChildAt(0);
    }

    /**
     * Maps a stored interval to its list position by exact match, e.g. 86,400,000 (24 * 60 * 60 *
     * 1000) gives 1. Any other value throws.
     */
    private static int getPosition(final long value) throws UnknownIntervalValueException {
        if (value == 12L * 60 * 60 * 1000) {
            return 0;
        } else if (value == 24L * 60 * 60 * 1000) {
            return 1;
        } else if (value == 48L * 60 * 60 * 1000) {
            return 2;
        } else if (value == 7L * 24 * 60 * 60 * 1000) {
            return 3;
        } else {
            throw new UnknownIntervalValueException();
        }
    }

    @Override
    protected void adaptViewAccordingToCurrentValue() {
        final long currentValue = getLongValue();
        try {
            getSpinner().setSelection(getPosition(currentValue));
        } catch (final UnknownIntervalValueException e) {
            Log.w("Current value of " + currentValue + " does not correspond to any predefined one");
        }
    }

    private void onItemSelected() {
        // Reads the spinner's own selected position rather than the event's position argument.
        // Anything outside 0 to 3, such as AdapterView.INVALID_POSITION, writes nothing.
        switch (getSpinner().getSelectedItemPosition()) {
        case 0:
            setValueFromSubclass(12L * 60 * 60 * 1000);
            break;
        case 1:
            setValueFromSubclass(24L * 60 * 60 * 1000);
            break;
        case 2:
            setValueFromSubclass(48L * 60 * 60 * 1000);
            break;
        case 3:
            setValueFromSubclass(7L * 24 * 60 * 60 * 1000);
            break;
        default:
            break;
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        getSpinner().setEnabled(enabled);
    }

}
