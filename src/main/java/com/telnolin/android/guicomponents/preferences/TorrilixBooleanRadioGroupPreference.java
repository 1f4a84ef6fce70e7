/*
 * Shows a boolean preference as two radio buttons, one for true and one for false. The constructor
 * attaches listeners that uncheck the other button and pass each newly checked choice to
 * setValueFromSubclass. It then sets both labels from XML attributes.
 * adaptViewAccordingToCurrentValue works the other way, checking the button that matches the
 * stored value.
 */
package com.telnolin.android.guicomponents.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.telnolin.android.guicomponents.CustomTextGetter;
import com.telnolin.android.guicomponents.R;

public final class TorrilixBooleanRadioGroupPreference extends TorrilixPreference<Boolean> {

    private static final String ATTRIBUTE_PREFERENCE_LABEL_ENABLE = "preference_label_enable";
    private static final String ATTRIBUTE_PREFERENCE_LABEL_DISABLE = "preference_label_disable";

    public TorrilixBooleanRadioGroupPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.layout.torrilix_boolean_radio_group_preference, boolean.class);
        makeRadioButtonsMutuallyExclusive();
        final String enableLabel = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_LABEL_ENABLE);
        final String disableLabel = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_LABEL_DISABLE);
        getEnableButton().setText(enableLabel);
        getDisableButton().setText(disableLabel);
    }

    /**
     * Relies on the inflated layout: the first child of this view is a group whose children 0 and
     * 1 are the true and false buttons. Reordering that layout breaks these casts.
     */
    private ViewGroup getRoot() {
        return (ViewGroup) getChildAt(0);
    }

    private RadioButton getEnableButton() {
        return (RadioButton) getRoot().getChildAt(0);
    }

    private RadioButton getDisableButton() {
        return (RadioButton) getRoot().getChildAt(1);
    }

    @Override
    protected void adaptViewAccordingToCurrentValue() {
        final boolean currentValue = getBooleanValue();
        getEnableButton().setChecked(currentValue);
        // Changing the checked states fires the listeners, so restoring the view also passes the
        // shown value to setValueFromSubclass. After a cancelled protection dialog, that call
        // opens no new dialog.
        getDisableButton().setChecked(!currentValue);
    }

    private void makeRadioButtonsMutuallyExclusive() {
        setRadioButtonListener(getEnableButton(), getDisableButton());
        setRadioButtonListener(getDisableButton(), getEnableButton());
    }

    private void setRadioButtonListener(final RadioButton button, final RadioButton otherButton) {
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    // The other button is unchecked before the true button is read, so choosing
                    // false reports false even though both were briefly checked.
                    otherButton.setChecked(false);
                    setValueFromSubclass(getEnableButton().isChecked());
                }
            }
        });
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        getEnableButton().setEnabled(enabled);
        getDisableButton().setEnabled(enabled);
    }

}
