/*
 * A two-option preference view that presents one boolean setting as a pair of radio buttons inside
 * the inflated layout's root group, where the first button means true and the second false. The
 * constructor gives each button a listener that is handed this view and the other button, then
 * labels both buttons from XML attributes. adaptViewAccordingToCurrentValue checks one button and
 * unchecks the other from the stored boolean, and setEnabled passes the enabled state on to both
 * buttons.
 */
package com.telnolin.android.endconsumergui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import unnamed.ResourceIds;
import unnamed.UncheckOtherListener;
import unnamed.ViewUtils;

public final class TorrilixBooleanRadioGroupPreference extends TorrilixPreference
{

  public TorrilixBooleanRadioGroupPreference(final Context context, final AttributeSet attributes)
  {
    // Boolean.TYPE is what lets getBooleanValue read the key. The super constructor inflates the
    // layout, so the child lookups below already work here.
    super(context, attributes, ResourceIds.torrilix_boolean_radio_group_preference, Boolean.TYPE);

    makeRadioButtonsMutuallyExclusive();

    final String enableButtonLabel =
      ViewUtils.getStringAttribute(this, attributes, "preference_label_enable");
    final String disableButtonLabel =
      ViewUtils.getStringAttribute(this, attributes, "preference_label_disable");

    this.getEnableButton().setText(enableButtonLabel);
    this.getDisableButton().setText(disableButtonLabel);
  }

  private RadioButton getDisableButton()
  {
    // Index 1 of the root group is the disable button and index 0 is the enable button, so
    // reordering the layout swaps what true and false show.
    return (RadioButton) this.getRoot().getChildAt(1);
  }

  public final RadioButton getEnableButton()
  {
    return (RadioButton) this.getRoot().getChildAt(0);
  }

  private ViewGroup getRoot()
  {
    final View zeroth = this.getChildAt(0);
    assert zeroth instanceof ViewGroup : "root must be ViewGroup";
    return (ViewGroup) zeroth;
  }

  private void makeRadioButtonsMutuallyExclusive()
  {
    // Both directions are wired, so the listener on each button holds a reference to the other
    // one.
    this.setRadioButtonListener(this.getEnableButton(), this.getDisableButton());
    this.setRadioButtonListener(this.getDisableButton(), this.getEnableButton());
  }

  private void setRadioButtonListener(final RadioButton f, final RadioButton o)
  {
    f.setOnCheckedChangeListener(new UncheckOtherListener(this, o));
  }

  @Override
  protected final void adaptViewAccordingToCurrentValue()
  {
    final boolean enable = this.getBooleanValue();
    this.getEnableButton().setChecked(enable);
    this.getDisableButton().setChecked(!enable);
  }

  @Override
  public final void setEnabled(final boolean enable)
  {
    super.setEnabled(enable);

    this.getEnableButton().setEnabled(enable);
    this.getDisableButton().setEnabled(enable);
  }
}
