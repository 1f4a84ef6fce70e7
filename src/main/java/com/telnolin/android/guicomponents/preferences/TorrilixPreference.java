package com.telnolin.android.guicomponents.preferences;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.guicomponents.R;
import com.telnolin.android.internal.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Base class for preferences. The constructor inflates the layout given by the subclass into this view.
 * <p>
 * As an example of a specific preference, have a look at {@link TorrilixCheckBoxPreference}.
 */
public abstract class TorrilixPreference<DataType> extends RelativeLayout {

    private static final String ATTRIBUTE_NAME_PROTECTION = "preference_protection";

    private static final String ATTRIBUTE_PREFERENCE_KEY = "preference_key";

    private static final String ATTRIBUTE_IGNORE_READ_ONLY = "preference_ignore_readonly";

    protected static final String ATTRIBUTE_PREFERENCE_TEXT = "preference_text";

    protected static final String ATTRIBUTE_SHOW_SYMBOL = "preference_show_symbol";

    /**
     * Key object read through reflection from the field named by preference_key. All reads and
     * writes go through it.
     */
    private final ObservableKey<DataType, ?> key;

    private final Class<?> type;

    private final Class<? extends Dialog> protectionDialogClass;

    private final String keyName;

    private boolean showDialog = true;

    /**
     * @param type The type of the preference (e.g. boolean or long).
     */
    protected TorrilixPreference(final Context context, final AttributeSet attrs, final int layoutId,
            final Class<?> type) {
        super(context, attrs);
        this.type = type;
        // Determine protection dialog class.
        final String protectionClassName =
                attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", ATTRIBUTE_NAME_PROTECTION);
        // Resolved before inflation. A class name that cannot be loaded aborts construction with a
        // RuntimeException.
        if (protectionClassName == null) {
            protectionDialogClass = null;
        } else {
            try {
                @SuppressWarnings("unchecked")
                final Class<? extends Dialog> dialogClass = (Class<? extends Dialog>) Class.forName(protectionClassName);
                protectionDialogClass = dialogClass;
            } catch (final Exception e) {
                Log.e("Could not find protection dialog class " + protectionClassName, e);
                throw new RuntimeException("Could not instantiate TorrilixPreference");
            }
        }
        // Inflate layout for specific preference.
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Must happen before setEnabled below. Subclass overrides of setEnabled reach their child
        // views, but subclass fields are not assigned yet.
        layoutInflater.inflate(layoutId, this);
        keyName =
                attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", ATTRIBUTE_PREFERENCE_KEY);
        // The key attribute is mandatory; there is no default key.
        if (keyName == null) {
            throw new RuntimeException("Attribute " + ATTRIBUTE_PREFERENCE_KEY + " not found");
        }
        key = getKey();
        final String ignoreReadOnly = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", ATTRIBUTE_IGNORE_READ_ONLY);
        // Missing or empty counts as false. Otherwise Boolean.parseBoolean applies, which accepts
        // "true" in any case.
        final boolean ignoreReadOnlyResolved = ignoreReadOnly != null && !ignoreReadOnly.isEmpty() && Boolean.parseBoolean(ignoreReadOnly);
        boolean enabledByResource = context.getResources().getBoolean(R.bool.can_user_change_preferences);
        // Enabled when the resource allows user changes. Otherwise it is enabled only if
        // preference_ignore_readonly is true.
        setEnabled(enabledByResource ? enabledByResource : ignoreReadOnlyResolved);
    }

    @SuppressWarnings("unchecked")
    private Field getKeyField() {
        // Expected form is "fully.qualified.Class#FIELD", with exactly one '#'. "a.B#X" gives
        // class a.B and field X.
        final String[] fields = keyName.split("#");
        if (fields.length != 2) {
            throw new RuntimeException(keyName + " is not correctly separated by one '#'");
        }
        final String className = fields[0];
        final String name = fields[1];
        try {
            return Class.forName(className).getDeclaredField(name);
        } catch (final Exception e) {
            throw new RuntimeException("Could not find field for " + keyName, e);
        }
    }

    private ObservableKey<DataType, ?> getKey() {
        try {
            final Field keyField = getKeyField();
            // Java ignores the receiver argument when the field is static.
            return (ObservableKey<DataType, ?>) keyField.get(this);
        } catch (final Exception e) {
            throw new RuntimeException("Could not access field for " + keyName, e);
        }
    }

    /**
     * Returns the current value of the preference.
     *
     * @return The current value of the preference.
     * @throws IllegalArgumentException If the wrong data type is used.
     */
    protected final boolean getBooleanValue() {
        // The type check uses the class given to the constructor, so a Long preference calling
        // this throws before key.get().
        if (!type.equals(boolean.class)) {
            throw new IllegalArgumentException("Wrong data type");
        }
        return (Boolean) key.get();
    }

    /**
     * Returns the current value of the preference.
     *
     * @return The current value of the preference.
     * @throws IllegalArgumentException If the wrong data type is used.
     */
    protected final long getLongValue() {
        if (!type.equals(long.class)) {
            throw new IllegalArgumentException("Wrong data type");
        }
        return (Long) key.get();
    }

    /**
     * Change the preference. Should be called only by subclasses (since they know the correct type of value). If a
     * dialog is defined, it will be shown instead of writing the value directly.
     *
     * @param newValue The new value of the preference.
     * @return <code>true</code> if value was set now, <code>false</code> if a dialog was displayed.
     */
    protected final boolean setValueFromSubclass(final DataType newValue) {
        // The return value tells the caller whether the key was written now (true) or left to a
        // dialog (false).
        if (protectionDialogClass == null) {
            // No protection dialog specified.
            key.set(newValue);
            return true;
        } else {
            // Constructor needed: (TorrilixPreference preference, Object newValue)
            try {
                // The dialog class needs a public constructor (TorrilixPreference, Object), since
                // getConstructor only finds public ones.
                if (showDialog) {
                    final Constructor<?> constructor = protectionDialogClass.getConstructor(new Class[] {
                            TorrilixPreference.class, Object.class });
                    final Dialog dialog = (Dialog) constructor.newInstance(new Object[] {
                            TorrilixPreference.this, newValue });
                    dialog.show();
                }
                // A suppressed call consumes the flag. Only the single call right after a cancel
                // skips the dialog.
                showDialog = true;
                return false;
            } catch (final Exception e) {
                Log.e("Could not create protection dialog", e);
                return false;
            }
        }
    }

    /**
     * Called by the dialog if the user accepted the change.
     *
     * @param newValue
     *            The new value of the preference.
     */
    public final void handleProtectionDialogOk(final DataType newValue) {
        showDialog = true;
        key.set(newValue);
    }

    /**
     * Called by the dialog if the user cancelled the change.
     */
    public final void handleProtectionDialogNotOk() {
        // Suppresses the dialog for the listener call that the revert below triggers. Without it,
        // cancelling would reopen the dialog.
        showDialog = false;
        adaptViewAccordingToCurrentValue();
    }

    /**
     * Resets the suppression flag so the first real change after loading always asks through the
     * dialog.
     */
    final void initializeWithCurrentValue() {
        showDialog = true;
        adaptViewAccordingToCurrentValue();
    }

    final String getKeyName() {
        return keyName;
    }

    /**
     * Call this method to display the correct value on creation.
     */
    protected abstract void adaptViewAccordingToCurrentValue();

}
