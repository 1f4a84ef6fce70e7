/*
 * Abstract base for preference views. It inflates a subclass layout into itself, binds to an
 * ObservableKey field found by reflection from the preference_key attribute, and sets the enabled
 * state from a resource and an attribute. Subclasses read the stored value with the getter that
 * matches the value type they passed in, and write through setValueFromSubclass. That method
 * stores the value at once, or shows the dialog class named by preference_protection instead.
 * adaptViewAccordingToCurrentValue is the subclass hook that redraws from the stored value, and
 * both initializeWithCurrentValue and handleProtectionDialogNotOk call it.
 */
package com.telnolin.android.endconsumergui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.internal.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import unnamed.ResourceIds;

public abstract class TorrilixPreference extends RelativeLayout
{

  protected TorrilixPreference(final Context context, final AttributeSet attributes, final int layout, final Class valueType)
  {
    super(context, attributes);

    this.valueType = valueType;

    // preference_protection names a Dialog class with a public (TorrilixPreference, Object)
    // constructor. Only the class is loaded here, and a class that cannot be found makes
    // construction fail.
    final String protectionDialogClassName =
      attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "preference_protection");
    if (protectionDialogClassName == null)
    {
      this.protectionDialogClass = null;
    }
    else
    {
      try
      {
        this.protectionDialogClass = Class.forName(protectionDialogClassName);
      }
      catch (final Exception e)
      {
        Log.e("Could not find protection dialog class " + protectionDialogClassName, e);
        throw new RuntimeException("Could not instantiate TorrilixPreference");
      }
    }

    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is inflated before setEnabled runs below, because subclass overrides of
    // setEnabled look up the inflated children.
    inflater.inflate(layout, this);

    this.keyReference =
        attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "preference_key");
    if (this.keyReference == null)
    {
      throw new RuntimeException("Attribute preference_key not found");
    }
    // keyReference has to be assigned first, since getKey and getKeyField read it.
    this.key = this.getKey();

    final String ignoreReadonlyString =
      attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "preference_ignore_readonly");
    final boolean ignoreReadonly =
        (ignoreReadonlyString != null) && !ignoreReadonlyString.isEmpty() && Boolean.parseBoolean(ignoreReadonlyString);
    final boolean canUserChange = context.getResources().getBoolean(ResourceIds.can_user_change_preferences);
    // This equals canUserChange || ignoreReadonly. With the resource false and the attribute
    // "true", the view is still enabled.
    this.setEnabled(canUserChange != false ? canUserChange : ignoreReadonly);
  }

  private ObservableKey getKey()
  {
    try
    {
      final Field keyField = this.getKeyField();
      // get(this) reads the field with this as the receiver, and the receiver is ignored for a
      // static field. A value of another type fails the cast, and that failure is rethrown wrapped
      // in a RuntimeException.
      final Object f = keyField.get(this);

      return (ObservableKey) f;
    }
    catch (final Exception e)
    {
      throw new RuntimeException("Could not access field for " + this.keyReference, e);
    }
  }

  private Field getKeyField()
  {
    // split drops trailing empty strings, so "Keys#" yields a single part and is rejected, just
    // like a value that contains two '#' signs.
    final String[] split = this.keyReference.split("#");
    if (split.length != 2)
    {
      throw new RuntimeException(this.keyReference + " is not correctly separated by one '#'");
    }

    final String className = split[0];
    final String fieldName = split[1];

    final Class<?> clazz;
    try
    {
      clazz = Class.forName(className);
      final Field field = clazz.getDeclaredField(fieldName);
      return field;
    }
    catch (final Exception e)
    {
      throw new RuntimeException("Could not find field for " + this.keyReference, e);
    }
  }

  protected abstract void adaptViewAccordingToCurrentValue();

  protected final boolean getBooleanValue()
  {
    if (!this.valueType.equals(Boolean.TYPE))
    {
      throw new IllegalArgumentException("Wrong data type");
    }

    // If the key holds null, unboxing it on return throws NullPointerException.
    final Boolean value = (Boolean) this.key.getValue();

    return value;
  }

  public final String getKeyName()
  {
    return this.keyReference;
  }

  protected final long getLongValue()
  {
    if (!this.valueType.equals(Long.TYPE))
    {
      throw new IllegalArgumentException("Wrong data type");
    }

    final Long value = (Long) this.key.getValue();

    return value;
  }

  public final void handleProtectionDialogNotOk()
  {
    this.adaptViewAccordingToCurrentValue();
  }

  /**
   * Writes the given object to the key with no type check against valueType.
   */
  public final void handleProtectionDialogOk(final Object object)
  {
    this.key.setValue(object);
  }

  public final void initializeWithCurrentValue()
  {
    this.adaptViewAccordingToCurrentValue();
  }

  /**
   * Returns true only when the value was written directly. False means a dialog was shown or could
   * not be built, and in both cases this call leaves the key unchanged.
   */
  public final boolean setValueFromSubclass(final Object object)
  {
    if (this.protectionDialogClass == null)
    {
      this.key.setValue(object);
      return true;
    }
    else
    {
      try
      {
        final Constructor<?> constructor =
            this.protectionDialogClass.getConstructor(
                TorrilixPreference.class,
                Object.class
          );
        final Dialog dialog = (Dialog) constructor.newInstance(this, object);
        dialog.show();
        return false;
      }
      catch (final Exception e)
      {
        Log.e("Could not create protection dialog", e);
        return false;
      }
    }
  }

  private final String keyReference;
  private final Class valueType;
  private final ObservableKey key;
  private final Class protectionDialogClass;
}
