/*
 * Builds and shows AlertDialogs with an optional title, a message or custom view, and one or two
 * buttons. The shorter overloads fill in defaults and delegate to a fuller form. The positive-only
 * form adds the platform OK label and a listener that dismisses the dialog. The two-button forms
 * first add a dismissing cancel listener, then the platform Cancel label, before reaching the
 * eight-argument method. Every method does nothing when context is null, and each call shows a new
 * dialog without keeping or returning it.
 */
package com.telnolin.android.commonappcomponents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

@SuppressWarnings({"PublicMethodNotExposedInInterface", "FinalClass"})
public final class TorrilixAlertDialog
{
    // Shows a message with one positive button labelled with the platform OK string, and
    // onClickListener receives its click.
    public static void showDialogWithPositiveButton(Context context,
                                                    String title,
                                                    String message,
                                                    boolean cancelable,
                                                    DialogInterface.OnClickListener onClickListener)
    {
        // With a null context the call does nothing, so the caller gets no dialog and no
        // exception.
        if (context != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // A null title leaves setTitle uncalled, so the dialog has no title.
            if (title != null)
            {
                alertDialogBuilder.setTitle(title);
            }
            // show() creates and displays the dialog in one step. Because the dialog is not
            // returned, only button listeners or cancellation can close it.
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(context.getString(android.R.string.ok), onClickListener)
                    .show();
        }
    }

    // This matches the five-argument form, using a listener that only dismisses the dialog.
    public static void showDialogWithPositiveButton(Context context, String title, String message,
                                                    boolean cancelable)
    {
        if (context != null)
        {
            showDialogWithPositiveButton(context, title, message, cancelable,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(@SuppressWarnings("UnusedParameters") DialogInterface dialog,
                                            @SuppressWarnings("UnusedParameters") int which)
                        {
                            dialog.dismiss();
                        }
                    });
        }
    }

    // Two-button form: cancelText and onCancelClickListener go on the negative button, and
    // positiveText and onPositiveClickListener go on the positive one. The order of the builder
    // calls does not decide where the buttons appear.
    public static void showDialogWithCancelAndPositiveButton(Context context,
                                                             String title,
                                                             String message,
                                                             boolean cancelable,
                                                             DialogInterface.OnClickListener onCancelClickListener,
                                                             String cancelText,
                                                             DialogInterface.OnClickListener onPositiveClickListener,
                                                             String positiveText)
    {
        if (context != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title != null)
            {
                alertDialogBuilder.setTitle(title);
            }
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, onPositiveClickListener)
                    .setNegativeButton(cancelText, onCancelClickListener).show();
        }
    }

    // The caller names the cancel button, and it gets a listener that only dismisses the dialog.
    public static void showDialogWithCancelAndPositiveButton(Context context,
                                                             String title,
                                                             String message,
                                                             boolean cancelable,
                                                             String cancelText,
                                                             DialogInterface.OnClickListener onPositiveClickListener,
                                                             String positiveText)
    {
        if (context != null)
        {
            showDialogWithCancelAndPositiveButton(context,
                                                  title,
                                                  message,
                                                  cancelable,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(@SuppressWarnings("UnusedParameters") DialogInterface dialog,
                                            @SuppressWarnings("UnusedParameters") int which)
                        {
                            dialog.dismiss();
                        }
                    },
                                                  cancelText,
                                                  onPositiveClickListener,
                                                  positiveText);
        }
    }

    // Adds the platform Cancel string as the negative label, then passes through the
    // seven-argument form. For example, positiveText "Delete" shows Cancel and Delete buttons, and
    // Cancel just closes the dialog.
    public static void showDialogWithCancelAndPositiveButton(Context context,
                                                             String title,
                                                             String message,
                                                             boolean cancelable,
                                                             DialogInterface.OnClickListener onPositiveClickListener,
                                                             String positiveText)
    {
        // This check must come before context.getString, which would fail on a null context.
        if (context != null)
        {
            showDialogWithCancelAndPositiveButton(context,
                                                  title,
                                                  message,
                                                  cancelable,
                                                   context.getString(android.R.string.cancel),
                                                  onPositiveClickListener,
                                                  positiveText);
        }
    }

    // Shows a caller-supplied view instead of a message. Both button labels and listeners come
    // from the caller, with no defaults filled in.
    public static void showDialogWithCustomView(Context context,
                                                String title,
                                                boolean cancelable,
                                                View view,
                                                DialogInterface.OnClickListener onPositiveClickListener,
                                                String positiveText,
                                                DialogInterface.OnClickListener negativeClickListener,
                                                String negativeText)
    {
        if (context != null)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title != null)
            {
                alertDialogBuilder.setTitle(title);
            }
            // No setMessage call is made, so the view is the only content below the title.
            alertDialogBuilder
                    .setView(view)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, onPositiveClickListener)
                    .setNegativeButton(negativeText, negativeClickListener).show();
        }
    }
}
