/*
 * Base view for preferences stored in AppSettings under a key read from layout attributes. The
 * constructor inflates the given layout and creates optional initialization and change-handling
 * objects by class name from the same attributes. Subclasses report user edits through
 * setValueFromSubclass, which either asks for a password first or stores the value and runs the
 * change handling. Handlers in turn call forceValue, showOkDialog and showYesNoDialog on this
 * view. Dialog clicks, activity results and launcher, locate and USSD dialog results arrive here
 * and go to the change handling when one exists.
 */
package com.torrilix.mobile.security.preference.frontend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;

import unnamed.AppSettings;
import unnamed.ChangeHandling;
import unnamed.CustomPreferenceValue;
import unnamed.InitializationHandling;
import unnamed.Logger;
import unnamed.PasswordDialog;

/**
 * Torrilix specific preference view. Handles the common code for all preference views.
 */
@SuppressLint("ViewConstructor")
public abstract class TorrilixPreference extends RelativeLayout implements android.content.DialogInterface.OnClickListener {

	/**
	 * Null when the attribute is absent or the class cannot be created. Every use of either
	 * handler field checks for null first.
	 */
	private final InitializationHandling initialization;
	private final ChangeHandling changeHandling;
	/**
	 * Boxed type of the stored value. The typed getters throw IllegalArgumentException when asked
	 * for any other type.
	 */
	private final Class valueClass;

	public abstract void adaptViewAccordingToCurrentValue();

	private final boolean passwordProtected;
	private final String key;

	/**
	 * attrs must not be null here, because the attribute reads below dereference it. The key must
	 * be non-empty, known to AppSettings and not reserved. These checks only run when assertions
	 * are enabled.
	 */
	protected TorrilixPreference(Context aContext, AttributeSet attrs, int aResourceId, Class aValueClass) {
		super(aContext, attrs);
		initialization = findSpecialInitialization(attrs);
		changeHandling = findChangeHandling(attrs);
		valueClass = aValueClass;
		passwordProtected = attrs.getAttributeBooleanValue(TorrilixApplication.getResNamespace(), "preference_protection", false);
		LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(aResourceId, this);
		key = attrs.getAttributeValue(TorrilixApplication.getResNamespace(), "preference_key");
		assert key != null;
		assert !key.equals("");
		assert AppSettings.getInstance().isKnownKey(key);
		assert !AppSettings.getInstance().isReservedKey(key);
	}

	/*
	 * Instantiates the initialization class named by the "preference_initialization" attribute, if any.
	 */
	private static InitializationHandling findSpecialInitialization(AttributeSet attrs) {
		InitializationHandling result = null;
		if (attrs != null) {
			String className = attrs.getAttributeValue(TorrilixApplication.getResNamespace(), "preference_initialization");
			if (className != null) {
				try {
					// The name is resolved relative to this package, so the attribute holds a
					// simple name such as LocationPreferenceInitialization. The class needs an
					// accessible no-argument constructor. Any failure, including a wrong type at
					// the cast, is logged and yields null.
					result = (InitializationHandling) Class.forName(TorrilixPreference.class.getPackage().getName() + "." + className)
							.newInstance();
				} catch (Exception e) {
					Logger.error("Unable to instantiate class " + className, e);
					result = null;
				}
			}
		}
		return result;
	}

	/*
	 * Instantiates the change handling class named by the "preference_change_handling" attribute, if any.
	 */
	private static ChangeHandling findChangeHandling(AttributeSet attrs) {
		ChangeHandling result = null;
		if (attrs != null) {
			String className = attrs.getAttributeValue(TorrilixApplication.getResNamespace(), "preference_change_handling");
			if (className != null) {
				try {
					// Same lookup as for initialization, e.g. "SimCardChangeWarning" becomes this
					// package plus that name. A failure to load, instantiate or cast leaves the
					// preference without change handling.
					result = (ChangeHandling) Class.forName(TorrilixPreference.class.getPackage().getName() + "." + className)
							.newInstance();
				} catch (Exception e) {
					Logger.error("Unable to instantiate class " + className, e);
					result = null;
				}
			}
		}
		return result;
	}

	protected final String getStringAttribute(AttributeSet attrs, String name) {
		// Returns -1 when the attribute is not a resource reference. In that case the literal
		// value is returned, or null when the attribute is absent.
		int stringKey = attrs.getAttributeResourceValue(TorrilixApplication.getResNamespace(), name, -1);
		String result;
		if (stringKey == -1) {
			result = attrs.getAttributeValue(TorrilixApplication.getResNamespace(), name);
		} else {
			result = getContext().getString(stringKey);
		}
		return result;
	}

