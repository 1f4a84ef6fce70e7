/*
 * Shows a yes/no choice with a description and next/previous buttons for a step-by-step flow. The
 * constructor inflates its layout into this view and links the two radio buttons so checking one
 * unchecks the other. It forwards next and previous clicks to a listener, sets all texts from XML
 * attributes and checks the enable button by default.
 */
package com.telnolin.android.guicomponents.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnolin.android.guicomponents.CustomTextGetter;
import com.telnolin.android.guicomponents.R;

/**
 * Stand-alone step view with enable/disable choice and next/previous buttons. It is not an
 * TorrilixPreference, so it stores nothing itself and TorrilixPreferenceGroup does not initialize it.
 * The choice reaches the caller only through onNextClicked.
 */
public final class TorrilixBooleanRadioGroupPreferenceWithNextPrevious extends RelativeLayout {

    /**
     * Receives the step navigation. onNextClicked gets true when the enable button was checked at
     * the moment next was pressed.
     */
    public interface OnNextPreviousListener {
        void onNextClicked(boolean isEnabledOn);

        void onPreviousClicked();
    }

    private static final String ATTRIBUTE_PREFERENCE_LABEL_ENABLE = "preference_label_enable";
    private static final String ATTRIBUTE_PREFERENCE_LABEL_DISABLE = "preference_label_disable";
    private static final String ATTRIBUTE_PREFERENCE_LABEL_NEXT = "preference_label_next";
    private static final String ATTRIBUTE_PREFERENCE_LABEL_PREVIOUS = "preference_label_previous";
    private static final String ATTRIBUTE_PREFERENCE_TEXT = "preference_text";

    /**
     * Stays null until setOnNextPreviousListener is called. The click handlers use it without a
     * null check, so it must be set before the user can press next or previous.
     */
    private OnNextPreviousListener onNextPreviousListener;

    public TorrilixBooleanRadioGroupPreferenceWithNextPrevious(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.torrilix_boolean_radio_group_preference_with_next_previous, this);
        makeRadioButtonsMutuallyExclusive();
        getNextButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The choice is read at click time rather than tracked, so it reflects whichever
                // button is checked then.
                onNextClicked(getEnableButton().isChecked());
            }
        });
        getPreviousButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onPreviousClicked();
            }
        });
        final String enableLabel = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_LABEL_ENABLE);
        final String disableLabel = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_LABEL_DISABLE);
        final String nextLabel = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_LABEL_NEXT);
        final String previousLabel = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_LABEL_PREVIOUS);
        final String text = CustomTextGetter.get(this, attrs, ATTRIBUTE_PREFERENCE_TEXT);
        getEnableButton().setText(enableLabel);
        getDisableButton().setText(disableLabel);
        getNextButton().setText(nextLabel);
        getPreviousButton().setText(previousLabel);
        getTextView().setText(text);
        // Runs after the listeners are attached, so checking the enable button also unchecks the
        // disable button if the layout had it checked. The default answer is therefore enabled.
        getEnableButton().setChecked(true);
    }

    /**
     * Views are looked up by id on every call instead of cached. The radio group's children 0 and
     * 1 must be the enable and disable buttons.
     */
    private ViewGroup getRadioButtonParent() {
        return (ViewGroup) findViewById(R.id.radioButtonParent);
    }

    private RadioButton getEnableButton() {
        return (RadioButton) getRadioButtonParent().getChildAt(0);
    }

    private RadioButton getDisableButton() {
        return (RadioButton) getRadioButtonParent().getChildAt(1);
    }

    private Button getNextButton() {
        return (Button) findViewById(R.id.nextButton);
    }

    private Button getPreviousButton() {
        return (Button) findViewById(R.id.previousButton);
    }

    private TextView getTextView() {
        return (TextView) findViewById(R.id.settingDescription);
    }

    private void makeRadioButtonsMutuallyExclusive() {
        setRadioButtonListener(getEnableButton(), getDisableButton());
        setRadioButtonListener(getDisableButton(), getEnableButton());
    }

    /**
     * Static and stateless: it only unchecks the paired button and writes no value anywhere.
     */
    private static void setRadioButtonListener(final RadioButton button, final RadioButton buttonToDisable) {
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    buttonToDisable.setChecked(false);
                }
            }
        });
    }

    private void onNextClicked(final boolean isEnabledOn) {
        onNextPreviousListener.onNextClicked(isEnabledOn);
    }

    private void onPreviousClicked() {
        onNextPreviousListener.onPreviousClicked();
    }

    public void setOnNextPreviousListener(final OnNextPreviousListener onNextPreviousListener) {
        this.onNextPreviousListener = onNextPreviousListener;
    }

}
