/*
 * Opens a chooser for a reminder email holding masked forms of the password and, in one variant,
 * the PIN. Each public method checks its inputs and masks them. It then picks message and subject
 * templates depending on whether app blocking is available and formats them with the app name.
 * getSendEmailIntent builds the send intent, which is shown in a chooser. Nothing is sent
 * automatically; the user completes the mail in the chosen app.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.owntheftprotection.R;

public class PasswordAndPinSender
{
    private Context context;

    public PasswordAndPinSender(Context context)
    {
        this.context = context;
    }

    public void sendEmailWithPasswordAndPin(String password, String pin)
    {
        // Both values must be non-null and longer than three characters; otherwise the method
        // returns without any feedback.
        if (password != null && password.length() > 3 && pin != null
                && pin.length() > 3)
        {
            // Only the first character is kept, followed by seven asterisks whatever the length,
            // e.g. "secret12" becomes "s*******", so the mail shows neither the rest nor the
            // length.
            String firstPasswordLetter = password.substring(0, 1), maskedPassword = firstPasswordLetter
                    + "*******";

            String firstPinLetter = pin.substring(0, 1), maskedPin = firstPinLetter
                    + "*******";

            int mailTemplateToUse = R.string.pw_reminder_mail_template;

            if (TorrilixApplication.hasAppBlocking())
            {
                mailTemplateToUse = R.string.pw_reminder_mail_template_all_features_full;
            }

            // Arguments go in the order app name, masked password, masked PIN, app name, so the
            // chosen template's placeholders must match that order.
            String message = String
                    .format(context.getString(mailTemplateToUse),
                            TorrilixApplication.getAppName(), maskedPassword,
                            maskedPin, TorrilixApplication.getAppName());

            int mailSubjectTemplateToUse = R.string.pw_reminder_mail_subject;

            if (TorrilixApplication.hasAppBlocking())
            {
                mailSubjectTemplateToUse = R.string.pw_reminder_mail_subject_all_features;
            }
            String subject = String.format(
                    context.getString(mailSubjectTemplateToUse),
                    TorrilixApplication.getAppName());

            Intent choiceIntent = Intent.createChooser(
                    getSendEmailIntent(subject, message), subject);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored Context is not an
            // Activity.
            choiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(choiceIntent);
        }
    }

    public void sendEmailWithPassword(String password)
    {
        if (password != null && password.length() > 3)
        {
            String firstPasswordLetter = password.substring(0, 1), maskedPassword = firstPasswordLetter
                    + "*******";

            // Same flow as above with the password only; these templates take app name, masked
            // password, app name.
            int mailTemplateToUse = R.string.pw_reminder_mail_template_sim_change_detection;

            if (TorrilixApplication.hasAppBlocking())
            {
                mailTemplateToUse = R.string.pw_reminder_mail_template_all_features;
            }

            String message = String
                    .format(context.getString(mailTemplateToUse),
                            TorrilixApplication.getAppName(), maskedPassword,
                            TorrilixApplication.getAppName());

            int mailSubjectTemplateToUse = R.string.pw_reminder_mail_subject;

            if (TorrilixApplication.hasAppBlocking())
            {
                mailSubjectTemplateToUse = R.string.pw_reminder_mail_subject_all_features;
            }

            String subject = String.format(
                    context.getString(mailSubjectTemplateToUse),
                    TorrilixApplication.getAppName());

            Intent choiceIntent = Intent.createChooser(
                    getSendEmailIntent(subject, message), subject);
            choiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(choiceIntent);
        }
    }

    private static Intent getSendEmailIntent(String subject, String message)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        return emailIntent;
    }
}
