/*
 * A self-contained step view that inflates its own layout and shows a description text, two radio
 * buttons and next and previous buttons, all labelled from XML attributes. The enable button
 * starts out checked. The next and previous buttons get click listeners built with this view.
 * onNextClicked passes the boolean it receives to the NextPreviousListener stored by
 * setOnNextPreviousListener, so that listener has to be registered before the first call reaches
 * it.
 */
package com.telnolin.android.endconsumergui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ExclusiveStaticCheckedListener;
import unnamed.NextClickListener;
import unnamed.NextPreviousListener;
import unnamed.PreviousClickListener;
import unnamed.ResourceIds;
import unnamed.ViewUtils;

/**
 * This is a standalone layout, not an TorrilixPreference. It stores no value itself; a choice leaves
 * it only through onNextClicked and the listener.
 */
public final class TorrilixBooleanRadioGroupPreferenceWithNextPrevious extends RelativeLayout
{

  public TorrilixBooleanRadioGroupPreferenceWithNextPrevious(final Context context, final AttributeSet attributes)
  {
    super(context, attributes);

    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as the root attaches the layout's views as children of this view. Every
    // findViewById and child lookup below works only after this call.
    inflater.inflate(ResourceIds.torrilix_boolean_radio_group_preference_with_next_previous, this);

    this.makeRadioButtonsMutuallyExclusive();

    this.getNextButton().setOnClickListener(new NextClickListener(this));
    this.getPreviousButton().setOnClickListener(new PreviousClickListener(this));

    final String enableButtonLabel =
      ViewUtils.getStringAttribute(this, attributes, "preference_label_enable");
    final String disableButtonLabel =
      ViewUtils.getStringAttribute(this, attributes, "preference_label_disable");
    final String nextButtonLabel =
      ViewUtils.getStringAttribute(this, attributes, "preference_label_next");
    final String previousButtonLabel =
      ViewUtils.getStringAttribute(this, attributes, "preference_label_previous");
    final String text = ViewUtils.getStringAttribute(this, attributes, "preference_text");

    this.getEnableButton().setText(enableButtonLabel);
    this.getDisableButton().setText(disableButtonLabel);
    this.getNextButton().setText(nextButtonLabel);
    this.getPreviousButton().setText(previousButtonLabel);
    this.getTextView().setText(text);

    // The listeners are attached first, so this initial check goes through the enable button's
    // checked-change listener whenever it changes the button's state.
    this.getEnableButton().setChecked(true);
  }

  private RadioButton getDisableButton()
  {
    final ViewGroup root = this.getRadioButtonParent();
    assert root.getChildCount() >= 2 : "parent must have at least 2 children, has " + this.getChildCount();

    // Index 1 inside radioButtonParent is the disable button and getEnableButton reads index 0, so
    // the layout's order decides which button means true.
    final View first = root.getChildAt(1);
    assert first instanceof RadioButton : "button must be RadioButton";

    return (RadioButton) first;
  }

  public final RadioButton getEnableButton()
  {
    final ViewGroup root = this.getRadioButtonParent();
    assert root.getChildCount() >= 2 : "parent must have at least 2 children, has " + this.getChildCount();

    final View first = root.getChildAt(0);
    assert first instanceof RadioButton : "button must be RadioButton";

    return (RadioButton) first;
  }

  private Button getNextButton()
  {
    // The next and previous buttons and the description text are looked up by id anywhere under
    // this view, while the radio buttons are found by position.
    return (Button) this.findViewById(ResourceIds.nextButton);
  }

  private Button getPreviousButton()
  {
    return (Button) this.findViewById(ResourceIds.previousButton);
  }

  private ViewGroup getRadioButtonParent()
  {
    return (ViewGroup) this.findViewById(ResourceIds.radioButtonParent);
  }

  private TextView getTextView()
  {
    return (TextView) this.findViewById(ResourceIds.settingDescription);
  }

  private void makeRadioButtonsMutuallyExclusive()
  {
    TorrilixBooleanRadioGroupPreferenceWithNextPrevious.setRadioButtonListener(
        this.getEnableButton(), this.getDisableButton());
    TorrilixBooleanRadioGroupPreferenceWithNextPrevious.setRadioButtonListener(
        this.getDisableButton(), this.getEnableButton());
  }

  /**
   * Forwards the given boolean unchanged to the registered listener. With no listener set the
   * field is null, and the call throws NullPointerException.
   */
  public final void onNextClicked(final boolean checked)
  {
    this.listener.onNextClicked(checked);
  }

  private void onPreviousClicked()
  {
    final NextPreviousListener currentListener = this.listener;
  }

  private static void setRadioButtonListener(final RadioButton f, final RadioButton o)
  {
    // The listener is built from the other button alone and gets no reference to this view.
    f.setOnCheckedChangeListener(new ExclusiveStaticCheckedListener(o));
  }

  public final void setOnNextPreviousListener(final NextPreviousListener listener)
  {
    this.listener = listener;
  }

  /**
   * This field is public and mutable, and setOnNextPreviousListener writes the same field, so the
   * last value set wins.
   */
  public NextPreviousListener listener;
}
