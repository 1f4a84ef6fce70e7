/*
 * A drop-down preference for four intervals in fixed spinner order: 12 hours, one day, two days
 * and one week. The constructor fills an ArrayAdapter with four localized labels and attaches a
 * selection listener built with this view. onItemSelected turns the selected position into
 * milliseconds and passes it to setValueFromSubclass, and adaptViewAccordingToCurrentValue runs
 * the reverse mapping through getPosition. Both mappings and the label order must stay aligned.
 */
package com.telnolin.android.endconsumergui.preferences;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.InvalidIntervalException;
import unnamed.ResourceIds;
import unnamed.SpinnerItemSelectedListener;

public final class TorrilixIntervalSpinnerPreference extends TorrilixPreference
{

  public TorrilixIntervalSpinnerPreference(final Context context, final AttributeSet attributes)
  {
    super(context, attributes, ResourceIds.torrilix_interval_spinner_preference, Long.TYPE);

    final List<String> items = new ArrayList<String>();
    items.add(context.getString(ResourceIds.enum_prefs_12hours));
    items.add(context.getString(ResourceIds.enum_prefs_daily));
    items.add(context.getString(ResourceIds.enum_prefs_twoDays));
    items.add(context.getString(ResourceIds.enum_prefs_weekly));

    final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, ResourceIds.spinner_item, items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.getSpinner().setAdapter(adapter);

    this.getSpinner().setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
  }

  /**
   * Maps a millisecond interval back to its spinner position. For example, 172,800,000 (2 ×
   * 86,400,000) gives 2, and any value outside the four intervals throws InvalidIntervalException.
   */
  private static int getPosition(final long interval) throws InvalidIntervalException
  {
    if (interval == 12 * DateUtils.HOUR_IN_MILLIS)
    {
      return 0;
    }
    else if (interval == DateUtils.DAY_IN_MILLIS)
    {
      return 1;
    }
    else if (interval == 2 * DateUtils.DAY_IN_MILLIS)
    {
      return 2;
    }
    else if (interval == 7 * DateUtils.DAY_IN_MILLIS)
    {
      return 3;
    }
    else
    {
      throw new InvalidIntervalException();
    }
  }

  private Spinner getSpinner()
  {
    // The spinner is child 0 of the inflated root group, and that group is child 0 of this view.
    final ViewGroup root = (ViewGroup) this.getChildAt(0);
    final Spinner spinner = (Spinner) root.getChildAt(0);
    return spinner;
  }

  public final void onItemSelected()
  {
    final int position = this.getSpinner().getSelectedItemPosition();
    switch (position)
    {
      case 0:
        this.setValueFromSubclass(12 * DateUtils.HOUR_IN_MILLIS);
        break;
      case 1:
        this.setValueFromSubclass(DateUtils.DAY_IN_MILLIS);
        break;
      case 2:
        this.setValueFromSubclass(2 * DateUtils.DAY_IN_MILLIS);
        break;
      case 3:
        this.setValueFromSubclass(7 * DateUtils.DAY_IN_MILLIS);
        break;
      default:
        // A position outside 0 to 3 stores nothing, and with assertions disabled this case passes
        // silently.
        assert false : "illegal selected item position " + position;
    }
  }

  @Override
  protected final void adaptViewAccordingToCurrentValue()
  {
    final long val = this.getLongValue();
    try
    {
      final int pos = TorrilixIntervalSpinnerPreference.getPosition(val);
      this.getSpinner().setSelection(pos);
    }
    catch (final InvalidIntervalException e)
    {
      // A stored value that matches no interval leaves the spinner's current selection unchanged.
      Log.w("Current value of " + val + " does not correspond to any predefined one");
    }
  }

  @Override
  public final void setEnabled(final boolean enable)
  {
    super.setEnabled(enable);

    this.getSpinner().setEnabled(enable);
  }
}
