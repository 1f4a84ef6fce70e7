/*
 * Maps a GoogleLicensing error type to the string resource id of the message shown to the user.
 */
package com.telnolin.android.lite;

import com.telnolin.android.googlebilling.GoogleLicensing;

final class GoogleLicensingFrontendErrors
{
    private GoogleLicensingFrontendErrors() {}

    /**
     * Three error types have messages. Any other type returns -1, which marks that no message is
     * mapped.
     */
    static int getErrorMessageId( GoogleLicensing.ErrorType error )
    {
        switch ( error )
        {
            case INTERNAL:
                return R.string.licensing_error_internal_error;

            case CANNOT_CONNECT_TO_GOOGLE_PLAY:
                return R.string.licensing_error_google_cannot_connect;

            case GOOGLE_BILLING_NOT_SUPPORTED:
                return R.string.licensing_error_google_billing_not_supported;

            default:
                return -1;
        }
    }
}
