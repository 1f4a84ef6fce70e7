/*
 * Shows a millisecond interval preference as four radio buttons for 12 hours, 1 day, 2 days and 1
 * week. A map from each button to its value drives both directions. Checking a button unchecks the
 * rest and stores its value, and loading the stored value checks the button whose value matches.
 */
package com.telnolin.android.guicomponents.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telnolin.android.guicomponents.R;
import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.Map;

public final class TorrilixIntervalRadioGroupPreference extends TorrilixPreference<Long> {

    /**
     * Values are in milliseconds, e.g. 12L * 60 * 60 * 1000 = 43,200,000 and 7 days = 604,800,000.
     * HashMap order is unspecified, which does no harm because each value appears once.
     */
    private final Map<RadioButton, Long> buttons;

    public TorrilixIntervalRadioGroupPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.layout.torrilix_interval_radio_group_preference, long.class);
        buttons = new HashMap<RadioButton, Long>();
        buttons.put(getRadioButtonAtIndex(0), 12L * 60 * 60 * 1000);
        buttons.put(getRadioButtonAtIndex(1), 24L * 60 * 60 * 1000);
        buttons.put(getRadioButtonAtIndex(2), 48L * 60 * 60 * 1000);
        buttons.put(getRadioButtonAtIndex(3), 7L * 24 * 60 * 60 * 1000);
        makeButtonsMutuallyExclusive();
    }

    private ViewGroup getRoot() {
        return (ViewGroup) getChildAt(0);
    }

    private RadioButton getRadioButtonAtIndex(final int index) {
        return (RadioButton) getRoot().getChildAt(index);
    }

    @Override
    protected void adaptViewAccordingToCurrentValue() {
        final long currentValue = getLongValue();
        checkInitialRadioButton(currentValue);
    }

    private void checkInitialRadioButton(final long currentValue) {
        for (final Map.Entry<RadioButton, Long> entry: buttons.entrySet()) {
            final RadioButton button = entry.getKey();
            // Unboxes the stored Long for a numeric comparison. A value with no match, e.g.
            // 3,600,000, leaves every button as it was and only logs a warning.
            if (currentValue == entry.getValue()) {
                // Checking fires the button's listener, which unchecks the others and passes this
                // value to setValueFromSubclass. Nothing fires if the button was already checked.
                button.setChecked(true);
                return;
            }
        }
        Log.w("Current value of " + currentValue + " does not correspond to any predefined one");
    }

    private void makeButtonsMutuallyExclusive() {
        for (final RadioButton button: buttons.keySet()) {
            setButtonListener(button);
        }
    }

    private void setButtonListener(final RadioButton button) {
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    final RadioButton changedButton = (RadioButton) buttonView;
                    for (final RadioButton eachButton: buttons.keySet()) {
                        // Unchecking the other buttons fires their listeners with isChecked false,
                        // which do nothing, so this does not recurse.
                        if (eachButton != changedButton) {
                            eachButton.setChecked(false);
                        }
                    }
                    final Long selectedValue = buttons.get(changedButton);
                    setValueFromSubclass(selectedValue);
                }
            }
        });
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Fixed count: this is also called from the super constructor, before the button map exists.
        for (int i = 0; i < 4; i++) {
            getRadioButtonAtIndex(i).setEnabled(enabled);
        }
    }

}