	public final boolean getBooleanValue() {
		if (!valueClass.equals(Boolean.class)) {
			throw new IllegalArgumentException("Wrong data type");
		}
		// Reads from AppSettings rather than the view, so during change handling it reflects the
		// value setValue stored just before.
		return AppSettings.getInstance().getBoolean(key);
	}

	protected final long getLongValue() {
		if (!valueClass.equals(Long.class)) {
			throw new IllegalArgumentException("Wrong data type");
		}
		return AppSettings.getInstance().getLong(key);
	}

	/**
	 * Lets handlers override a value without running the change handling again. It stores the
	 * value, redraws the view and only then notifies the subclass.
	 */
	public final void forceValue(Object value) {
		setValue(value);
		adaptViewAccordingToCurrentValue();
		onValueForced();
	}

	/*
	 * This method informs the subclass that forceValue was invoked and gives it a chance to take some action as a result (e.g. refresh view).
	 */
	protected void onValueForced() {

	}

	/**
	 * Dispatches on the runtime type. A null or unsupported value stores nothing.
	 */
	private void setValue(Object value) {
		if (value instanceof Boolean) {
			AppSettings.getInstance().putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			AppSettings.getInstance().putString(key, (String) value);
		} else if (value instanceof Integer) {
			AppSettings.getInstance().putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			AppSettings.getInstance().putLong(key, ((Long) value).longValue());
		} else if (value instanceof CustomPreferenceValue) {
			AppSettings.getInstance().putCustomValue(key, (CustomPreferenceValue) value);
		} else {
			assert false;
		}
	}

	/**
	 * Returns true only when the value was stored and the handler, if any, accepted it. A
	 * protected preference returns false at once and stores nothing here; the value is only passed
	 * on to the password dialog.
	 */
	public final boolean setValueFromSubclass(Object value) {
		boolean result = false;
		if (passwordProtected) {
			new PasswordDialog(this, value).show();
		} else {
			setValue(value);
			if (changeHandling != null) {
				result = changeHandling.handleChange(this);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Completes a password-protected edit the same way as the unprotected path, but the handler's
	 * return value is discarded.
	 */
	public final void handleCorrectPassword(Object value) {
		setValue(value);
		if (changeHandling != null) {
			changeHandling.handleChange(this);
		}
	}

	private void handlePasswordDialogCancelled() {
		adaptViewAccordingToCurrentValue();
	}

	public final String getKey() {
		return key;
	}

	/**
	 * The view is first drawn from the stored value. The initialization may then reset the value
	 * via forceValue, which redraws it.
	 */
	public final void initializeWithCurrentValue() {
		adaptViewAccordingToCurrentValue();
		if (initialization != null) {
			initialization.overrideValueIfNecessary(this);
		}
	}

	/**
	 * This view is the button listener, so clicks route through onClick. The returned dialog lets
	 * handlers recognise later clicks by identity.
	 */
	public final DialogInterface showOkDialog(String aString, String aTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(aTitle);
		builder.setMessage(aString);
		builder.setPositiveButton(R.string.button_ok, this);
		return builder.show();
	}

	public final DialogInterface showYesNoDialog(String aString, String aTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(aTitle);
		builder.setMessage(aString);
		builder.setPositiveButton(R.string.button_yes, this);
		builder.setNegativeButton(R.string.button_no, this);
		return builder.show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Without a change handling, dialog clicks are ignored.
		if (changeHandling != null) {
			changeHandling.handleDialogResult(dialog, this, which);
		}
	}

	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (changeHandling != null) {
			changeHandling.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	public final void handleHomeScreenLauncherDialogResult(String aProductName) {
		if (changeHandling != null) {
			changeHandling.handleHomeScreenLauncherDialogResult(this, aProductName);
		}
	}

	public final void handleLocateDialogResult(String aRecipientId) {
		if (changeHandling != null) {
			changeHandling.doHandleLocateDialogResult(this, aRecipientId);
		}
	}

	public final void handleUssdDialogResult(String aRecipientId) {
		if (changeHandling != null) {
			changeHandling.handleUssdDialogResult(this, aRecipientId);
		}
	}

}
