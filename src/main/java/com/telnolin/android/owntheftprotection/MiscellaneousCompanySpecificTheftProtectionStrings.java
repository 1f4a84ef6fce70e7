package com.telnolin.android.owntheftprotection;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Theft-protection texts that a company may word its own way. Subclasses override the doGet*
 * methods, and the final getters only forward to them. Install a subclass with set().
 */
public class MiscellaneousCompanySpecificTheftProtectionStrings {

    private static String getString(final int resId) {
        return TorrilixApplication.getContext().getString(resId);
    }

    protected String doGetNoPinDefined() {
        return getString(R.string.no_pin_defined);
    }

    protected String doGetPasswordEnter() {
        return getString(R.string.password_enter);
    }

    protected String doGetPinAddedForSecurityDescription() {
        return getString(R.string.pin_added_for_security_description);
    }

    protected String doGetPinCreate() {
        return getString(R.string.pin_create);
    }

    protected String doGetPinNeeded() {
        return getString(R.string.pin_needed);
    }

    protected String doGetPinNeededButton() {
        return getString(R.string.btn_create_pin);
    }

    protected String doGetPinPasswordMustBeDifferent() {
        return getString(R.string.pin_password_must_be_different);
    }

    protected String doGetPinTitle() {
        return getString(R.string.pin_title);
    }

    public final String getNoPinDefined() {
        return doGetNoPinDefined();
    }

    public final String getPasswordEnter() {
        return doGetPasswordEnter();
    }

    public final String getPinAddedForSecurityDescription() {
        return doGetPinAddedForSecurityDescription();
    }

    public final String getPinCreate() {
        return doGetPinCreate();
    }

    public final String getPinNeeded() {
        return doGetPinNeeded();
    }

    public final String getPinNeededButton() {
        return doGetPinNeededButton();
    }

    public final String getPinPasswordMustBeDifferent() {
        return doGetPinPasswordMustBeDifferent();
    }

    public final String getPinTitle() {
        return doGetPinTitle();
    }

    private static MiscellaneousCompanySpecificTheftProtectionStrings staticInstance = null;

    public static void set(MiscellaneousCompanySpecificTheftProtectionStrings instance) {
        staticInstance = instance;
    }

    /**
     * Null until set() has been called.
     */
    public static MiscellaneousCompanySpecificTheftProtectionStrings get() {
        return staticInstance;
    }
}
