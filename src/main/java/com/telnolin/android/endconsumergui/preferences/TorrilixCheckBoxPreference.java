/*
 * A single boolean preference shown as a switch, a status icon and a label, found at positions 0,
 * 1 and 2 of the inflated root group. The constructor sets the label, shows or hides the icon from
 * an attribute, and attaches a switch listener built with this view.
 * adaptViewAccordingToCurrentValue sets the switch from the stored boolean and records in
 * viewAdapted that it has run. The three setIcon methods swap the icon image.
 */
package com.telnolin.android.endconsumergui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telnolin.android.internal.utils.Log;

import unnamed.ResourceIds;
import unnamed.SwitchCheckedListener;
import unnamed.ViewUtils;

public final class TorrilixCheckBoxPreference extends TorrilixPreference
{

  public TorrilixCheckBoxPreference(final Context context, final AttributeSet attributes)
  {
    // getLayout has to be static because it runs before the super constructor. It ignores the
    // attributes and always returns the same layout.
    super(context, attributes, TorrilixCheckBoxPreference.getLayout(attributes), Boolean.TYPE);
    try
    {
      this.viewAdapted = false;

      final String settingLabelText = ViewUtils.getStringAttribute(this, attributes, "preference_text");
      final String showIconText = ViewUtils.getStringAttribute(this, attributes, "preference_show_symbol");
      // equals is case-sensitive, so the icon is hidden only when the attribute is present and not
      // exactly "true". A missing attribute shows it, while "false" or "TRUE" hides it.
      this.showIcon((showIconText == null) || (showIconText.equals("true")));

      this.getTextView().setText(settingLabelText);
      this.getSwitch().setOnCheckedChangeListener(new SwitchCheckedListener(this));
    }
    catch (final RuntimeException e)
    {
      // The failure is logged and then rethrown unchanged, so construction still fails.
      Log.e("Cannot create TorrilixCheckBoxPreference", e);
      throw e;
    }
  }

  private ImageView getImageView()
  {
    return (ImageView) this.getViewGroup().getChildAt(1);
  }

  private static int getLayout(final AttributeSet attributes)
  {
    return ResourceIds.torrilix_checkbox_preference;
  }

  public final Switch getSwitch()
  {
    return (Switch) this.getViewGroup().getChildAt(0);
  }

  private TextView getTextView()
  {
    return (TextView) this.getViewGroup().getChildAt(2);
  }

  private ViewGroup getViewGroup()
  {
    return (ViewGroup) this.getChildAt(0);
  }

  @Override
  protected final void adaptViewAccordingToCurrentValue()
  {
    final boolean on = this.getBooleanValue();
    this.getSwitch().setChecked(on);
    this.viewAdapted = true;
  }

  @Override
  public final void setEnabled(final boolean enable)
  {
    super.setEnabled(enable);

    this.getSwitch().setEnabled(enable);
    this.getTextView().setEnabled(enable);
  }

  public final void setIconCheck()
  {
    this.getImageView().setImageResource(ResourceIds.warning_green);
  }

  public final void setIconError()
  {
    this.getImageView().setImageResource(ResourceIds.warning_red);
  }

  public final void setIconWarning()
  {
    this.getImageView().setImageResource(ResourceIds.warning_orange);
  }

  public final void showIcon(final boolean show)
  {
    this.getImageView().setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * This is false from construction until the first adaptViewAccordingToCurrentValue call and true
   * after that, since nothing here resets it.
   */
  public boolean viewAdapted;
}
