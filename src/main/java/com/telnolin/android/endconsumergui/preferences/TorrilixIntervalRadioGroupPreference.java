/*
 * A radio-group preference for a long interval. Four buttons at positions 0 to 3 of the inflated
 * root group are each mapped to a fixed millisecond interval in intervalByButton, and every button
 * gets its own listener built with this view. adaptViewAccordingToCurrentValue checks the button
 * whose interval equals the stored value; when none matches, it logs a warning and checks nothing.
 * setEnabled toggles the four buttons by index.
 */
package com.telnolin.android.endconsumergui.preferences;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.IntervalCheckedListener;
import unnamed.ResourceIds;

public final class TorrilixIntervalRadioGroupPreference extends TorrilixPreference
{

  public TorrilixIntervalRadioGroupPreference(final Context context, final AttributeSet attributes)
  {
    // Long.TYPE lets getLongValue read the key, and calling getBooleanValue on this view throws
    // IllegalArgumentException.
    super(context, attributes, ResourceIds.torrilix_interval_radio_group_preference, Long.TYPE);

    // Each button maps to an interval in milliseconds. For example, index 0 is 12 × 3,600,000 =
    // 43,200,000 ms. The same four intervals are used by TorrilixIntervalSpinnerPreference.
    this.intervalByButton.put(
        this.getRadioButtonAtIndex(0), 12 * DateUtils.HOUR_IN_MILLIS); // 12 hours
    this.intervalByButton.put(this.getRadioButtonAtIndex(1), DateUtils.DAY_IN_MILLIS); // daily
    this.intervalByButton.put(
        this.getRadioButtonAtIndex(2), 2 * DateUtils.DAY_IN_MILLIS); // 2 days
    this.intervalByButton.put(this.getRadioButtonAtIndex(3), 7 * DateUtils.DAY_IN_MILLIS); // weekly
    // Listeners are attached only after all four buttons are in the map, because
    // makeButtonsMutuallyExclusive walks its keys. A button missing from the map would get no
    // listener.
    this.makeButtonsMutuallyExclusive();
  }

  private void checkInitialRadioButton(final long value)
  {
    // HashMap iteration order is unspecified, but the four intervals are distinct, so at most one
    // entry can match.
    for (final Entry<RadioButton, Long> entry : this.intervalByButton.entrySet())
    {
      final RadioButton button = entry.getKey();
      final Long interval = entry.getValue();
      // interval is a Long, so == unboxes it and compares the numbers. For example, a stored
      // 86,400,000 matches the daily button.
      if (value == interval)
      {
        button.setChecked(true);
        return;
      }
    }

    Log.w("Current value of " + value + " does not correspond to any predefined one");
  }

  private RadioButton getRadioButtonAtIndex(final int index)
  {
    assert (index >= 0) && (index < 4) : "index must be within [0, 4), is " + index;

    assert this.getRoot().getChildCount() >= 4 : "root must have at least 4 children, has " + this.getRoot().getChildCount();

    final View child = this.getRoot().getChildAt(index);
    return (RadioButton) child;
  }

  private ViewGroup getRoot()
  {
    final View zeroth = this.getChildAt(0);
    assert zeroth instanceof ViewGroup : "root must be ViewGroup";
    return (ViewGroup) zeroth;
  }

  private void makeButtonsMutuallyExclusive()
  {
    for (final RadioButton button : this.intervalByButton.keySet())
    {
      this.setButtonListener(button);
    }
  }

  private void setButtonListener(final RadioButton button)
  {
    button.setOnCheckedChangeListener(new IntervalCheckedListener(this));
  }

  @Override
  protected final void adaptViewAccordingToCurrentValue()
  {
    final long initialValue = this.getLongValue();
    this.checkInitialRadioButton(initialValue);
  }

  @Override
  public final void setEnabled(final boolean enable)
  {
    super.setEnabled(enable);

    // The loop goes by index rather than through the map. This lets it run from the base
    // constructor, before the intervalByButton initializer has executed.
    for (int i = 0; i < 4; ++i)
    {
      this.getRadioButtonAtIndex(i).setEnabled(enable);
    }
  }

  public final Map<RadioButton, Long> intervalByButton = new HashMap<RadioButton, Long>();
}
