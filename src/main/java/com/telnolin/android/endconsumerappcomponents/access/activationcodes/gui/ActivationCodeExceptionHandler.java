/*
 * Maps an exception from activation code or license acquisition work to a string resource and
 * shows that text in a single-button alert dialog on the given activity. handleException logs the
 * exception's simple class name, resolves the message through getStringId and hands the localized
 * text to showErrorDialog. All members are static and the constructor is private, so the class is
 * never instantiated.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import android.app.Activity;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerConnectionException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerExpiredException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerInternalErrorException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerParsingException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerWrongCertificateException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCodeServerWrongCodeException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquisitionImportException;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquisitionNoEmailException;
import com.telnolin.android.internal.utils.Log;

/**
 * A handler class for showing the correct error message to the user. Translates
 * Exceptions to the corresponding strings.
 */
public final class ActivationCodeExceptionHandler {

    private ActivationCodeExceptionHandler() {
    }

    /**
     * Rethrows the exception so that the catch clauses pick the resource by runtime type. The
     * first matching clause wins, and Java rejects a catch placed after one of its supertypes, so
     * a new, more specific type must go above any catch of its supertype. Server internal errors,
     * parsing failures and import failures share the internal error text. An
     * ActivationCodeException of no listed subtype and any other exception share the unknown error
     * text.
     */
    private static int getStringId(Exception e) {
        try {
            throw e;
        } catch (ActivationCodeServerConnectionException exception) {
            return R.string.licensing_error_activation_code_server_connection;
        } catch (ActivationCodeServerWrongCertificateException exception) {
            return R.string.certificates_invalid;
        } catch (ActivationCodeServerInternalErrorException exception) {
            return R.string.licensing_error_internal_error;
        } catch (ActivationCodeServerWrongCodeException exception) {
            return R.string.licensing_error_activation_code_server_wrong_code;
        } catch (ActivationCodeServerParsingException exception) {
            return R.string.licensing_error_internal_error;
        } catch (TorrilixLicenseAquisitionImportException exception) {
            return R.string.licensing_error_internal_error;
        } catch (TorrilixLicenseAquisitionNoEmailException exception) {
            return R.string.licensing_error_no_email;
        } catch (ActivationCodeServerExpiredException exception) {
            return R.string.licensing_error_license_expired;
        } catch (ActivationCodeException exception) {
            return R.string.licensing_error_unknown;
        } catch (Exception exception) {
            return R.string.licensing_error_unknown;
        }
    }

    private static void showErrorDialog(Activity activity, String message) {
        TorrilixAlertDialog.showDialogWithPositiveButton(activity, null, message, false);
    }

    public static final void handleException(Activity activity, Exception exception) {
        Log.i("Handling exception " + exception.getClass().getSimpleName());
        // Resolving the resource through the activity gives the message in that activity's current
        // locale.
        showErrorDialog(activity, activity.getString(getStringId(exception)));
    }

}
