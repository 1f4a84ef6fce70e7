package com.telnolin.android.endconsumerappcomponents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/** Class which is able to display the available newsletter.
 *
 * Here the contents of a newsletter can be read and the users can go directly
 * to the newsletter link.
 */

public class DisplayNewsLetter {

    /** Show a notification if a new newsletter is available
     * 
     * @param context Context of the current activity.
     */
    public static void showNewsletterNotification(Context context) {
        // Tapping the notification opens the newsletter link with whatever app handles ACTION_VIEW
        // for that URI.
        Intent startDisplayNewsLetter = new Intent(
                Intent.ACTION_VIEW);

        startDisplayNewsLetter.setData(Uri
                .parse(TorrilixApplication.getNewsletterLink()));

        NotificationShower.showNotificationWithIntent(
                context,
                R.id.newsletter,
                context.getString(R.string.newsletter_notification_title),
                context.getString(R.string.newsletter_open_url),
                R.drawable.notify_update, startDisplayNewsLetter);
    }

    /** Show a dialog for the user to see that a newsletter is available.
     *
     * @param activity Activity above it the Dialog will be shown
     */
    public static void displayNewsletterDialog(final Activity activity) {
        // The dialog text is read from the file at this moment. If the file is missing or
        // unreadable, the dialog shows an empty or partial text.
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(activity, activity
                .getString(R.string.newsletter_notification_title),
                DisplayNewsLetter
                        .getNewsletterFromFile(TorrilixApplication.getContext()),
                false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also clears the flag, so the newsletter counts as seen whichever
                        // button is pressed.
                        EndConsumerAppStorage.NEW_NEWSLETTER_EXIST.set(false);
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent startDisplayNewsLetter = new Intent(
                                Intent.ACTION_VIEW);

                        startDisplayNewsLetter.setData(Uri
                                .parse(TorrilixApplication
                                        .getNewsletterLink()));

                        // Started from an Activity, so no FLAG_ACTIVITY_NEW_TASK is needed here,
                        // unlike in openNewslink.
                        activity.startActivity(startDisplayNewsLetter);
                        EndConsumerAppStorage.NEW_NEWSLETTER_EXIST.set(false);
                        dialog.dismiss();
                    }

                }, activity.getString(R.string.newsletter_open_url));
    }

    /** Open the link of a newsletter in a browser.
     * 
     * @param context Context of the current activity. For starting a browser.
     */
    public static void openNewslink(Context context) {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(TorrilixApplication.getNewsletterLink()));
        
        // NEW_TASK is required when the context is not an Activity, such as the application
        // context or a service.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notificationIntent);
    }

    /** File name of the newsletter information text */
    public static String NEWSLETTER_FILE_NAME = "information.txt";
    
    /**
     * reads the newsletter information into a text and returns the text
     * 
     * @param context a context of the app
     * @return a string with the information text
     */
    private static String getNewsletterFromFile(Context context) {
        // Every line gets a trailing "\n", the last one included; for example "a\r\nb" becomes
        // "a\nb\n". On a read error the text read so far is returned.
        StringBuilder fileString = new StringBuilder();
        String dataToString = context.getFilesDir().getAbsolutePath();
        BufferedReader br = null;

        try {
            // The file is read as UTF-8 from the app's private files directory, e.g.
            // <filesDir>/information.txt.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(
                    dataToString + "/" + NEWSLETTER_FILE_NAME), "UTF8"));

            String line = null;

            while ((line = br.readLine()) != null) {
                fileString.append(line).append("\n");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when reading fails. A failing close is
            // only printed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileString.toString();
    }
}
