/*
 * Remote command that replies to the sender by SMS with the device location as a map address. If
 * location tracking is unavailable, the location cannot be obtained or a permission is missing, it
 * sends the fixed failure text instead. The constructor requires both texts, and the success text
 * must contain a %s placeholder, which getSmsText fills through String.format. Location is fetched
 * through an anonymous tracking object whose callbacks send the reply.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;
import android.location.Location;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.TorrilixLocationTracking;

import java.util.Locale;

@ClassEncryption
@StringEncryption
public final class TorrilixRemoteCommandLocate extends TorrilixRemoteCommand {

    private final String answerSmsOk;

    private final String answerSmsFailure;

    public TorrilixRemoteCommandLocate(String answerSmsOk, String answerSmsFailure) {
        if (answerSmsOk == null) {
            throw new NullPointerException("answerSmsOk cannot be null");
        } else if (answerSmsFailure == null) {
            throw new NullPointerException("answerSmsFailure cannot be null");
        } else if (!answerSmsOk.contains("%s")) {
            throw new TorrilixRemoteCommandLocatePlaceholderException(answerSmsOk);
        }
        this.answerSmsOk = answerSmsOk;
        this.answerSmsFailure = answerSmsFailure;
    }

    @Override
    protected void doExecute(final Context context) {
        if (!TorrilixLocationTracking.isAvailable(context)) {
            sendLocationCannotBeObtainedErrorMessage(getSender(context));
        } else {
            new TorrilixLocationTracking(context) {

                @Override
                protected void onLocationInformationAvailable(final Location location) {
                    sendLocationInformation(getSender(context), location);
                    // Only success sends the locate notification to listeners. The failure
                    // callbacks reply with answerSmsFailure but do not notify.
                    TorrilixRemoteControl.notifyListeners(TorrilixRemoteCommandLocate.this.getClass());
                }

                @Override
                protected void onLocationCannotBeObtained() {
                    sendLocationCannotBeObtainedErrorMessage(getSender(context));
                }

                @Override
                protected void onPermissionNotAvailable(String permission) {
                    Log.w(permission + " permission not available");

                    // Permission listeners are told about the missing permission first, and then
                    // the sender gets the failure text.
                    TorrilixRemoteControl.notifyListenersPermissionNotAvailable(permission);
                    sendLocationCannotBeObtainedErrorMessage(getSender(context));
                }
            }.run();
        }
    }

    private void sendLocationInformation(final String destinationAddress, final Location location) {
        Log.i("Sending location information to phone owner");

        // The text is built and logged before sendSms, so it shows in the log even when SEND_SMS
        // is missing and nothing is sent.
        final String smsText = getSmsText(location);

        Log.i("SMS text: \"" + smsText + "\"");

        TorrilixRemoteControl.sendSms(destinationAddress, smsText);
    }

    private void sendLocationCannotBeObtainedErrorMessage(final String destinationAddress) {
        TorrilixRemoteControl.sendSms(destinationAddress, answerSmsFailure);
    }

    private String getSmsText(Location location) {
        String googleMapsAddress = TorrilixLocationTracking.getGoogleMapsAddress(getTopLevelDomain(), location);
        return String.format(answerSmsOk, googleMapsAddress);
    }

    /**
     * Picks the map domain from the default locale's language code. For example, "ja" gives
     * "co.jp", "fr" gives "fr", and any language not listed falls back to "com".
     */
    private static String getTopLevelDomain() {

        switch (Locale.getDefault().getLanguage()) {
            case "ja":
                return "co.jp";
            case "es":
                return "es";
            case "fr":
                return "fr";
            case "it":
                return "it";
            case "de":
                return "at";
            default:
                return "com";
        }
    }

}
