/*
 * Shows a boolean preference as a switch with an optional status icon and a description. The
 * constructor sets the text and icon visibility from XML attributes. It also attaches a switch
 * listener that writes changes through setValueFromSubclass, but only once
 * adaptViewAccordingToCurrentValue has loaded the stored value and the view is enabled. Callers
 * can also swap the icon, change the description, hide the switch or hide the whole row.
 */
package com.telnolin.android.guicomponents.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.telnolin.android.guicomponents.CustomTextGetter;
import com.telnolin.android.guicomponents.R;
import com.telnolin.android.internal.utils.Log;

public final class TorrilixCheckBoxPreference extends TorrilixPreference<Boolean> {

    /**
     * False until the first adaptViewAccordingToCurrentValue, so the switch change made while
     * loading the first value is not written back. Later reloads, such as after a cancelled
     * protection dialog, do reach setValueFromSubclass.
     */
    private boolean isInitialValueSet;

    public TorrilixCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs, getLayout(attrs), boolean.class);
        isInitialValueSet = false;
        try {
            final String text = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_TEXT);
            final String string = CustomTextGetter.get(this, attrs, ATTRIBUTE_SHOW_SYMBOL);
            // A missing attribute or exactly "true" shows the icon. Any other text, including
            // "TRUE" or "false", hides it.
            boolean showIcon = string == null || string.equals("true");
            showIcon(showIcon);
            getTextView().setText(text);
            getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // We only propagate the value change if the preference is already initialized and if it is
                    // enabled.
                    if (isInitialValueSet && isEnabled()) {
                        setValueFromSubclass(getSwitch().isChecked());
                    }
                }
            });
        } catch (final RuntimeException e) {
            // Logs the failure and rethrows it, so creating the view still fails.
            Log.e("Cannot create TorrilixCheckBoxPreference", e);
            throw e;
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        getSwitch().setEnabled(enabled);
        getTextView().setEnabled(enabled);
    }

    /**
     * Calls the base setEnabled directly, skipping this class's override. The description keeps
     * its enabled state while the switch is hidden with GONE or shown again.
     */
    public void setSwitchEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        getSwitch().setVisibility(enabled ? VISIBLE : GONE);
        getSwitch().setEnabled(enabled);
    }

    public SwitchCompat getSwitch() {
        // Children of the inflated row are fixed by the layout: 0 switch, 1 icon, 2 description.
        return (SwitchCompat) ((ViewGroup) getChildAt(0)).getChildAt(0);
    }

    public ImageView getImageView() {
        return (ImageView) ((ViewGroup) getChildAt(0)).getChildAt(1);
    }

    public TextView getTextView() {
        return (TextView) ((ViewGroup) getChildAt(0)).getChildAt(2);
    }

    @Override
    protected void adaptViewAccordingToCurrentValue() {
        final boolean currentValue = getBooleanValue();
        getSwitch().setChecked(currentValue);
        isInitialValueSet = true;
    }

    /**
     * Overload taking a boolean, separate from View.setVisibility(int). It hides only the inner
     * row with GONE, while this view itself keeps its own visibility.
     */
    public void setVisibility(final boolean isVisible) {
        if (isVisible) {
            getChildAt(0).setVisibility(VISIBLE);
        } else {
            getChildAt(0).setVisibility(GONE);
        }
    }

    private static int getLayout(final AttributeSet attrs) {
        return R.layout.torrilix_checkbox_preference;
    }

    public void setIconCheck() {
        getImageView().setImageResource(R.drawable.warning_green);
    }

    public void setIconWarning() {
        getImageView().setImageResource(R.drawable.warning_orange);
    }

    public void setIconError() {
        getImageView().setImageResource(R.drawable.warning_red);

    }

    public void setDescriptionText(String text) {
        getTextView().setText(text);
    }

    public void showIcon(boolean showIcon) {
        getImageView().setVisibility(showIcon ? VISIBLE : GONE);
    }

}
