package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * TORRILIX activation code wrapper class.
 */
public final class ActivationCode {

    // a validated activation code
    private final String code;

    // activation code has to have length 16 and consist only of digits and uppercase letters
    private static final String ACTIVATION_CODE_REGEX = "^[0-9A-Z]{16}$";


    // throws exceptions in case of a wrong format
    public ActivationCode(String activationCode) {
        // A null code throws NullPointerException from matches rather than
        // IllegalArgumentException.
        if (! hasStringValidFormat(activationCode)) {
            throw new IllegalArgumentException("Illegal TORRILIX activation code format: " + activationCode);
        }
        code = activationCode;
    }

    /**
     * For example, "ABCD1234EFGH5678" passes, while lowercase letters, 15 characters or 17
     * characters fail.
     */
    public static boolean hasStringValidFormat(String code) {
        return code.matches(ACTIVATION_CODE_REGEX);
    }


    // return as string
    @Override
    public String toString(){
        return code;
    }

}
